package com.ixriza.sdk.entry.login;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.facebook.FacebookManager;

/**
 * Facebook login, register, bind and logout, as the account screens of this module start them.
 * The screen that starts a login passes its activity results on through onActivityResult.
 */
public class FacebookLoginHelper {

    public static void login(Activity activity, UserApiActionCallback callback) {
        FacebookManager.getInstance().loginWithFacebook(activity, callback);
    }

    public static void bind(Activity activity, String userId, UserApiActionCallback callback) {
        FacebookManager.getInstance().bindWithFacebook(activity, userId, callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        FacebookManager.getInstance().registerWithFacebook(activity, callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the listeners of a login the closing screen started.
     */
    public static void release() {
        FacebookManager.getInstance().release();
    }

    /**
     * Ends the Facebook session; the account stays bound.
     */
    public static void logout() {
        FacebookManager.getInstance().logout();
    }

    public static boolean isLoggedIn() {
        return FacebookManager.getInstance().isLogin();
    }
}
