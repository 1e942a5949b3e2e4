package com.ixriza.ctk.network;

/**
 * Told by NetworkMonitor when the network comes up or goes away.
 */
public interface NetworkCallback {

    void onConnected(NetworkType type);

    void onDisconnected();
}
