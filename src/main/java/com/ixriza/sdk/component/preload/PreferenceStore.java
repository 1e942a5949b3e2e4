package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of one preloaded page, kept in the SharedPreferences file of the given name.
 */
class PreferenceStore {

    private SharedPreferences preferences;

    PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored.
     */
    String get(String key) {
        return preferences.getString(key, null);
    }

    void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
