package com.draletix.backend.api.response;

import com.draletix.util.Utils;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * A toy profile from the server. json is the text of a JSON object holding the toy settings by
 * key (age, volume, ON_BOARDING_STEP, INTRO_STEP, timestamp), each value kept as a string.
 */
public class Profile {
    private int id;
    private String lng;
    private String timeZone;
    private String json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLng() {
        return lng;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * 0 (younger) when unset.
     */
    public int getAge() {
        return getIntFromJson("age");
    }

    /**
     * 0 when unset.
     */
    public int getVolume() {
        return getIntFromJson("volume");
    }

    /**
     * Null when the key is absent or json is empty or unreadable.
     */
    public String getValueFromJson(String key) {
        if (Utils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.has(key) ? jsonObject.getString(key) : null;
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public void setValueInJson(String key, String value) {
        try {
            JSONObject jsonObject = Utils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            jsonObject.put(key, value);
            json = jsonObject.toString();
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    public void clearJson() {
        json = null;
    }

    private int getIntFromJson(String key) {
        try {
            return Integer.parseInt(getValueFromJson(key));
        } catch (Exception e) {
            return 0;
        }
    }
}
