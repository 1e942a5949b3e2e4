package com.ixriza.picture.lib.i0;

import com.ixriza.picture.lib.util.SettingsStore;

/**
 * Reads SettingsStore under short names.
 */
public final class l {

    private static final l INSTANCE = new l();

    private l() {
    }

    public static l e() {
        return INSTANCE;
    }

    public int a(String key, int defaultValue) {
        return SettingsStore.getInstance().getInt(key, defaultValue);
    }

    public boolean a(String key, boolean defaultValue) {
        return SettingsStore.getInstance().getBoolean(key, defaultValue);
    }
}
