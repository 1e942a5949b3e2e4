package com.ixriza.sdk.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.component.http.IxriZaHttp;

/**
 * The device's network status (NetworkStatusChangeListener.NETWORK_STATUS_*), and one listener
 * that hears when it changes. While a listener is registered a CONNECTIVITY_ACTION receiver
 * watches the connection; it tells the listener only when the status differs from the last one.
 * The context is the one IxriZaHttp.init was given at application start.
 */
public class NetworkManager {

    private static volatile NetworkManager instance;

    private NetworkStatusChangeListener listener;
    private BroadcastReceiver receiver;
    private int lastStatus;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public int getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatusChangeListener.NETWORK_STATUS_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkStatusChangeListener.NETWORK_STATUS_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkStatusChangeListener.NETWORK_STATUS_MOBILE;
            default:
                return NetworkStatusChangeListener.NETWORK_STATUS_OTHER;
        }
    }

    /**
     * Replaces any listener registered before; there is only one.
     */
    public synchronized void registerNetworkStatusChangeListener(NetworkStatusChangeListener listener) {
        this.listener = listener;
        if (receiver != null) {
            return;
        }
        lastStatus = getNetworkStatus();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged();
            }
        };
        getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Drops the listener and stops watching the connection.
     */
    public synchronized void unRegisterNetworkStatusChangeListener() {
        listener = null;
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void onConnectivityChanged() {
        NetworkStatusChangeListener current;
        int status = getNetworkStatus();
        synchronized (this) {
            // The receiver also gets the sticky broadcast of the state it started with.
            if (receiver == null || status == lastStatus) {
                return;
            }
            lastStatus = status;
            current = listener;
        }
        if (current != null) {
            current.onNetworkStatusChanged(status);
        }
    }

    private Context getContext() {
        return IxriZaHttp.getContext().getApplicationContext();
    }
}
