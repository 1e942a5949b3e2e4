/*
 * Resolves the avatar API service through IxriZaHttp, using the base URL that SdkHttpUrlManager
 * returns for the "avatar" key.
 */
package com.ixriza.sdk.portrait.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class AvatarApiProvider {

    public static AvatarApiService getAvatarApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("avatar"), AvatarApiService.class);
    }

}
