/*
 * Lazily created singleton push provider. It reports availability from the Google Play services
 * check and fetches a Firebase Cloud Messaging token for the sender id set through init. Until
 * init stores a non-empty sender id, fetchToken returns an empty string without calling Firebase.
 */
package com.ixriza.sdk.push.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixriza.sdk.push.base.BasePush;

/**
 * 处理firebase推送配置的类
 */

public class FireBasePush extends BasePush {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile FireBasePush mInstance;

    private String senderId;

    private FireBasePush() {
    }

    public static FireBasePush getInstance() {
        if (mInstance == null) {
            synchronized (FireBasePush.class) {
                if (mInstance == null) {
                    mInstance = new FireBasePush();
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean isAvailable() {
        return GooglePlayServicesHelper.isGooglePlayAvailable();
    }

    @Override
    protected String fetchToken() throws Exception {
        if (TextUtils.isEmpty(senderId)) {
            return "";
        }
        return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
    }

    void init(String senderId) {
        this.senderId = senderId;
    }
}
