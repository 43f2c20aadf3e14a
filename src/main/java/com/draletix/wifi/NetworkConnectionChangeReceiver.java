/*
 * Turns system connectivity broadcasts into connectivity events for a network listener. onReceive
 * passes connectivity-change broadcasts to onEventReceived, which reads the active network type on
 * the calling thread. On a pool thread, an OFFLINE status is posted directly. Any other status
 * goes through testConnectivity, which pings the backend to see whether the link reaches the
 * internet. postFromAnyThread delivers the resulting ConnectivityChanged to the listener on the
 * main thread. The isTestingConnectivity flag is raised during a ping and cleared when a result is
 * posted or the ping throws; broadcasts that arrive while it is set are dropped.
 */
package com.draletix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draletix.backend.UserHandler;
import com.draletix.util.ThreadUtil;

import timber.log.Timber;

public final class NetworkConnectionChangeReceiver extends BroadcastReceiver {

    private NetworkManager.NetworkEventsListener eventsListener;
    /**
     * Volatile because pool threads write it and the broadcast thread reads it.
     */
    private volatile boolean isTestingConnectivity = false;

    public NetworkConnectionChangeReceiver(NetworkManager.NetworkEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Timber.d("WIFI: %s event", intent.getAction());
            onEventReceived(context);
        }
    }

    public void onEventReceived(Context context) {
        Timber.d("WIFI: test connectivity");
        if (isTestingConnectivity) {
            Timber.d("WIFI: connectivity test in progress");
            return;
        }
        ConnectivityStatus connectivityStatus = getConnectivityStatus(context);

        ThreadUtil.runOnFixedThreadPool(() -> {
                    if (connectivityStatus.equals(ConnectivityStatus.OFFLINE))
                        postFromAnyThread(connectivityStatus);
                    else
                        testConnectivity(connectivityStatus);
                }
        );
    }

    public void testConnectivity(ConnectivityStatus connectivityStatus) {
        Timber.d("WIFI: Network Status = %s", connectivityStatus);
        try {

            isTestingConnectivity = true;
            long startTime = System.currentTimeMillis();
            boolean pingStatus = UserHandler.INSTANCE.pingSync();
            long elapsed = System.currentTimeMillis() - startTime;
            Timber.d("WIFI: Ping Status: %b Time: %d", pingStatus, elapsed);

            // A mobile status stays MOBILE_CONNECTED if the ping succeeds and becomes
            // MOBILE_CONNECTED_HAS_NO_INTERNET if it fails. Any other status, such as
            // WIFI_CONNECTED, becomes WIFI_CONNECTED_HAS_INTERNET or
            // WIFI_CONNECTED_HAS_NO_INTERNET.
            connectivityStatus = connectivityStatus.equals(ConnectivityStatus.MOBILE_CONNECTED) ?
                    pingStatus ? ConnectivityStatus.MOBILE_CONNECTED :
                            ConnectivityStatus.MOBILE_CONNECTED_HAS_NO_INTERNET
                    : pingStatus ? ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET :
                    ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
            postFromAnyThread(connectivityStatus);
        } catch (Exception e) {
            // Clearing the flag lets a later broadcast start a new test after a failed ping; no
            // event is posted for this one.
            isTestingConnectivity = false;
            Timber.w(e);
        }

    }

    public synchronized void postFromAnyThread(final ConnectivityStatus connectivityStatus) {
        // Clearing the flag before posting lets the next broadcast start a fresh test.
        isTestingConnectivity = false;
        ThreadUtil.runOnMainThread(() ->
                eventsListener.onConnectivityChanged(
                        new ConnectivityChanged(connectivityStatus)
                )
        );
        Timber.d("WIFI: connectivity test finished");
    }

    /**
     * No active network, or a type other than Wi-Fi or mobile, is reported as OFFLINE.
     */
    private ConnectivityStatus getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return ConnectivityStatus.WIFI_CONNECTED;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return ConnectivityStatus.MOBILE_CONNECTED;
        }
        return ConnectivityStatus.OFFLINE;
    }

}
