/*
 * Wraps one named SharedPreferences file. Getters return a fixed default when the key is absent.
 * Every method ending in 2 writes with commit, which blocks the calling thread until the data
 * reaches disk.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {

    private SharedPreferences prefs;

    /**
     * Defaults to MODE_PRIVATE.
     */
    PrefsHelper(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    PrefsHelper(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    String getString(String key) {
        // An absent key yields "" rather than null, which is why callers test the result with
        // TextUtils.isEmpty.
        return getString(key, "");
    }

    String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    void putString2(String key, String value) {
        // The boolean result of commit is dropped, so a failed write is not reported to the
        // caller.
        prefs.edit().putString(key, value).commit();
    }

    int getInt(String key) {
        // The int, long and float getters default to -1, which cannot be told apart from a stored
        // -1; use contains to tell the two apart.
        return getInt(key, -1);
    }

    int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    long getLong(String key) {
        return getLong(key, -1L);
    }

    long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    float getFloat(String key) {
        return getFloat(key, -1f);
    }

    float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    void remove2(String key) {
        prefs.edit().remove(key).commit();
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    void clear2() {
        prefs.edit().clear().commit();
    }

    /**
     * Exposes the underlying preferences for operations this wrapper does not cover.
     */
    SharedPreferences getPreferences() {
        return prefs;
    }
}
