package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetWorkUtil {

    /**
     * True for the failures of an unreachable network: no DNS, no route or connection, or a
     * timeout.
     */
    public static boolean isNetworkException(Throwable e) {
        return e instanceof UnknownHostException
                || e instanceof SocketException
                || e instanceof SocketTimeoutException;
    }

    public static boolean isConnected() {
        return isConnected(IxriZaCore.getApplicationContext());
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
