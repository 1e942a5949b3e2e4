/*
 * Contract for a push provider: cached token, listener-driven refresh, and an availability check.
 */
package com.ixriza.sdk.push.base;

public interface IPushInstance {

    interface OnTokenRefreshedListener {
        void onTokenRefreshed(String token);
    }

    String getToken();

    void refreshToken(String token, OnTokenRefreshedListener listener);

    boolean isAvailable();
}
