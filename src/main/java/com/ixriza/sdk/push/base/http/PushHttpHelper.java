/*
 * Provides network access for the push service. getPushApiService creates an API client on the
 * base URL configured under "push". createRequestBody gathers device, app and SDK details, plus
 * the user id and device token, into one map for SdkRequestBodyFactory. It is annotated for worker
 * threads because it queries identifiers and device state.
 */
package com.ixriza.sdk.push.base.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class PushHttpHelper {

    public static PushApiService getPushApiService() {
        String url = SdkHttpUrlManager.getBaseUrl("push");
        return IxriZaHttp.getApiService(url, PushApiService.class);
    }

    @WorkerThread
    public static RequestBody createRequestBody(String userId, String deviceToken) {
        Context context = IxriZaCore.getApplicationContext();
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext())
                .getDeviceId());
        String adId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext())
                .getAdId();
        // A missing ad id is sent as an empty string rather than null; otherwise it is
        // upper-cased, so "ab-12" is sent as "AB-12".
        adId = TextUtils.isEmpty(adId) ? "" : adId.toUpperCase();
        queryMap.put("adDeviceId", adId);
        queryMap.put("network", NetworkUtil.getNetworkType(context));
        queryMap.put("channel", IxriZaCore.getGameChannel());
        queryMap.put("mac", DeviceUtil.getMacAddress(context));
        queryMap.put("imei", DeviceUtil.getImei(context));
        // Screen sizes are sent as strings, while isJailbreak, isAllowLocation and isTurnOn stay
        // booleans in the map.
        queryMap.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(context)));
        queryMap.put("screenHeight", String.valueOf(DeviceUtil.getScreenHeight(context)));
        queryMap.put("deviceModel", DeviceUtil.getDeviceModel());
        queryMap.put("bundleId", AppUtil.getPackageName(context));
        queryMap.put("isJailbreak", DeviceUtil.isJailbreak());
        queryMap.put("carrier", NetworkUtil.getCarrier(context));
        queryMap.put("carrierName", NetworkUtil.getCarrierName(context));
        queryMap.put("sn", DeviceUtil.getSerialNumber(context));
        queryMap.put("timezone", DateTimeUtil.getTimeZone());
        // These two flags are fixed constants, not read from device settings.
        queryMap.put("isAllowLocation", false);
        queryMap.put("isTurnOn", true);
        queryMap.put("lang", DeviceUtil.getDeviceLanguage());
        queryMap.put("clientVersion", AppUtil.getAppVersion(context));
        queryMap.put("sdkVersion", IxriZaCore.getSdkVersion());
        queryMap.put("osVersion", DeviceUtil.getOSVersion());
        // userId and deviceToken are put in unchanged; a HashMap accepts null values, so a null id
        // or token is passed on as null.
        queryMap.put("userid", userId);
        queryMap.put("devicetoken", deviceToken);
        return SdkRequestBodyFactory.createRequestBody(queryMap);
    }
}
