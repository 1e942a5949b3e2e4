package com.ixriza.sdk.social.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixriza.sdk.component.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts a page asks for with getDevice.
 */
public class DeviceInfoCollector {

    public JSONObject collect(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        json.put("platform", DeviceUtil.getOS());
        json.put("osVersion", DeviceUtil.getOSVersion());
        json.put("apiLevel", Build.VERSION.SDK_INT);
        json.put("brand", Build.BRAND);
        json.put("model", DeviceUtil.getDeviceModel());
        json.put("deviceLang", DeviceUtil.getDeviceLanguage());
        json.put("screenWidth", metrics.widthPixels);
        json.put("screenHeight", metrics.heightPixels);
        json.put("density", metrics.density);
        return json;
    }
}
