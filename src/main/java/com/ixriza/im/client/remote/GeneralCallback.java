package com.ixriza.im.client.remote;

public interface GeneralCallback {
    void onSuccess();

    void onFail(int errorCode);
}
