package com.draletix;

import android.content.Context;

import com.draletix.android.Application;
import com.google.gson.Gson;
import com.greendao.database.DBSession;
import com.greendao.database.DBUserDefaults;
import com.greendao.database.IUserDefaults;

import java.lang.reflect.Type;

import timber.log.Timber;

/**
 * Static key/value store kept in the app's database. Objects are stored as Gson JSON text.
 * init() must run first; it opens the database with Application's context.
 */
public class UserDefaults {

    private static final Gson gson = new Gson();
    private static IUserDefaults userDefaults;

    /**
     * A later call opens the store again with the current context.
     */
    public static void init() {
        Context context = Application.INSTANCE.getApplicationContext();
        userDefaults = new DBUserDefaults(new DBSession(context));
    }

    /**
     * Null when the key was never stored.
     */
    public static String getString(String key) {
        return userDefaults.get(key);
    }

    /**
     * False when the key was never stored.
     */
    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(userDefaults.get(key));
    }

    public static boolean put(String key, String value) {
        return userDefaults.put(key, value);
    }

    public static boolean putBoolean(String key, boolean value) {
        return userDefaults.put(key, String.valueOf(value));
    }

    public static boolean remove(String key) {
        return userDefaults.remove(key);
    }

    public static boolean setObjectValue(String key, Object object, Type type) {
        try {
            return userDefaults.put(key, gson.toJson(object, type));
        } catch (Throwable t) {
            Timber.w(t);
            return false;
        }
    }

    /**
     * Null when the key is absent or its text does not parse as the given type.
     */
    public static <T> T getObjectValueForType(String key, Type type) {
        String json = userDefaults.get(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Throwable t) {
            Timber.w(t);
            return null;
        }
    }
}
