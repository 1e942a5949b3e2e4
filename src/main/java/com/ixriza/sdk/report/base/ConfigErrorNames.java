/*
 * Holds fixed names for configuration-error events, one public string constant per third-party
 * reporting channel.
 */
package com.ixriza.sdk.report.base;

public class ConfigErrorNames {
    public static final String facebookConfigError = "FacebookConfigError";
    public static final String toutiaoConfigError = "ToutiaoConfigError";
    public static final String adjustConfigError = "AdjustConfigError";
    public static final String googleConfigError = "GoogleConfigError";
    public static final String ctkConfigError = "CtkConfigError";
}
