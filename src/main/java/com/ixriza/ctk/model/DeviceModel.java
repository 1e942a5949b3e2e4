package com.ixriza.ctk.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.report.LocationTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The "whom" block of every event: the app and player values set on CTKLibrary, the device, and
 * the last location fix. Device values are read once in init; the rest at each call.
 */
public class DeviceModel {

    private Context context;
    private String screen = "";

    private DeviceModel() {
    }

    private static class InstanceHolder {
        private static final DeviceModel instance = new DeviceModel();
    }

    public static DeviceModel getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * A new map on each call: callers add their own keys to it.
     */
    public Map<String, Object> getDeviceModelMap() {
        CTKLibrary library = CTKLibrary.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", library.getAppId());
        map.put("bundleid", library.getPackageName());
        map.put("channel", library.getChannel());
        map.put("app_version", library.getAppVersion());
        map.put("game_version", library.getGameVersion());
        map.put("sdk_version", library.getSdkVersion());
        map.put("game_lang", library.getGameLang());
        map.put("userid", library.getUserId());
        map.put("ltid", library.getLtid());
        map.put("kingdom_id", library.getKingdomId());
        map.put("alliance_id", library.getAllianceId());
        map.put("gl_render", library.getGlRender());
        map.put("gl_vendor", library.getGlVendor());
        map.put("gl_version", library.getGlVersion());
        map.put("imei", library.getImeiData());
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("screen", screen);
        map.put("device_lang", Locale.getDefault().toString());
        map.put("timezone", TimeZone.getDefault().getID());
        if (context != null) {
            LocationTracker tracker = LocationTracker.getInstance(context);
            map.put("longitude", tracker.getLongitudeText());
            map.put("latitude", tracker.getLatitudeText());
        }
        return map;
    }
}
