/*
 * Coordinates the toy session: it logs in to the backend with the toy's socket id, stores the
 * resulting profile in ToysManager, and opens the Socket.IO connection with the returned token.
 * Outgoing helpers wrap values in a JSONObject and post them through SocketIOMessenger under an OP
 * code. processIncomingMessage handles incoming OP codes: it updates the GameBudToy held by
 * ToysManager and broadcasts a named notification through ObservationCenter. A HandlerThread
 * heartbeat repeatedly asks the toy for info and reports when the connection timeout elapses.
 */
package com.draletix.mobile.managers;

import android.os.Handler;
import android.os.HandlerThread;

import com.draletix.ObservationCenter;
import com.draletix.backend.UserHandler;
import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.objects.GameBudToy;
import com.draletix.mobile.utils.Const;
import com.draletix.mobile.utils.Util;
import com.draletix.socketio.OP;
import com.draletix.util.Utils;
import com.draletix.wifi.WifiNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public enum AppManager {

    INSTANCE;

    /**
     * Non-null only while the heartbeat runs; it is created and torn down only inside the
     * synchronized checkIfToyOnline.
     */
    private Handler socketMessagesHandler;

    public void loginAndConnectSocketIO(String socketId) {
        // With a null or empty socket id, no login happens and no callback fires.
        if (!Utils.isEmpty(socketId)) {
            // The login password is the MD5 of the socket id, so both come from the same string.
            UserHandler.INSTANCE.loginRegister(socketId, Utils.getMD5OfString(socketId), new SmartToyApiHandler.Listener<LoginResponse>() {
                @Override
                public void success(LoginResponse loginResponse) {
                    Profile backendProfile;
                    // A profile ID in the response takes precedence and yields a Profile with only
                    // its id set. Otherwise the first listed profile is used; otherwise none, and
                    // the profile in ToysManager is left as is.
                    if (!Util.isEmpty(loginResponse.getProfileID())) {
                        backendProfile = new Profile();
                        backendProfile.setId(Integer.parseInt(loginResponse.getProfileID()));
                        Timber.d("LoginOrRegister: registered and got profile %d", backendProfile.getId());
                    } else {
                        if (!Util.isEmpty(loginResponse.getProfiles())) {
                            backendProfile = loginResponse.getProfiles().get(0);
                        } else {
                            backendProfile = null;
                        }
                    }

                    if (backendProfile != null) {
                        ToysManager.INSTANCE.setProfile(backendProfile);
                    }

                    // The socket connects after any successful login, even when no profile was
                    // found; only failure skips it.
                    connectSocketIO(socketId, loginResponse.getToken());
                }

                @Override
                public void failure(int statusCode) {
                    Timber.w("Login error %d", statusCode);
                }
            });
        }
    }

    /**
     * Sends the current toy profile's id, time zone and lng to the backend; the outcome is only
     * logged.
     */
    void updateProfileOnServer() {
        Profile profile = ToysManager.INSTANCE.getToy().getProfile();
        UserHandler.INSTANCE.updateProfile(String.valueOf(profile.getId()), profile.getTimeZone(), profile.getLng(), new SmartToyApiHandler.Listener<String>() {
            @Override
            public void success(String response) {
                Timber.d("Update timezone on server success");
            }

            @Override
            public void failure(int statusCode) {
                Timber.w("Update timezone on server failed code = %d", statusCode);
            }
        });
    }

    /**
     * Each map entry becomes a string property of one JSON object, e.g. {"volume":"5"}, sent as
     * SET_PROFILE_JSON.
     */
    void updateProfileJsonOnSocket(Map<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            SocketIOMessenger.INSTANCE.postMessage(OP.SET_PROFILE_JSON, jsonObject);
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    public void connectSocketIO(String socketId, String token) {
        SocketIOMessenger.INSTANCE.connect(socketId, token);
    }

    public void disconnectSocketIO() {
        SocketIOMessenger.INSTANCE.disconnect();
    }

    public void fetchProfiles() {
        UserHandler.INSTANCE.getProfiles(new SmartToyApiHandler.Listener<List<Profile>>() {
            @Override
            public void success(List<Profile> response) {
                Timber.d("Get profiles success");
                if (!Util.isEmpty(response)) {
                    ToysManager.INSTANCE.setProfile(response.get(0));
                }
            }

            @Override
            public void failure(int statusCode) {
                Timber.w("Get profiles error code = %d", statusCode);
            }
        });
    }

    void updateVolume(String volume) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("volume", volume);
            postActivityHandle("volume", jsonObject);
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    /**
     * Builds the envelope {"handle": handle, "data": data}, leaving out "data" when it is null.
     * Example: updateVolume("7") sends {"handle":"volume","data":{"volume":"7"}} as PLAY_ACTIVITY.
     */
    void postActivityHandle(String handle, JSONObject data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("handle", handle);
            if (data != null) {
                jsonObject.put("data", data);
            }
            SocketIOMessenger.INSTANCE.postMessage(OP.PLAY_ACTIVITY, jsonObject);
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    void updateAge(String age) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("age", age);
            postActivityHandle("age", jsonObject);
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    void configureWiFi(String ssid, String pass) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ssid", ssid);
            jsonObject.put("password", pass);
            SocketIOMessenger.INSTANCE.postMessage(OP.SET_WIFI, jsonObject);
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    /**
     * A parse error in any case is caught and logged before that case's notification, so no
     * notification is sent for it. Unknown types are ignored.
     */
    void processIncomingMessage(int type, String data) {
        try {
            GameBudToy toy = ToysManager.INSTANCE.getToy();
            switch (type) {
                case OP.INFO: // toy info
                    JSONObject jsonObject = new JSONObject(data);
                    String version = jsonObject.optString("version");
                    String mac = jsonObject.optString("mac_address");
                    String wifi = jsonObject.optString("wifi");
                    toy.setVersion(version);
                    toy.setMac(mac);
                    toy.setWifi(wifi);
                    // optInt gives 0 for a missing or non-numeric field, so a missing brightness
                    // is stored as 0.
                    toy.setBrightness(jsonObject.optInt("brightness"));
                    // Volume is stored in the profile JSON as a string, e.g. 5 becomes "5".
                    toy.getProfile().setValueInJson("volume", String.valueOf(jsonObject.optInt("volume")));
                    int firstSetup = jsonObject.optInt("firstSetup");
                    toy.setFirstSetup(firstSetup == 1);
                    // Only a value of 1 marks first setup and clears the locally stored profile;
                    // any other value, including a missing field, counts as false.
                    if (firstSetup == 1) {
                        ToysManager.INSTANCE.clearLocalProfile();
                    }
                    ObservationCenter.INSTANCE.notifyObservers("TOY_INFO_NOTIFICATION");
                    break;
                case OP.BATTERY_STATUS: // battery
                    jsonObject = new JSONObject(data);
                    int percent = jsonObject.optInt("percent");
                    int charging = jsonObject.optInt("charging");
                    toy.getBatteryStatus().setPercent(percent);
                    // Any non-zero charging value counts as charging.
                    toy.getBatteryStatus().setCharging(charging != 0);
                    ObservationCenter.INSTANCE.notifyObservers("BATTERY_NOTIFICATION");
                    break;
                case OP.WIFI_LIST: // WiFi list
                    toy.setCachedWiFiNetworks(processWiFiList(data));
                    ObservationCenter.INSTANCE.notifyObservers("WIFI_SCAN_RESULTS_NOTIFICATION");
                    break;
                case OP.UPDATES_STATUS: // update status
                    jsonObject = new JSONObject(data);
                    int firmware = jsonObject.optInt("firmware");
                    int content = jsonObject.optInt("content");
                    toy.setUpdateStatus(firmware, content);
                    ObservationCenter.INSTANCE.notifyObservers("UPDATE_STATUS_NOTIFICATION");
                    break;
                case OP.UPDATE_STARTED: // update started
                    ObservationCenter.INSTANCE.notifyObservers("UPDATE_STARTED_NOTIFICATION");
                    break;
            }
        } catch (Exception ex) {
            Timber.w(ex);
        }
    }

    /**
     * Networks are keyed by SSID, so a repeated SSID keeps its last entry, and empty SSIDs are
     * skipped. Example: [{"ssid":"Home","rssi":-60}] maps "Home" to WifiNetwork("Home", null,
     * null, "-60").
     */
    private HashMap<String, WifiNetwork> processWiFiList(String message) throws Exception {
        HashMap<String, WifiNetwork> wifis = new HashMap<>();
        JSONArray jsonArray = new JSONArray(message);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String ssid = jsonObject.optString("ssid");
            int signalStrength = jsonObject.optInt("rssi");
            if (!Utils.isEmpty(ssid)) {
                wifis.put(ssid, new WifiNetwork(ssid, null, null, String.valueOf(signalStrength)));
            }
        }
        return wifis;
    }

    // Called from the socket's thread and from the heartbeat's own thread, so one call at a time.
    synchronized void checkIfToyOnline(boolean startHeartbeat) {
        // Stopping removes the pending tick and quits the looper once queued work is done. The
        // next call with true then builds a fresh thread.
        if (!startHeartbeat) {
            if (socketMessagesHandler != null) {
                socketMessagesHandler.removeCallbacksAndMessages(null);
                socketMessagesHandler.getLooper().quitSafely();
                socketMessagesHandler = null;
            }
        } else {
            // The first call after a stop creates the thread silently. Any later call with true
            // while the handler exists sends the connection-failed notification, and that includes
            // the delayed tick when TOY_CONNECTION_TIMEOUT elapses.
            if (socketMessagesHandler == null) {
                HandlerThread handlerThread = new HandlerThread("SocketCheckerThread");
                handlerThread.start();
                socketMessagesHandler = new Handler(handlerThread.getLooper());
            } else {
                ObservationCenter.INSTANCE.notifyObservers("TOY_CONNECTION_FAILED_NOTIFICATION");
            }
            // Every call with true asks the toy for its info again.
            SocketIOMessenger.INSTANCE.postMessage(OP.GET_INFO);
            // A call while the heartbeat runs (toy reported offline) restarts it: one tick pending.
            socketMessagesHandler.removeCallbacksAndMessages(null);
            socketMessagesHandler.postDelayed(() -> checkIfToyOnline(true), Const.TOY_CONNECTION_TIMEOUT);
        }
    }
}
