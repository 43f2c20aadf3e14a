package com.draletix.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import timber.log.Timber;

/**
 * Owns the connectivity receiver: start registers it for connectivity broadcasts, and every
 * result it posts (on the main thread) is remembered and handed to the listener.
 */
public enum NetworkManager {
    INSTANCE;

    private Context context;
    private NetworkConnectionChangeReceiver receiver;
    /**
     * Null until the first test finishes. Read from socket threads, so volatile.
     */
    private volatile ConnectivityStatus lastStatus;

    /**
     * Registers with the application context. A second call replaces the earlier registration
     * and listener.
     */
    public void start(Context context, NetworkEventsListener listener) {
        if (receiver != null) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (Throwable t) {
                Timber.w(t);
            }
        }
        this.context = context.getApplicationContext();
        receiver = new NetworkConnectionChangeReceiver(connectivityChanged -> {
            lastStatus = connectivityChanged.getConnectivityStatus();
            if (listener != null) {
                listener.onConnectivityChanged(connectivityChanged);
            }
        });
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Checks the link and pings the server off the calling thread. Does nothing before start.
     */
    public void testConnectivity() {
        NetworkConnectionChangeReceiver current = receiver;
        if (current != null) {
            current.onEventReceived(context);
        }
    }

    /**
     * Tests unless the last result reported a link with internet.
     */
    public void testConnectivityIfNotConnected() {
        ConnectivityStatus status = lastStatus;
        if (status != ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET && status != ConnectivityStatus.MOBILE_CONNECTED) {
            testConnectivity();
        }
    }

    public interface NetworkEventsListener {
        void onConnectivityChanged(ConnectivityChanged connectivityChanged);
    }
}
