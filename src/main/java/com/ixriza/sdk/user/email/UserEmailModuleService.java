/*
 * Routed module entry whose initModule registers the shared EmailManager instance with
 * UserInstanceManager, creating it on first use; the context-only init does nothing.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

@Route(path = "/omt_sdk_account_email/init")
public class UserEmailModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        UserInstanceManager.getInstance().registerUserInstance(EmailManager.getInstance());
    }
}
