package com.ixriza.sdk.component.logger.util;

import android.util.Log;

public class Utils {

    private static final String TAG = "IxriZaLogger";

    /**
     * True for null and for text made only of whitespace.
     */
    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }
}
