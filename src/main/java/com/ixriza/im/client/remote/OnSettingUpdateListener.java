package com.ixriza.im.client.remote;

public interface OnSettingUpdateListener {
    void onSettingUpdate();
}
