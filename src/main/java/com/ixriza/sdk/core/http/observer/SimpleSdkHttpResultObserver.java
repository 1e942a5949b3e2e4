package com.ixriza.sdk.core.http.observer;

/**
 * For requests whose answer needs no handling (reports and the like); override what you need.
 */
public class SimpleSdkHttpResultObserver extends SdkHttpResultObserver {

    public SimpleSdkHttpResultObserver(boolean showToast) {
        super(showToast);
    }

    @Override
    public void onSuccess(String data) {

    }
}
