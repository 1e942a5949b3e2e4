package com.ixriza.sdk.component.logger;

/**
 * Supplies the app and device facts that go into every log entry.
 */
public interface SDKInfoProvider {

    String appId();

    String getAppKey();

    String adId();

    String ltDeviceId();

    String appInfoChannel();

    String appLang();

    String sdkVersion();
}
