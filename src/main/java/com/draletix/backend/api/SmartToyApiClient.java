/*
 * Turns each endpoint into a blocking method: it builds the Retrofit Call with a Basic
 * Authorization header and passes it to executeSync from BaseApiClient, which returns the body or
 * throws SmartToyException. The user and password are read from SmartToyApiHandler on every
 * request, so its init must set them before the first call.
 */
package com.draletix.backend.api;

import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;
import com.draletix.backend.base.BaseApiClient;
import com.draletix.backend.base.SmartToyException;
import com.draletix.util.Utils;

import java.util.List;

import okhttp3.Credentials;

public class SmartToyApiClient extends BaseApiClient<SmartToyApi> {

    public SmartToyApiClient(String serverUrl) {
        super();
        // Builds the Retrofit service for SmartToyApi against serverUrl before any request can
        // run.
        createService(SmartToyApi.class, serverUrl);
    }

    private String getBasicAuthorization() {
        // Credentials.basic encodes "user:password" in Base64 as a "Basic ..." header value; it is
        // built again for each request.
        return Credentials.basic(SmartToyApiHandler.INSTANCE.getApiUser(), SmartToyApiHandler.INSTANCE.getApiPassword());
    }

    /**
     * The response body is discarded; success means executeSync did not throw.
     */
    public void ping() throws SmartToyException {
        executeSync(service.getPing());
    }

    public LoginResponse loginOrRegister(String serialNumber, String password) throws SmartToyException {
        // Utils.bundleVersion() is sent as the appVersion field.
        return executeSync(service.loginRegister(getBasicAuthorization(), serialNumber, password, Utils.bundleVersion()));
    }

    public List<Profile> getProfiles(String customerId, String token) throws SmartToyException {
        return executeSync(service.getProfiles(getBasicAuthorization(), customerId, token));
    }

    public String updateProfile(String token, String profileSerialNumber, String lang, String timeZone) throws SmartToyException {
        return executeSync(service.updateProfile(getBasicAuthorization(), token, profileSerialNumber, lang, timeZone));
    }

    public String postEvent(String deviceId, String message) throws SmartToyException {
        return executeSync(service.postEvent(getBasicAuthorization(), deviceId, message));
    }

    public String postToSocketIO(String deviceId, String message) throws SmartToyException {
        return executeSync(service.postToSocketIO(getBasicAuthorization(), deviceId, message));
    }

}
