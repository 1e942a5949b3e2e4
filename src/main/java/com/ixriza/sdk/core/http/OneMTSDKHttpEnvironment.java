package com.ixriza.sdk.core.http;

/**
 * The server environment the SDK talks to; SdkHttpUrlManager picks its hosts by it.
 */
public enum OneMTSDKHttpEnvironment {
    DEV,
    DEBUG,
    BETA,
    RELEASE
}
