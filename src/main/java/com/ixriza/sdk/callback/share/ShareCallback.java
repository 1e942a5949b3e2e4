package com.ixriza.sdk.callback.share;

/**
 * The result of one share. The share module reports a failure without details through
 * {@link #onShareFailed()}, which passes -1 and no message on.
 */
public interface ShareCallback {

    void onShareSuccess();

    void onShareFailed(int errorCode, String msg);

    void onShareCancel();

    default void onShareFailed() {
        onShareFailed(-1, null);
    }
}
