/*
 * Exposes the push token through PushProviderService at an ARouter route; init does nothing and
 * getPushToken reads from the PushManager singleton.
 */
package com.ixriza.sdk.push.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.service.provider.PushProviderService;

@Route(path = "/omt_sdk_push_base/action")
public class PushProviderServiceImpl implements PushProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public String getPushToken() {
        return PushManager.getInstance().getPushToken();
    }
}
