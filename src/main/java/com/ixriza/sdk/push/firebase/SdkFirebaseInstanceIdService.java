package com.ixriza.sdk.push.firebase;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.push.base.PushManager;

public class SdkFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * A start with the manifest's action com.google.firebase.INSTANCE_ID_EVENT is a token refresh:
     * firebase-iid's own FirebaseInstanceIdService no longer calls onTokenRefresh.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Firebase calls this when the instance token changes; the change is passed on to PushManager.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        LogUtil.d("onTokenRefresh");

        PushManager.getInstance().refreshToken();
    }

}
