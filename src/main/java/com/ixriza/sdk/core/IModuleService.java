package com.ixriza.sdk.core;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * Every module's init service implements this and is routed at its "/omt_sdk_.../init" path;
 * OneMTSDK.init looks each one up through ARouter and hands it the parsed config.
 */
public interface IModuleService extends IProvider {
    /**
     * Sets the module up with its part of the config.
     */
    void initModule(Activity activity, SDKConfig sdkConfig);
}
