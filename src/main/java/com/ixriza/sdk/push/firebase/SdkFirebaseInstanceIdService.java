package com.ixriza.sdk.push.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.push.base.PushManager;

public class SdkFirebaseInstanceIdService extends FirebaseInstanceIdService {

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
