package com.ixriza.im.client.remote;

public interface OnReceiveSetUserSwitchListener {
    void onReceiveSetUserSwitch(long userSwitch);
}
