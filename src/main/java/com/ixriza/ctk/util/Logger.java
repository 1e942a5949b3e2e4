package com.ixriza.ctk.util;

import android.util.Log;

import com.ixriza.ctk.CTKLibrary;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The library's log. Debug and info lines are written only in debug mode (CTKLibrary.setDebug);
 * errors always.
 */
public class Logger {

    public static final String PREFIX = "OneMTCTK_";
    public static final String TAG_PREFIX = PREFIX;
    public static final String TAG = PREFIX;

    private static final String DEFAULT_TAG = "OneMTCTK";

    private Logger() {
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (CTKLibrary.getInstance().isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (CTKLibrary.getInstance().isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String stackTraceOf(Throwable throwable) {
        return stackTraceToString(throwable);
    }
}
