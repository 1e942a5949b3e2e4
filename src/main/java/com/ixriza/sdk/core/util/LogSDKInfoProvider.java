/*
 * Supplies identity values to the logging component by forwarding each SDKInfoProvider call to
 * IxriZaCore's static getters or to the IxriZaIdentifier instance. Nothing is cached here, so
 * every call reads the current value.
 */
package com.ixriza.sdk.core.util;

import com.ixriza.sdk.component.logger.SDKInfoProvider;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

/**
 * LogSDKInfoProvider (用于SDK日志模块获取相关信息)
 */

public class LogSDKInfoProvider implements SDKInfoProvider {

    @Override
    public String appId() {
        return IxriZaCore.getGameAppId();
    }

    @Override
    public String getAppKey() {
        return IxriZaCore.getGameAppKey();
    }

    @Override
    public String adId() {
        // The identifier instance is fetched with the core's application context on each call.
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAdIdSync();
    }

    @Override
    public String ltDeviceId() {
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync();
    }

    @Override
    public String appInfoChannel() {
        return IxriZaCore.getGameChannel();
    }

    @Override
    public String appLang() {
        return IxriZaCore.getGameLanguageStr();
    }

    @Override
    public String sdkVersion() {
        return IxriZaCore.getSdkVersion();
    }
}
