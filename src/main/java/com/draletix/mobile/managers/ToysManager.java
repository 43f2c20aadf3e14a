/*
 * Singleton that owns the one GameBudToy and is the entry point for changing its profile and
 * sending commands. Its ProfileManager reads the toy's profile through the listener and posts
 * batched JSON changes through AppManager. Profile updates change the in-memory JSON first, then
 * persist it through ProfileManager and forward the change to AppManager. Commands go out through
 * SocketIOMessenger.
 */
package com.draletix.mobile.managers;

import com.draletix.UserDefaults;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.objects.GameBudToy;
import com.draletix.mobile.utils.Util;
import com.draletix.socketio.OP;

import java.util.Map;

public enum ToysManager {
    INSTANCE;

    private final GameBudToy toy = new GameBudToy();
    /**
     * The listener reads the toy's profile on each call, so ProfileManager works on whatever
     * profile setProfile last stored.
     */
    private final ProfileManager profileManager = new ProfileManager(new ProfileManager.Listener() {
        @Override
        public Profile getProfile() {
            return toy.getProfile();
        }

        @Override
        public void postProfileJson(Map<String, String> profileJson) {
            AppManager.INSTANCE.updateProfileJsonOnSocket(profileJson);
        }
    });

    /**
     * False by default, so disconnections are allowed until this is set.
     */
    private boolean shouldIgnoreDisconnections;

    public GameBudToy getToy() {
        return toy;
    }

    public void postMessageOnSocket(int operation) {
        SocketIOMessenger.INSTANCE.postMessage(operation);
    }

    public void setLocalProfileForCachedToy() {
        if (isToyCached()) {
            // Only restores the stored profile when socket credentials are cached.
            setProfile(profileManager.load());
        }
    }

    public void setProfile(Profile profile) {
        // Verifying first lets a newer stored JSON win. The toy must hold the profile before
        // saveLocally runs, because the save reads it back through the listener.
        profile = profileManager.verifyProfile(profile);
        toy.setProfile(profile);
        profileManager.saveLocally();
    }

    public void clearLocalProfile() {
        Profile profile = toy.getProfile();
        if (profile != null) {
            // Empties the in-memory JSON as well as the stored copy, so neither one survives.
            profile.clearJson();
        }
        profileManager.clearLocalProfile();
    }

    public void updateProfileTimezone(String timezone) {
        Profile profile = toy.getProfile();
        // Without a profile, nothing is saved or sent.
        if (profile != null) {
            profile.setTimeZone(timezone);
            profileManager.saveLocally();
            AppManager.INSTANCE.updateProfileOnServer();
        }
    }

    public void updateProfileJson(String key, String value) {
        Profile profile = toy.getProfile();
        if (profile != null) {
            profile.setValueInJson(key, value);
            // The in-memory value changes at once, while the send to the server is batched by
            // ProfileManager.
            profileManager.updateProfileJson(key, value);
        }
    }

    public void updateVolume(int volume) {
        Profile profile = toy.getProfile();
        String volumeString = String.valueOf(volume);
        profile.setValueInJson("volume", volumeString);
        profileManager.saveLocally();
        AppManager.INSTANCE.updateVolume(volumeString);
    }

    public int getIntValueFromProfileJson(String key) {
        try {
            // Any failure gives 0, such as no profile or a value that is not an integer like abc;
            // a value of 12 gives 12.
            return Integer.parseInt(toy.getProfile().getValueFromJson(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public void updateAge(int age) {
        Profile profile = toy.getProfile();
        String ageString = String.valueOf(age);
        profile.setValueInJson("age", ageString);
        profileManager.saveLocally();
        AppManager.INSTANCE.updateAge(ageString);
    }

    public void postActivityHandle(String activityHandle) {
        AppManager.INSTANCE.postActivityHandle(activityHandle, null);
    }

    public void configureWiFi(String wifiName, String wifiPassword) {
        AppManager.INSTANCE.configureWiFi(wifiName, wifiPassword);
    }

    public void requestBatteryStatus() {
        // operation 3 requests the battery status
        SocketIOMessenger.INSTANCE.postMessage(OP.GET_BATTERY_STATUS);
    }

    public boolean isToyCached() {
        final String apiToken = UserDefaults.getString("API_TOKEN");
        // A toy counts as cached when both a socket id and an API token are stored, which is the
        // pair SocketIOMessenger.connect needs.
        return !Util.isEmpty(UserDefaults.getString("SOCKET_ID")) && !Util.isEmpty(apiToken);
    }

    public boolean isToyConnected() {
        return SocketIOMessenger.INSTANCE.isToyConnected();
    }

    public boolean shouldAllowDisconnections() {
        return !shouldIgnoreDisconnections;
    }

    public void setShouldIgnoreDisconnections(boolean shouldIgnoreDisconnections) {
        this.shouldIgnoreDisconnections = shouldIgnoreDisconnections;
    }
}
