/*
 * Builds JSON request bodies in a signed envelope. Common fields (platform, app id, timestamp,
 * package name, language, device id) go in first, then caller fields, then the URL-encoded
 * business JSON under "reqdata", then an MD5 "sign" over all of it. createRequestBody(Map) adds
 * session and device fields before delegating. createRequestBodyOriginal sends a map as plain JSON
 * with no envelope or signature.
 */
package com.ixriza.sdk.core.http;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkRequestBodyFactory {

    /**
     * 创建基础 Http RequestBody，不需要传递会话有关的字段。
     */
    public static RequestBody createBaseRequestBody(Map<String, Object> bizParam, String encodedParams) {
        Map<String, Object> fullMap = new HashMap<>();
        fullMap.put("platform", "android");
        fullMap.put("version", "1.0");
        fullMap.put("appid", IxriZaCore.getGameAppId());
        fullMap.put("timestamp", String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        fullMap.put("packagename", AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        fullMap.put("lang", IxriZaCore.getGameLanguageStr());
        fullMap.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());

        // Caller fields are added after the common ones, so a caller key such as "timestamp"
        // replaces the common value.
        if (bizParam != null && !bizParam.isEmpty()) {
            fullMap.putAll(bizParam);
        }

        // Set after putAll, so a caller-supplied "reqdata" is always replaced.
        fullMap.put("reqdata", encodedParams);

        // securemode is added before signing so the signature covers it; sign is computed over
        // every field except itself and then added.
        fullMap.put("securemode", "MD5");
        fullMap.put("sign", SdkHttpUtil.sign(fullMap));

        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(fullMap));
    }

    /**
     * 创建 Http RequestBody，SDK 通用，适用需要会话有关字段的接口。
     * @param bizParam 可以为 null
     */
    //在子线程调用
    @WorkerThread
    public static RequestBody createRequestBody(Map<String, Object> bizParam) {
        Map<String, Object> map = new HashMap<>();
        map.put("clientversion", IxriZaCore.getSdkVersion());
        map.put("sessionid", AccountProvider.getSessionId());
        map.put("originalid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        map.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        map.put("gameversion", IxriZaCore.getAppVersion());

        return createRequestBody(map, bizParam);
    }

    public static RequestBody createRequestBodyOriginal(Map<String, Object> bizParam) {
        // A null bizParam becomes the body text "null" through Gson.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SdkHttpUtil.mapToJsonStr(bizParam));
    }

    public static RequestBody createRequestBody(Map<String, Object> map, Map<String, Object> bizParam) {
        // A null bizParam is sent as an encoded empty object: "{}" URL-encodes to "%7B%7D".
        String reqData = bizParam == null ? SdkHttpUtil.encode(new HashMap<String, Object>()) : SdkHttpUtil.encode(bizParam);
        return createBaseRequestBody(map, reqData);
    }


}
