package com.ixriza.sdk.media.callback;

/**
 * Error side of every media request; the code is one of MediaConstants' error codes.
 */
public interface BaseCallback {

    void onError(int code);
}
