package com.ixriza.im.client.remote;

/**
 * Status codes: 1 connected, -1 unconnected, -2 logout, -4 server down, -5 token incorrect,
 * -6 secret key mismatch, -7 kicked.
 */
public interface OnConnectionStatusChangeListener {
    void onConnectionStatusChange(int status);
}
