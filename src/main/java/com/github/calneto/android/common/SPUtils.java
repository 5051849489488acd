/*
 * Reads and writes strings in the app's default preferences, the same store LocalizationUtils
 * keeps its language key in.
 */
package com.github.calneto.android.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default preferences; ContextUtils.init must have run.
 */
public class SPUtils {

    private final SharedPreferences preferences;

    private SPUtils() {
        preferences = PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext());
    }

    public static SPUtils newInstance() {
        return new SPUtils();
    }

    public String getString(String key) {
        // Null when the key was never saved.
        return preferences.getString(key, null);
    }

    public void save(String key, String value) {
        // commit writes to disk before it returns, so the value is stored once the call ends, at
        // the cost of blocking the caller.
        preferences.edit().putString(key, value).commit();
    }
}
