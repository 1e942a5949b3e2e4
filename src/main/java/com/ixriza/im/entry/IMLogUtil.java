package com.ixriza.im.entry;

import android.util.Log;

/**
 * Log output of the chat SDK, written only while {@link #DEBUG} is on.
 */
public class IMLogUtil {
    private static final String TAG = "OneMTIM";

    public static boolean DEBUG = false;

    public static void xlogD(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
