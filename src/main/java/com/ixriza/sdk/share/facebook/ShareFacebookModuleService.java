/*
 * Registers the Facebook share provider with the ShareManager singleton when the module is
 * initialised; the ARouter route path lets this service be looked up by that string.
 */
package com.ixriza.sdk.share.facebook;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.config.IModuleService;
import com.ixriza.sdk.config.SDKConfig;
import com.ixriza.sdk.share.base.ShareManager;

@Route(path = "/sdk_share_facebook/init")
public class ShareFacebookModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Nothing is registered in init(Context). The provider is added only here, once an
        // Activity and SDKConfig are passed in.
        ShareManager.getInstance().addShareInterface(FacebookShareProvider.create());
    }

}
