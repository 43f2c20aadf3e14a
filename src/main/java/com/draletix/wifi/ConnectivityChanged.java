/*
 * Immutable event carrying one connectivity status to network listeners; building it logs the
 * status, so a null status throws NullPointerException.
 */
package com.draletix.wifi;

import timber.log.Timber;

public final class ConnectivityChanged {
    private final ConnectivityStatus connectivityStatus;

    public ConnectivityChanged(ConnectivityStatus connectivityStatus) {
        this.connectivityStatus = connectivityStatus;
        Timber.d("ConnectivityChanged: %s", connectivityStatus.toString());
    }

    public ConnectivityStatus getConnectivityStatus() {
        return connectivityStatus;
    }
}
