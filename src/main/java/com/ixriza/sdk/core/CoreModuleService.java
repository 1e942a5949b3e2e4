package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.provider.RouterPathConstants;

/**
 * The core module, which OneMTSDK.init always starts first: it keeps the game's activity, points the
 * SDK's hosts at the config's urlHosts and asks the server for the server config.
 */
@Route(path = RouterPathConstants.ModulesInit.CORE)
public class CoreModuleService implements IModuleService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        IxriZaCore.setGameActivity(activity);
        // The hosts come first: the server-config request already goes to the sdkCommon host.
        SdkHttpUrlManager.init(sdkConfig.urlHosts);
        ServerConfigManager.getInstance().requestServerConfig();
    }
}
