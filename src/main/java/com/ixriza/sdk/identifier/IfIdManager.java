/*
 * Lazily works out one upper-cased id per process from the Android ID or the advertising id,
 * falling back to UuidManager's UUID, and caches it in a field.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

public class IfIdManager {

    /**
     * IfIdManager版本号
     */
    private static final String VERSION = "1.0.0";
    /**
     * The singleton keeps the first Context passed, as given; contexts from later calls are
     * ignored.
     */
    private volatile static IfIdManager instance;
    private String ifId;
    private Context context;

    private IfIdManager(Context context) {
        this.context = context;
    }

    public static IfIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IfIdManager.class) {
                if (instance == null) {
                    instance = new IfIdManager(context);
                }
            }
        }
        return instance;
    }

    String getIfId() {
        if (TextUtils.isEmpty(ifId)) {
            // 判断是否使用AndroidId
            if (IxriZaIdentifier.useAndroidId) {
                // 使用AndroidId, 不需要判断当前线程
                ifId = DeviceInfo.getAndroidId(context);
            } else {
                // 使用AdId, 判断当前线程
                if (DeviceInfo.isMainThread()) {
                    // Reached only while ifId is still empty on the advertising-id path, so the
                    // first lookup must run off the main thread.
                    throw new RuntimeException("不能在主线程中调用getIfId方法来获取IfId !!!");
                }

                ifId = AdvertisingIdProvider.getInstance(context).getAdvertisingId();
            }
            // An empty Android ID or advertising id falls back to the persisted UUID.
            if (TextUtils.isEmpty(ifId)) {
                ifId = UuidManager.getInstance(context).getUuid();
            }

            if (!TextUtils.isEmpty(ifId)) {
                ifId = ifId.toUpperCase();
            }
        }
        return ifId;
    }

    /**
     * Never triggers a lookup; it returns null until getIfId has produced a value.
     */
    String getCachedIfId() {
        return ifId;
    }

    public static String getVersion() {
        return VERSION;
    }
}
