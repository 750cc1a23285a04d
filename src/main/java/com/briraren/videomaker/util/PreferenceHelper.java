/*
 * Reads and writes booleans and strings in the private preference file named videomaker.
 * getInstance builds a new helper on each call, but all helpers share that one file, so a value
 * put through one helper can be read through any other.
 */
package com.briraren.videomaker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class PreferenceHelper {

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("videomaker", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
