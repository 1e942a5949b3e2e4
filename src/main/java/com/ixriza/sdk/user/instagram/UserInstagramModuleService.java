/*
 * Module entry point found through its ARouter path; initModule adds the Instagram singleton to
 * UserInstanceManager, while init does nothing.
 */
package com.ixriza.sdk.user.instagram;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

@Route(path = "/sdk_account_instagram/init")
public class UserInstagramModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Registers the singleton, so later getInstance calls return the same object the manager
        // holds.
        UserInstanceManager.getInstance().registerUserInstance(InstagramManager.getInstance());
    }
}
