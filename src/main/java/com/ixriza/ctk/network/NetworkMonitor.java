package com.ixriza.ctk.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity changes with one receiver and tells the callbacks. The receiver is
 * registered at most once; Android delivers the current state at registration.
 */
public class NetworkMonitor {

    private static final List<NetworkCallback> callbacks = new CopyOnWriteArrayList<>();

    private static BroadcastReceiver receiver;

    private NetworkMonitor() {
    }

    public static synchronized void registerReceiver(Application application) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = activeNetwork(context);
                for (NetworkCallback callback : callbacks) {
                    if (info != null && info.isConnected()) {
                        callback.onConnected(typeOf(info));
                    } else {
                        callback.onDisconnected();
                    }
                }
            }
        };
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterReceiver(Application application) {
        if (receiver == null) {
            return;
        }
        BroadcastReceiver registered = receiver;
        receiver = null;
        application.unregisterReceiver(registered);
    }

    public static void addCallback(NetworkCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(NetworkCallback callback) {
        callbacks.remove(callback);
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static NetworkType typeOf(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }
}
