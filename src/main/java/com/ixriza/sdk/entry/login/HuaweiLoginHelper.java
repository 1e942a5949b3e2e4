package com.ixriza.sdk.entry.login;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * Huawei login. This SDK has no Huawei account module, so every attempt fails at once; the
 * screens show the row only when the config's ucLoginType lists "huawei".
 */
public class HuaweiLoginHelper {

    public static void login(Activity activity, UserApiActionCallback callback) {
        unavailable(callback);
    }

    public static void bind(Activity activity, boolean showToast, UserApiActionCallback callback) {
        unavailable(callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        unavailable(callback);
    }

    /**
     * No Huawei sign-in is ever started, so no result is for it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void unavailable(UserApiActionCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
