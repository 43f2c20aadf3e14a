package com.draletix.backend.api.response;

import java.util.List;

/**
 * Answer of customer-login-or-register. profileID is set when a profile was just created;
 * otherwise the customer's profiles are listed.
 */
public class LoginResponse {
    private int id;
    private String token;
    private String profileID;
    private List<Profile> profiles;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getProfileID() {
        return profileID;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }
}
