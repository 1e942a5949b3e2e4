/*
 * Builds requests for the user center. createRequestBodyWithSessionId puts the SDK version,
 * session id, device identifiers and game version into one map and passes it, with the caller's
 * parameters, to SdkRequestBodyFactory. The two getters create API services bound to the same
 * "userCenter" base URL.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdApiService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class UserBaseApiServiceFactory {
    /**
     * 创建本模块的通用请求RequestBodyparameter
     */
    public static RequestBody createRequestBodyWithSessionId(Map<String, Object> parameters, String sessionId) {
        // A new map is made on each call, so the caller's parameters map is not written to here;
        // how its keys combine with these common keys is left to SdkRequestBodyFactory.
        Map<String, Object> map = new HashMap<>();
        map.put("clientversion", IxriZaCore.getSdkVersion());
        map.put("sessionid", sessionId);
        map.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        map.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        map.put("gameversion", IxriZaCore.getAppVersion());
        return SdkRequestBodyFactory.createRequestBody(map, parameters);
    }

    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"),
                UserBaseApiService.class);
    }

    public static SecurityPwdApiService getSecurityPwdApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"),
                SecurityPwdApiService.class);
    }

}
