package com.ixriza.sdk.user.instagram.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * The Instagram API service is looked up on every call against the userCenter base URL.
 */
public class InstagramApiFactory {

    public static UserInstagramApiService getApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"), UserInstagramApiService.class);
    }
}
