/*
 * Module entry reached through the ARouter path. Setup happens in initModule, which prepares the
 * Facebook callback manager and registers FacebookManager with UserInstanceManager.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

@Route(path = "/omt_sdk_account_facebook/init")
public class UserFacebookModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // If creation fails here, the first login creates the callback manager instead.
        FacebookApi.getInstance().initCallbackManager();
        UserInstanceManager.getInstance().registerUserInstance(FacebookManager.getInstance());
    }
}
