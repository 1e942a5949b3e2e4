package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * The sdid of the China version, where Google Play services are not there: taken from the
 * Android id, else from the persisted UUID.
 */
final class AndroidIdManager extends BaseIdentifier {

    private static final String ANDROID_ID_SOURCE = "androidid";

    private volatile static AndroidIdManager instance;

    private AndroidIdManager(Context context) {
        super(context);
    }

    static BaseIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (AndroidIdManager.class) {
                if (instance == null) {
                    instance = new AndroidIdManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    void refresh() {
        // Reading the Android id is quick and allowed on any thread, so this runs at once.
        String androidId = DeviceInfo.getAndroidId(appContext);
        if (!TextUtils.isEmpty(androidId)) {
            sdId = androidId.toUpperCase();
            idSource = ANDROID_ID_SOURCE;
        } else {
            sdId = UuidManager.getInstance(appContext).getUuid().toUpperCase();
            idSource = UUID_SOURCE;
        }
        persistId();
    }

    @Override
    String getId() {
        return sdId;
    }
}
