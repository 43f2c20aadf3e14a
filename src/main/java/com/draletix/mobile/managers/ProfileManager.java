/*
 * Keeps the toy profile in local storage and batches changes to its JSON fields before they are
 * sent. The listener supplies the current profile and posts the batched map. updateProfileJson
 * collects keys and holds a send back until five seconds have passed since the last one.
 * updateProfile stamps and posts the batch, then saveLocally persists the listener's profile.
 * verifyProfile uses that stamp to prefer whichever copy of the profile JSON is newer.
 */
package com.draletix.mobile.managers;

import com.google.gson.reflect.TypeToken;
import com.draletix.UserDefaults;
import com.draletix.backend.api.response.Profile;
import com.draletix.mobile.utils.Util;
import com.draletix.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ProfileManager {
    private static final String PROFILE = "Profile";
    private static final String TIMESTAMP = "timestamp";
    /**
     * Minimum gap between two sends, in milliseconds.
     */
    private static final int INTERVAL = 5 * 1000;

    /**
     * Static, so it is shared by every instance; it guards the pending map and the stored profile.
     */
    private static final Object MUTEX = new Object();

    private final HashMap<String, String> profileJsonMap = new HashMap<>();

    private long lastSentTime;

    private final Listener listener;

    ProfileManager(Listener listener) {
        this.listener = listener;
    }

    void saveLocally() {
        // The profile is fetched when the pool task runs, not at call time, so the latest
        // in-memory profile is the one saved; nothing is saved while there is none.
        ThreadUtil.runOnFixedThreadPool(() -> {
            Profile profile = listener.getProfile();
            if (profile == null) {
                return;
            }

            synchronized (MUTEX) {
                UserDefaults.setObjectValue(PROFILE, profile, new TypeToken<Profile>() {
                }.getType());
            }
        });
    }

    Profile load() {
        return UserDefaults.getObjectValueForType(PROFILE, new TypeToken<Profile>() {
        }.getType());
    }

    Profile verifyProfile(Profile profile) {
        Profile localProfile = load();
        if (localProfile != null) {
            // A missing or non-numeric timestamp counts as 0.
            long givenTimestamp = 0;
            long localTimestamp = 0;
            try {
                givenTimestamp = Long.parseLong(profile.getValueFromJson(TIMESTAMP));
            } catch (Exception e) {
                // do nothing
            }
            try {
                localTimestamp = Long.parseLong(localProfile.getValueFromJson(TIMESTAMP));
            } catch (Exception e) {
                // do nothing
            }
            // Only a strictly newer local copy wins. With local 2000 and given 1000, the local
            // JSON replaces the given one, while equal values keep the given JSON.
            if (localTimestamp > givenTimestamp) {
                profile.setJson(localProfile.getJson());
            }
        }
        return profile;
    }

    void clearLocalProfile() {
        UserDefaults.remove(PROFILE);
    }

    void updateProfileJson(String key, String value) {
        synchronized (MUTEX) {
            // An empty map means no batch is pending, so this key starts one. Otherwise the key
            // just joins the pending batch, and a repeated key keeps its last value.
            if (Util.isEmpty(profileJsonMap)) {
                profileJsonMap.put(key, value);

                long currentTimestamp = System.currentTimeMillis();
                long diff = currentTimestamp - lastSentTime;
                // lastSentTime starts at 0, so the first change is sent at once. Example: a last
                // send 3000 ms ago gives a diff of 3000, and the batch goes out after the
                // remaining 2000 ms.
                if (diff > INTERVAL) {
                    Timber.d("Update profile json - send directly");
                    lastSentTime = currentTimestamp;

                    updateProfile();
                } else {
                    Timber.d("Update profile json - start time out");
                    ThreadUtil.runOnMainThreadWithDelay(() -> {
                        lastSentTime = System.currentTimeMillis();
                        updateProfile();
                    }, INTERVAL - diff);
                }
            } else {
                Timber.d("Update profile json - queue");
                profileJsonMap.put(key, value);
            }
        }
    }

    private void updateProfile() {
        synchronized (MUTEX) {
            Timber.d("Update profile json - post");
            // The same timestamp goes into the post and into the in-memory profile, if there still
            // is one, so verifyProfile can compare it with a later copy.
            String timestamp = String.valueOf(lastSentTime);
            profileJsonMap.put(TIMESTAMP, timestamp);
            Profile profile = listener.getProfile();
            if (profile != null) {
                profile.setValueInJson(TIMESTAMP, timestamp);
            }

            // The listener gets the live map, which is cleared right after, so it must read or
            // copy the entries before returning; the emptied map lets the next change start a new
            // batch.
            listener.postProfileJson(profileJsonMap);
            profileJsonMap.clear();

            saveLocally();
        }
    }

    public interface Listener {
        Profile getProfile();

        void postProfileJson(Map<String, String> profileMap);
    }
}
