/*
 * Collects configuration-error key strings for Facebook, Google, WeChat, Huawei and QQ as shared
 * public constants.
 */
package com.ixriza.sdk.user;

public class ConfigErrorKeys {

    public static final String FACEBOOK_CONFIG_ERROR = "FacebookConfigError";
    public static final String GOOGLE_CONFIG_ERROR = "GoogleConfigError";
    public static final String WECHAT_CONFIG_ERROR = "WechatConfigError";
    public static final String HUAWEI_CONFIG_ERROR = "HuaweiConfigError";
    public static final String QQ_CONFIG_ERROR = "QQConfigError";

}
