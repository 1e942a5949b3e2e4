/*
 * Thin wrapper over one named SharedPreferences file that exposes typed getters and setters. Each
 * put, remove or clear opens its own editor and calls apply(). The in-memory values therefore
 * change at once, while the disk write happens in the background.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPCacheUtil {
    private SharedPreferences mSharePreferences;

    public SPCacheUtil(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public SPCacheUtil(Context context, String name, int mode) {
        // The file is opened once here and reused by every method, so one instance always reads
        // and writes the same preferences.
        mSharePreferences = context.getSharedPreferences(name, mode);
    }

    public void putString(String key, String value) {
        // Passing a null value acts as removing the key, which is standard Editor behaviour. A
        // later getString(key) then returns "" instead of null.
        mSharePreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mSharePreferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public void putInt(String key, int value) {
        mSharePreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return mSharePreferences.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key reads as -1 here, the same as getLong and getFloat. A stored -1 cannot be
        // told apart from an absent key without contains().
        return getInt(key, -1);
    }

    public void putLong(String key, long value) {
        mSharePreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mSharePreferences.getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public void putFloat(String key, float value) {
        mSharePreferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return mSharePreferences.getFloat(key, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, -1f);
    }

    public void putBoolean(String key, boolean value) {
        mSharePreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharePreferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void remove(String key) {
        mSharePreferences.edit().remove(key).apply();
    }

    public void clear() {
        mSharePreferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return mSharePreferences.contains(key);
    }

    /**
     * Exposes the underlying preferences so several values can be written through one editor,
     * instead of one apply per call.
     */
    public SharedPreferences getSharePreferences() {
        return mSharePreferences;
    }

}
