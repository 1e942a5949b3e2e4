package com.ixriza.sdk.identifier;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id through Google Play services. Each call asks the services
 * again; callers keep the value themselves.
 */
class AdvertisingIdProvider {

    private volatile static AdvertisingIdProvider instance;
    private Context context;

    private AdvertisingIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    static AdvertisingIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertisingIdProvider.class) {
                if (instance == null) {
                    instance = new AdvertisingIdProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Blocks until Play services answer, so it must not run on the main thread (the library then
     * throws, which ends here as ""). Returns "" when the services are missing or unavailable, or
     * when the user has limited ad tracking: that id is not one the user allows to be tracked.
     */
    String getAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                return info.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
