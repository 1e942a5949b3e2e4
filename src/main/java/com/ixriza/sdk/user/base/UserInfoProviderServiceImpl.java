/*
 * Exposes the session ID and user ID through UserInfoProviderService by delegating each getter to
 * the AccountManager singleton. It is registered under an ARouter path so it can be looked up by
 * that path.
 */
package com.ixriza.sdk.user.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.UserInfoProviderService;

@Route(path = "/user/info")
public class UserInfoProviderServiceImpl implements UserInfoProviderService {
    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @Override
    public void init(Context context) {

    }
}
