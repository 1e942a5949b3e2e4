package com.ixriza.sdk.config;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 所有模块服务接口必须继承此类
 */
public interface IModuleService extends IProvider {
    /**
     * 模块服务初始化接口
     */
    void initModule(Activity activity, SDKConfig sdkConfig);
}
