package com.ixriza.ctk.network;

import android.content.Context;

import com.ixriza.ctk.util.ApplicationHelper;

import java.io.IOException;

/**
 * Network facts for failure reasons and for the report timer.
 */
public class ErrorFormatter {

    private ErrorFormatter() {
    }

    /**
     * Text to append to a failure reason: the cause of a wrapped error and, for a network error,
     * whether the device was online. For example ",cause=java.net.ConnectException: ..., network=off".
     */
    public static String format(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        Throwable cause = throwable == null ? null : throwable.getCause();
        if (cause != null && cause != throwable) {
            text.append(",cause=").append(cause);
        }
        if (throwable instanceof IOException || cause instanceof IOException) {
            Context context = ApplicationHelper.getApplication();
            if (context != null) {
                text.append(",network=").append(isNetworkAvailable(context) ? "on" : "off");
            }
        }
        return text.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        android.net.NetworkInfo info = NetworkMonitor.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
