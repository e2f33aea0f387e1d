package com.elnora.ydh.agents.utils.simple;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's preferences. The Long and Boolean getters answer the given default,
 * which may be null, when the key was never written; objects are stored as JSON.
 */
public class SharedPrefUtils {

    private static final String PREFS_NAME = "app_config";

    private final SharedPreferences prefs;

    private SharedPrefUtils(Context context) {
        // The application context is kept so a short-lived Activity passed in is not held by the
        // wrapper.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the application's preferences, so no context is held between calls.
     */
    public static SharedPrefUtils getInstance(Context context) {
        return new SharedPrefUtils(context);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory value at once, so a later get sees it even before the disk
        // write finishes.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public Long getLong(String key) {
        return getLong(key, null);
    }

    public Long getLong(String key, Long defValue) {
        // The stored long is read only after contains(), because SharedPreferences takes a
        // primitive default and a null defValue cannot be passed to it. The 0L is never returned.
        return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : defValue;
    }

    /**
     * A null value removes the key, so getLong answers its default again.
     */
    public void putLong(String key, Long value) {
        if (value == null) {
            remove(key);
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public Boolean getBoolean(String key, Boolean defValue) {
        // Same as getLong: a key never written answers defValue (possibly null), not false.
        return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is missing or its JSON does not parse into the class.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        return JsonUtils.object(getString(key), classOfT);
    }

    public void putObject(String key, Object object) {
        putString(key, JsonUtils.toJson(object));
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
