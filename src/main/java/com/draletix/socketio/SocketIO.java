/*
 * Manages one Socket.IO connection for a single device room and reports its events to a
 * SocketIOListener. connect builds the client with a websocket-only transport, a token in the
 * handshake and automatic reconnection, registers the handlers, then starts connecting. On connect
 * it emits a join for the device id. Incoming "message" events are either internal toy_status
 * updates, which toggle toyConnected and request GET_INFO when the toy comes online, or operation
 * messages whose OP and DT fields go to the listener. toyConnected is shared between the handlers,
 * the public setter, and the disconnect and error paths. postMessage only works after connect has
 * created the socket.
 */
package com.draletix.socketio;

import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.util.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings({"WeakerAccess"})
public class SocketIO {

    // Key and value strings that make up the wire format of the join and message events.
    private static final String TOY_STATUS = "toy_status";
    private static final String ONLINE = "online";
    private static final String TYPE = "type";
    private static final String INTERNAL = "internal";
    private static final String OPERATION_TYPE = "OP";
    private static final String DATA = "DT";
    private static final String ID = "ID";
    private static final String MESSAGE = "message";
    // Disconnect reason that the Socket.IO client reports when this side calls disconnect. The
    // disconnect handler compares against it to tell the listener whether the drop was
    // client-initiated.
    private static final String CLIENT_DISCONNECT_REASON = "io client disconnect";
    private static final String JOIN = "join";
    private static final String DEVICE_ID = "deviceID";
    private static final String TOKEN = "token";
    private static final String IS_PARENT = "isParent";
    private static final String WEB_SOCKET = "websocket";

    // The listener may be null, and every call site checks for that before invoking it.
    public interface SocketIOListener {
        void socketConnected();
        void socketConnectionError();
        void socketDisconnected(boolean clientInitiated);
        void toyConnected();
        void toyDisconnected();
        void messageReceived(int operation, String message);
    }

    // Because the lock is static, it serialises connect and disconnect across every SocketIO
    // instance. The event handlers set socketIOServer to null without taking it.
    private static final Object mutex = new Object();
    private final String socketID;
    private final String apiToken;
    private final SocketIOListener listener;
    private Socket socketIOServer;
    // Tracks whether the toy itself is reachable, which is separate from the socket connection. It
    // is set by internal status messages, by messages from the toy, and by setToyConnected. It is
    // cleared on disconnect and on connect error.
    private boolean toyConnected;

    public SocketIO(String socketID, String apiToken, SocketIOListener listener) {
        this.socketID = socketID;
        this.listener = listener;
        this.apiToken = apiToken;
    }

    public void connect() {
        // Without a device id no socket is created, so later postMessage calls only log that the
        // instance is null.
        if (socketID == null) return;
        synchronized (mutex) {
            // Checked inside the lock, so repeated connect calls while a socket exists do nothing.
            // A new socket is built only after disconnect or the disconnect handler has cleared
            // this field.
            if (socketIOServer == null) {
                try {
                    IO.Options options = new IO.Options();
                    options.transports = new String[]{WEB_SOCKET};
                    // forceNew gives a fresh manager instead of reusing one for the same URL. The
                    // timeout is 40 s, and reconnect waits start at 5 s and grow to at most 20 s.
                    options.timeout = 40000;
                    options.forceNew = true;
                    options.reconnection = true;
                    options.reconnectionDelay = 5000;
                    options.reconnectionDelayMax = 20000;
                    options.auth = new HashMap<>();
                    options.auth.put(TOKEN, apiToken);

                    // The port is appended after a colon, so getServerUrl must return the scheme
                    // and host with no trailing slash or port of its own.
                    socketIOServer = IO.socket(String.format(
                            "%s:%s",
                            SmartToyApiHandler.INSTANCE.getServerUrl(),
                            SmartToyApiHandler.INSTANCE.getSocketPort()
                    ), options);
                    socketIOServer.on(Socket.EVENT_CONNECT, args -> {
                        Timber.d("SocketIO connected");
                        // The join is emitted before the listener hears of the connection, so
                        // anything the listener sends goes out after it.
                        sendJoinMessage();
                        if (listener != null) {
                            listener.socketConnected();
                        }
                    }).on(Socket.EVENT_DISCONNECT, args -> {
                        // Used when the event carries no argument. As a result, only the exact
                        // client-disconnect reason reports clientInitiated as true.
                        String reason = "some error";
                        if (args != null && args.length > 0 && args[0] != null) {
                            reason = args[0].toString();
                        }
                        Timber.d("SocketIO disconnected, reason = %s", reason);
                        // Removes all handlers, stops reconnection, closes the socket and clears
                        // the field. After a server-side drop the library does not retry, and a
                        // new connect() call is needed.
                        socketIOServer.off();
                        socketIOServer.io().reconnection(false);
                        socketIOServer.close();
                        socketIOServer = null;
                        toyConnected = false;
                        if (listener != null) {
                            listener.socketDisconnected(reason.equals(CLIENT_DISCONNECT_REASON));
                        }
                    }).on(MESSAGE, args -> {
                        // args[0] is cast to JSONObject. A string payload or an empty args array
                        // throws, and the catch at the end logs it.
                        if (args == null) return;
                        try {
                            JSONObject obj = (JSONObject) args[0];
                            if (obj == null) {
                                Timber.w("SocketIO message receive was null");
                                return;
                            }
                            String type = obj.optString(TYPE);
                            // Internal messages carry toy_status. "online", in any case, marks the
                            // toy connected, an empty value is ignored, and any other value marks
                            // it disconnected.
                            if (!Utils.isEmpty(type) && type.equalsIgnoreCase(INTERNAL)) {
                                String toyStatus = obj.optString(TOY_STATUS);
                                if (Utils.isEmpty(toyStatus)) return;
                                if (toyStatus.equalsIgnoreCase(ONLINE)) {
                                    // Only the transition to online notifies the listener and
                                    // requests GET_INFO, so a repeated online status does nothing.
                                    if (!toyConnected) {
                                        Timber.d("Toy connected on SocketIO");
                                        toyConnected = true;
                                        if (listener != null) {
                                            listener.toyConnected();
                                        }
                                        postMessage(OP.GET_INFO);
                                    } else {
                                        Timber.d("Toy already connected");
                                    }
                                } else {
                                    Timber.w("Toy disconnected on SocketIO");
                                    toyConnected = false;
                                    if (listener != null) {
                                        listener.toyDisconnected();
                                    }
                                }
                            } else {
                                // optString returns numbers as text, so OP 4 becomes "4". A
                                // non-numeric OP makes parseInt throw, which the catch logs. DT is
                                // passed on as text, and a missing DT gives "".
                                String strOP = obj.optString(OPERATION_TYPE);
                                String strMessage = obj.optString(DATA);
                                if (Utils.isEmpty(strOP)) {
                                    Timber.d("A message without operation");
                                    return;
                                }
                                int operation = Integer.parseInt(strOP);
                                // A toy-originated operation marks the toy connected even without
                                // an internal online status. Unlike the internal path, it sends no
                                // GET_INFO.
                                if (!toyConnected && isMessageFromToy(operation)) {
                                    toyConnected = true;
                                    if (listener != null) {
                                        listener.toyConnected();
                                    }
                                }
                                Timber.d("SocketIO IN OP: %d Room ID: %s Message = %s",
                                        operation, socketID, obj.toString());
                                if (listener != null) {
                                    listener.messageReceived(operation, strMessage);
                                }
                            }
                        } catch (Exception ex) {
                            Timber.w(ex);
                        }
                    }).on(Socket.EVENT_CONNECT_ERROR, args -> {
                        Timber.d("SocketIO error: %s", args != null && args.length > 0 && args[0] != null ? args[0].toString() : "some error");
                        // The socket and its reconnection are left in place, so the library keeps
                        // retrying. Only the toy flag is reset.
                        toyConnected = false;
                        if (listener != null) {
                            listener.socketConnectionError();
                        }
                    });

                    Timber.d("SocketIO open ::: %s:%s", SmartToyApiHandler.INSTANCE.getServerUrl(), SmartToyApiHandler.INSTANCE.getSocketPort());
                    // connect is asynchronous, and its outcome arrives through the handlers
                    // registered above.
                    socketIOServer.connect();
                } catch (Exception e) {
                    Timber.w(e);
                }
            }
        }
    }

    // Emits the join payload as a JSON string rather than an object, with isParent always true. If
    // the socket is null, nothing is sent.
    private void sendJoinMessage() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(DEVICE_ID, socketID);
            obj.put(IS_PARENT, true);
            if (socketIOServer == null) return;
            socketIOServer.emit(JOIN, obj.toString());
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    // When connected, it stops reconnection and disconnects, and the EVENT_DISCONNECT handler then
    // tears down the socket and tells the listener with clientInitiated true. When not connected,
    // it tears down directly and the listener receives no callback.
    public void disconnect() {
        synchronized (mutex) {
            if (socketIOServer != null) {
                if (socketIOServer.connected()) {
                    socketIOServer.io().reconnection(false);
                    socketIOServer.disconnect();
                } else {
                    socketIOServer.io().reconnection(false);
                    socketIOServer.off();
                    socketIOServer.close();
                    socketIOServer = null;
                }
            }
        }
    }

    // Reads the field without taking the lock.
    public boolean isSocketConnected() {
        if (socketIOServer == null)
            return false;
        return socketIOServer.connected();
    }

    // The value can change again on the next internal status or toy-originated operation.
    public void setToyConnected(boolean toyConnected) {
        this.toyConnected = toyConnected;
    }

    public boolean isToyConnected() {
        return toyConnected;
    }

    // Sends a message with no DT field. For example, GET_INFO produces {"OP":0,"ID":socketID}.
    public void postMessage(int operationType) {
        postMessage(operationType, null);
    }

    // Builds {"OP": code, "DT": data, "ID": socketID} and emits it as a string. putOpt skips ID
    // when socketID is null. Outgoing DT is a JSON object, while incoming DT is read as text. When
    // the socket is null, the message is logged and dropped.
    public void postMessage(int operationType, JSONObject data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(OPERATION_TYPE, operationType);
            if (data != null) {
                obj.put(DATA, data);
            }
            obj.putOpt(ID, socketID);
        } catch (Exception e) {
            Timber.w(e);
        }
        String msg = obj.toString();
        if (socketIOServer != null) {
            Timber.d("SocketIO OUT OP: %d Room ID: %s Message = %s", operationType, socketID, msg);
            socketIOServer.emit(MESSAGE, msg);
        } else {
            Timber.e("Socket instance is null");
        }
    }

    // Returns false whenever this instance has no id, even if the argument is also null.
    public boolean isSameSocketId(String socketId) {
        return socketID != null && socketID.equals(socketId);
    }

    // These operation codes count as sent by the toy. Receiving one implies the toy is connected.
    private boolean isMessageFromToy(int operation) {
        switch (operation) {
            case OP.BATTERY_STATUS:
            case OP.INFO:
            case OP.UPDATE_STARTED:
            case OP.UPDATES_STATUS:
            case OP.WIFI_LIST:
                return true;
            default:
                return false;
        }
    }
}
