package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * SDK logcat output, filtered by one process-wide level (android.util.Log priorities, see
 * IxriZaLogLevel). The one-argument methods log under the tag "IxriZaSDK". A null message is
 * printed as "null" rather than making Log throw.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "IxriZaSDK";

    /**
     * Until setLogLevel is called every message is printed.
     */
    private static volatile int logLevel = Log.VERBOSE;

    public static void setLogLevel(@IxriZaLogLevel int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
