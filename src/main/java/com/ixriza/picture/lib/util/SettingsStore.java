package com.ixriza.picture.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * The selector's settings (the app's preferences file "picture_selector_settings").
 */
public final class SettingsStore {

    private static final String NAME = "picture_selector_settings";

    private static volatile SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(IxriZaCore.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
