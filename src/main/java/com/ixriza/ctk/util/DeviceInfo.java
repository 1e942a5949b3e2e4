package com.ixriza.ctk.util;

import android.content.Context;

/**
 * Device and app facts the library sends.
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
