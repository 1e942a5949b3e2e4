package com.ixriza.sdk.portrait.callback;

/**
 * Outcome of reporting an avatar; the error code is one of MediaConstants'.
 */
public interface OnReportAvatarCallback {

    void onSuccess();

    void onError(int code);
}
