/*
 * Module entry located through its ARouter route path. initModule passes the activity's
 * application context to the 2.0 login-data check, and init(Context) does nothing.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.util.Version2SdkUserSpUpdateHelper;

@Route(path = "/omt_sdk_account_base/init")
public class UserBaseModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        // 检查并更新2.0sdk的用户登录信息
        Version2SdkUserSpUpdateHelper.check(activity.getApplicationContext());
    }

    @Override
    public void init(Context context) {

    }
}
