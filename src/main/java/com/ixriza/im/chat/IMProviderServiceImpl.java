/*
 * Registers with ARouter under its route path as the IMProviderService implementation. Only push
 * acts, handing the extra string to the SDK entry class's push; the init, open and close methods
 * have empty bodies.
 */
package com.ixriza.im.chat;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.callback.im.IMCallback;
import com.ixriza.sdk.service.provider.IMProviderService;

@Route(path = "/omt_sdk_im/action")
public class IMProviderServiceImpl implements IMProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(IMCallback callback) {

    }

    @Override
    public void openAllConversations() {

    }

    @Override
    public void openSingleConversation(String userName, IMCallback callback) {

    }

    @Override
    public void push(String extra) {
        OneMTIMSDK.push(extra);
    }

    @Override
    public void close() {

    }
}
