/*
 * Holds the single socket connection to the toy's server and acts as its listener. connect and
 * disconnect replace or clear the socket under a lock. Posting and the event callbacks copy the
 * field to a local and skip their work when it is null. Socket events become calls on AppManager,
 * NetworkManager, BleMessenger and ObservationCenter, and a drop not caused by the client starts a
 * reconnect of the same socket.
 */
package com.draletix.mobile.managers;

import com.draletix.ObservationCenter;
import com.draletix.socketio.SocketIO;
import com.draletix.util.ThreadUtil;
import com.draletix.util.Utils;
import com.draletix.wifi.NetworkManager;

import org.json.JSONObject;

import timber.log.Timber;

public enum SocketIOMessenger implements SocketIO.SocketIOListener {
    INSTANCE;

    /**
     * Guards creating, connecting and clearing the socket field.
     */
    private static final Object mutex = new Object();

    private SocketIO socketIO;

    void connect(String socketId, String apiToken) {
        // Without both a socket id and a token, nothing is created and any existing socket is left
        // as it is.
        if (Utils.isEmpty(socketId) || Utils.isEmpty(apiToken)) {
            return;
        }

        synchronized (mutex) {
            // A socket for another id is closed and replaced, and one for the same id is reused; a
            // connect is still queued on every call.
            if (socketIO != null && !socketIO.isSameSocketId(socketId)) {
                socketIO.disconnect();
                socketIO = null;
            }
            if (socketIO == null) {
                socketIO = new SocketIO(socketId, apiToken, this);
            }

            // Connecting runs on the pool, so the caller does not wait for it. The field is read
            // there under the lock, as disconnect may have cleared it in the meantime.
            ThreadUtil.runOnFixedThreadPool(() -> {
                synchronized (mutex) {
                    if (socketIO != null) {
                        socketIO.connect();
                    }
                }
            });
        }
    }

    void disconnect() {
        synchronized (mutex) {
            if (socketIO != null) {
                socketIO.disconnect();
            }
            // Clearing the field makes later posts return early and makes a connect still queued
            // on the pool skip its work.
            socketIO = null;
        }
    }

    boolean isToyConnected() {
        SocketIO socket = socketIO;
        // Needs both the socket link and the toy link to be up.
        return socket != null && socket.isSocketConnected() && socket.isToyConnected();
    }

    void postMessage(int operation) {
        postMessage(operation, null);
    }

    void postMessage(int operation, JSONObject json) {
        postMessage(operation, json, null);
    }

    void postMessage(int operation, JSONObject params, Runnable completion) {
        // Checked on the caller's thread so no work is queued needlessly, then read again on the
        // pool because disconnect may run in between. The completion runs only if the message was
        // handed to the socket, and it runs on the pool thread.
        if (socketIO == null) {
            return;
        }

        ThreadUtil.runOnFixedThreadPool(() -> {
            SocketIO socket = socketIO;
            if (socket == null) {
                return;
            }
            socket.postMessage(operation, params);
            if (completion != null) {
                completion.run();
            }
        });
    }

    @Override
    public void socketConnected() {
        AppManager.INSTANCE.checkIfToyOnline(true);
    }

    @Override
    public void socketDisconnected(boolean closedByClient) {
        // A drop started by the client is not retried; otherwise connectivity is tested and the
        // same socket reconnects. In both cases AppManager is then called with false.
        if (!closedByClient) {
            Timber.d("Try to reconnect SocketIO");

            NetworkManager.INSTANCE.testConnectivity();
            SocketIO socket = socketIO;
            if (socket != null) {
                socket.connect();
            }
        }
        AppManager.INSTANCE.checkIfToyOnline(false);
    }

    @Override
    public void socketConnectionError() {
        NetworkManager.INSTANCE.testConnectivity();
        SocketIO socket = socketIO;
        if (socket != null) {
            socket.connect();
        }
        AppManager.INSTANCE.checkIfToyOnline(false);
    }

    @Override
    public void toyConnected() {
        // Once the toy is reachable through the socket, the Bluetooth link is closed.
        BleMessenger.INSTANCE.disconnect();
        AppManager.INSTANCE.checkIfToyOnline(false);

        ObservationCenter.INSTANCE.notifyObservers("TOY_CONNECTED_NOTIFICATION");
    }

    @Override
    public void toyDisconnected() {
        NetworkManager.INSTANCE.testConnectivity();
        AppManager.INSTANCE.checkIfToyOnline(true);

        ObservationCenter.INSTANCE.notifyObservers("TOY_DISCONNECTED_NOTIFICATION");
    }

    @Override
    public void messageReceived(int operation, String params) {
        AppManager.INSTANCE.processIncomingMessage(operation, params);
        NetworkManager.INSTANCE.testConnectivityIfNotConnected();
    }

    public void onPause() {
        SocketIO socket = socketIO;
        if (socket != null) {
            // Only marks the toy as not connected on the socket object; the socket itself stays
            // open.
            socket.setToyConnected(false);
        }
    }
}
