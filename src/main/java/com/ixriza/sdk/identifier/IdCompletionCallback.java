package com.ixriza.sdk.identifier;

/**
 * Called once the device ids (sdid, device id, advertising id) have been looked up.
 */
public interface IdCompletionCallback {

    void onComplete();
}
