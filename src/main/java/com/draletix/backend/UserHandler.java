/*
 * Adds the stored user credentials to backend calls and otherwise forwards them to
 * SmartToyApiHandler. loginRegister caches the returned id and token in memory and saves them in
 * UserDefaults. getProfiles and updateProfile read them back through lazy getters that fall back
 * to UserDefaults when the cached value is empty, so the credentials outlast the in-memory fields.
 * The other methods pass their arguments straight through. Async listeners are called on
 * SmartToyApiHandler's pool thread, not on the caller's thread.
 */
package com.draletix.backend;

import com.draletix.UserDefaults;
import com.draletix.android.Application;
import com.draletix.backend.api.SmartToyApiHandler;
import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.util.Utils;

import java.util.List;

public enum  UserHandler {
    INSTANCE;
    private String userId;
    private String apiToken;

    /**
     * Reloads from UserDefaults only while the cached value is empty by Utils.isEmpty; once it is
     * non-empty it is not read again.
     */
    private String getUserId() {
        if (Utils.isEmpty(userId)) {
            userId = UserDefaults.getString(Application.USER_ID);
        }
        return userId;
    }

    private String getApiToken() {
        if (Utils.isEmpty(apiToken)) {
            apiToken = UserDefaults.getString(Application.API_TOKEN);
        }
        return apiToken;
    }

    public void loginRegister(String serial, String password, SmartToyApiHandler.Listener<LoginResponse> listener) {
        SmartToyApiHandler.INSTANCE.loginRegister(serial, password, new SmartToyApiHandler.Listener<LoginResponse>() {
            @Override
            public void success(LoginResponse result) {
                // The id is stored as its decimal text, so an id of 42 is saved as "42".
                userId = String.valueOf(result.getId());
                apiToken = result.getToken();
                // Persisting both lets the getters above recover them after the in-memory fields
                // are lost.
                UserDefaults.put(Application.USER_ID, userId);
                UserDefaults.put(Application.API_TOKEN, apiToken);
                // The credentials are saved even when no listener was given.
                if (listener != null) {
                    listener.success(result);
                }
            }

            @Override
            public void failure(int error) {
                // Code forwarded unchanged: the server's error code, or 650 when there is none.
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    public void getProfiles(SmartToyApiHandler.Listener<List<Profile>> listener) {
        // Profiles need both the user id and the token; updateProfile sends only the token.
        SmartToyApiHandler.INSTANCE.getProfiles(getUserId(), getApiToken(), new SmartToyApiHandler.Listener<List<Profile>>() {
            @Override
            public void success(List<Profile> result) {
                if (listener != null) {
                    listener.success(result);
                }
            }

            @Override
            public void failure(int error) {
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    public void updateProfile(String profileSerialNumber, String timeZone, String lang, SmartToyApiHandler.Listener<String> listener) {
        // This method takes timeZone before lang but the handler takes lang before timeZone, so
        // the two are swapped here.
        SmartToyApiHandler.INSTANCE.updateProfile(getApiToken(), profileSerialNumber, lang, timeZone, listener);
    }

    public void postEvent(String deviceId, String eventJson, SmartToyApiHandler.Listener<String> listener) {
        SmartToyApiHandler.INSTANCE.postEvent(deviceId, eventJson, listener);
    }

    public void postToSocketIO(String message, String deviceId, SmartToyApiHandler.Listener<String> listener) {
        // Arguments are reordered to the handler's deviceId-then-message order.
        SmartToyApiHandler.INSTANCE.postToSocketIO(deviceId, message, listener);
    }

    /**
     * Runs in the background and always returns false at once; the real outcome arrives through
     * the listener.
     */
    public boolean ping(SmartToyApiHandler.Listener<Boolean> listener) {
        return SmartToyApiHandler.INSTANCE.ping(false, listener);
    }

    /**
     * Blocks the calling thread until the request ends; true only if it succeeded.
     */
    public boolean pingSync() {
        return SmartToyApiHandler.INSTANCE.ping(true, null);
    }
}
