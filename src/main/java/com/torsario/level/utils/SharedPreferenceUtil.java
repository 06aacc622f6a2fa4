/*
 * Wraps the private SharedPreferences file "config" in a lazily created single instance with typed
 * setters and getters. Each setter opens its own editor and calls apply(), which updates the
 * in-memory values at once and writes to disk in the background. Getters without a default return
 * "", false, 0, 0f or 0L for a missing key.
 */
package com.torsario.level.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final String SHARED_PATH = "config";
    private SharedPreferences sharedPreferences;
    private static SharedPreferenceUtil helper;

    private SharedPreferenceUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static SharedPreferenceUtil getInstance(Context context) {
        if (helper == null) {
            helper = new SharedPreferenceUtil(context);
        }
        return helper;
    }

    public void setValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The overload is chosen by static type: setValue(key, 5) stores an int, setValue(key, 5L) a
     * long and setValue(key, 5f) a float. Each value must be read back with the matching getter.
     */
    public void setValue(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setValue(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setValue(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void setValue(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, as
     * SharedPreferences does. For example, a value saved with setValue(key, 5) must be read with
     * getInt.
     */
    public String getString(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Returns a boxed Float; assigning the result to a float unboxes it.
     */
    public Float getFloat(String key, float value) {
        return sharedPreferences.getFloat(key, value);
    }

    public Float getFloat(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public Long getLong(String key, long value) {
        return sharedPreferences.getLong(key, value);
    }

    public Long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Removing a key that is not present has no effect.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
