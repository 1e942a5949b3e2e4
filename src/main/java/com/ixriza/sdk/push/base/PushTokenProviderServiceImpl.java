/*
 * Exposes the push token through ARouter under PUSH_TOKEN. Each call reads the token from the
 * PushManager singleton. init does nothing.
 */
package com.ixriza.sdk.push.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.PushTokenProviderService;

@Route(path = PushTokenProviderService.PUSH_TOKEN)
public class PushTokenProviderServiceImpl implements PushTokenProviderService {
    @Override
    public String getPushToken() {
        return PushManager.getInstance().getPushToken();
    }

    @Override
    public void init(Context context) {

    }

}
