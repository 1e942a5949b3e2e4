package com.ixriza.sdk.entry.login;

import android.app.Activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * QQ login. This SDK has no QQ account module, so every attempt fails at once; the screens
 * show the row only when the config's ucLoginType lists "qq".
 */
public class QqLoginHelper {

    public static void login(Activity activity, UserApiActionCallback callback) {
        unavailable(callback);
    }

    public static void bind(Activity activity, String userId, UserApiActionCallback callback) {
        unavailable(callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        unavailable(callback);
    }

    private static void unavailable(UserApiActionCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
