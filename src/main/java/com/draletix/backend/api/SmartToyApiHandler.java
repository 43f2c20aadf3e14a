/*
 * Keeps the server settings and runs each backend request on ThreadUtil's fixed thread pool,
 * reporting the outcome through a Listener instead of a return value. init must come first: it
 * stores the URL, port and Basic credentials and builds the SmartToyApiClient that every request
 * uses. Each request method has the same shape: call the blocking client method, pass its result
 * to success, or on SmartToyException pass an integer code to failure. That code is the
 * SmartToyApiError's code when the exception carries one, and 650 otherwise. Only ping can also
 * run synchronously on the caller's thread.
 */
package com.draletix.backend.api;

import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.backend.base.SmartToyApiError;
import com.draletix.backend.base.SmartToyException;
import com.draletix.util.ThreadUtil;

import java.util.List;

public enum SmartToyApiHandler {
    INSTANCE;

    private String serverUrl;
    private String socketPort;
    private String apiUser;
    private String apiPassword;
    /**
     * Null until init; every request method needs it set before it is called.
     */
    private SmartToyApiClient apiClient;

    public void init(String user, String password, String url, String port) {
        serverUrl = url;
        socketPort = port;
        apiUser = user;
        apiPassword = password;
        // Calling init again replaces the client, so a new URL applies to later requests; the user
        // and password are read per request, so new values apply at once.
        apiClient = new SmartToyApiClient(serverUrl);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSocketPort() {
        return socketPort;
    }

    /**
     * Read by SmartToyApiClient to build each request's Basic Authorization header.
     */
    public String getApiUser() {
        return apiUser;
    }

    public String getApiPassword() {
        return apiPassword;
    }

    public void  loginRegister(String serialNumber, String password, Listener<LoginResponse> listener) {
        // Returns immediately; the request and the listener callback run later on a pool thread,
        // not on the caller's thread.
        ThreadUtil.runOnFixedThreadPool(() -> {
            try {
                LoginResponse loginResponse = apiClient.loginOrRegister(serialNumber, password);
                if (listener != null)
                    listener.success(loginResponse);
            } catch (SmartToyException smartToyException) {
                // Fallback when the exception carries no SmartToyApiError: a failure without an
                // API error reports 650, and one whose error has code 7 reports 7.
                int errorCode = 650;//UNKNOWN_ERROR
                SmartToyApiError apiError = smartToyException.getApiError();
                if (apiError != null) {
                    errorCode = apiError.getCode();
                }
                if (listener != null)
                    listener.failure(errorCode);
            }
        });
    }

    public void  getProfiles(String customerId, String token, Listener<List<Profile>> listener) {
        ThreadUtil.runOnFixedThreadPool(() -> {
            try {
                // customerId and token are forwarded unchanged; UserHandler supplies them from the
                // stored login.
                List<Profile> profileList = apiClient.getProfiles(customerId, token);
                if (listener != null)
                    listener.success(profileList);
            } catch (SmartToyException smartToyException) {
                int errorCode = 650;//UNKNOWN_ERROR
                SmartToyApiError apiError = smartToyException.getApiError();
                if (apiError != null) {
                    errorCode = apiError.getCode();
                }
                if (listener != null)
                    listener.failure(errorCode);
            }
        });
    }

    public void  updateProfile(String token, String profileSerialNumber, String lang, String timeZone, Listener<String> listener) {
        ThreadUtil.runOnFixedThreadPool(() -> {
            try {
                // The profile serial number goes out as the profileID form field.
                String result = apiClient.updateProfile(token, profileSerialNumber, lang, timeZone);
                if (listener != null)
                    listener.success(result);
            } catch (SmartToyException smartToyException) {
                int errorCode = 650;//UNKNOWN_ERROR
                SmartToyApiError apiError = smartToyException.getApiError();
                if (apiError != null) {
                    errorCode = apiError.getCode();
                }
                if (listener != null)
                    listener.failure(errorCode);
            }
        });
    }

    public void  postEvent(String deviceId, String eventJson, Listener<String> listener) {
        ThreadUtil.runOnFixedThreadPool(() -> {
            try {
                // eventJson is sent as the activityName form field.
                String result = apiClient.postEvent(deviceId, eventJson);
                if (listener != null)
                    listener.success(result);
            } catch (SmartToyException smartToyException) {
                int errorCode = 650;//UNKNOWN_ERROR
                SmartToyApiError apiError = smartToyException.getApiError();
                if (apiError != null) {
                    errorCode = apiError.getCode();
                }
                if (listener != null)
                    listener.failure(errorCode);
            }
        });
    }

    public void  postToSocketIO(String deviceId, String message, Listener<String> listener) {
        ThreadUtil.runOnFixedThreadPool(() -> {
            try {
                // Same success and 650-fallback handling as the other request methods.
                String result = apiClient.postToSocketIO(deviceId, message);
                if (listener != null)
                    listener.success(result);
            } catch (SmartToyException smartToyException) {
                int errorCode = 650;//UNKNOWN_ERROR
                SmartToyApiError apiError = smartToyException.getApiError();
                if (apiError != null) {
                    errorCode = apiError.getCode();
                }
                if (listener != null)
                    listener.failure(errorCode);
            }
        });
    }

    /**
     * With sync true the ping runs on the caller's thread and its result is returned; with sync
     * false it is queued and false is returned at once, even if the ping later succeeds, so the
     * return value is meaningful only in sync mode.
     */
    public boolean ping(boolean sync, Listener<Boolean> listener) {
        if (sync) {
            return ping(listener);
        } else {
            ThreadUtil.runOnFixedThreadPool(() -> ping(listener));
            return false;
        }
    }

    /**
     * Shared body for both modes: it notifies the listener if one is given and also returns the
     * outcome, which lets pingSync pass a null listener.
     */
    private boolean ping(Listener<Boolean> listener) {
        try {
            apiClient.ping();
            if (listener != null)
                listener.success(true);
            return true;
        } catch (SmartToyException smartToyException) {
            // Same fallback as the request methods: 650 unless the exception carries an API error
            // code.
            int errorCode = 650;//UNKNOWN_ERROR
            SmartToyApiError apiError = smartToyException.getApiError();
            if (apiError != null) {
                errorCode = apiError.getCode();
            }
            if (listener != null)
                listener.failure(errorCode);
            return false;
        }
    }

    /**
     * failure receives either the server's SmartToyApiError code or 650.
     */
    public interface Listener<S> {
        void success(S result);
        void failure(int error);
    }

}
