/*
 * Static helpers over the app's default SharedPreferences, reached through the context held by
 * Utils. Each call fetches the preferences again. put picks the typed setter from the value's
 * runtime class, and both put and remove choose between commit and apply.
 */
package com.soltevan.pspmonitor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;

public class SPUtils {

    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.getContext());
    }
    
    /**
     * Each call returns a fresh editor, so changes must be applied or committed on that same
     * editor.
     */
    public static SharedPreferences.Editor editor(){
    	return getSharedPreferences().edit();
    }

    public static void put(String key, Object object) {
        put(key, object, false);
    }
    
    public static void put(String key, Object object, boolean isCommit) {
        SharedPreferences.Editor editor = editor();
        // Dispatch is by simple class name: a null object throws at getClass. Any other type, such
        // as Double, writes nothing, but the empty editor is still applied or committed.
        switch (object.getClass().getSimpleName()) {
            case "String":
                editor.putString(key, (String) object);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) object);
                break;
            case "Integer":
                editor.putInt(key, (Integer) object);
                break;
            case "Long":
                editor.putLong(key, (Long) object);
                break;
            case "Float":
                editor.putFloat(key, (Float) object);
                break;
            default:
                break;
        }
        // commit writes to disk before returning and its boolean result is ignored. apply updates
        // memory at once and persists in the background.
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static String getString(@NonNull String key) {
        // A missing key gives "".
        return getString(key, "");
    }

    public static String getString(@NonNull String key, String defString) {
        return getSharedPreferences().getString(key, defString);
    }

    public static boolean getBoolean(@NonNull String key) {
        // A missing key gives false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(@NonNull String key, boolean defBoolean) {
        return getSharedPreferences().getBoolean(key, defBoolean);
    }

    public static long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public static void remove(String key) {
        remove(key, false);
    }

    public static void remove(String key, boolean isCommit) {
        if (isCommit) {
            editor().remove(key).commit();
        } else {
            editor().remove(key).apply();
        }
    }
}
