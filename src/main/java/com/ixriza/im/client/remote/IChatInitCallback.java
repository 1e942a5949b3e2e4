package com.ixriza.im.client.remote;

/**
 * Told once ChatManager.init has its threads and store ready.
 */
public interface IChatInitCallback {
    void onComplete();
}
