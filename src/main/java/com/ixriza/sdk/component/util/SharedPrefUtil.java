package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;

/**
 * Wraps one SharedPreferences file. Every write uses apply(), so it is queued and returns before
 * the value reaches disk.
 */
public class SharedPrefUtil {
    private SharedPreferences mSharedPreferences;

    /**
     * Uses MODE_PRIVATE.
     */
    public SharedPrefUtil(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public SharedPrefUtil(Context context, String name, int mode) {
        mSharedPreferences = context.getSharedPreferences(name, mode);
    }

    /**
     * Whether the preferences file of that name is on disk (shared_prefs/&lt;name&gt;.xml in the
     * app's data folder). Opening a SharedPrefUtil does not create the file; the first write does.
     */
    public static boolean isSharedPreferencesFileExist(Context context, String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(prefsDir, name + ".xml").exists();
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * A missing key reads as "".
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    /**
     * Every entry of the file, with values of their stored types.
     */
    public Map<String, ?> getAll() {
        return mSharedPreferences.getAll();
    }
}
