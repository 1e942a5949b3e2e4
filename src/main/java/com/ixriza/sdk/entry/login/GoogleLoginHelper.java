package com.ixriza.sdk.entry.login;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

/**
 * Google (Play Games) login, register and bind, the game's Google listeners and the achievements,
 * for the account screens and IxriZaAccount. Whoever starts a sign-in passes its activity results
 * on through onActivityResult.
 */
public class GoogleLoginHelper {

    public static void login(Activity activity, UserApiActionCallback callback) {
        GoogleManager.getInstance().loginWithGoogleGames(activity, callback);
    }

    public static void bind(Activity activity, boolean showToast, UserApiActionCallback callback) {
        GoogleManager.getInstance().bindWithGoogleGames(activity, showToast, callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        GoogleManager.getInstance().registerWithGoogleGames(activity, callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the callback and activity of a sign-in the closing screen started.
     */
    public static void release() {
        GoogleManager.getInstance().release();
    }

    public static void setBindListener(OnGoogleBindListener listener) {
        GoogleManager.getInstance().setOnGoogleBindListener(listener);
    }

    public static void setLoginListener(OnGoogleLoginListener listener) {
        GoogleManager.getInstance().setOnGoogleLoginListener(listener);
    }

    public static void unlockAchievement(String achievementId) {
        GoogleManager.getInstance().unlockAchievement(achievementId);
    }

    public static void incrementAchievement(String achievementId, int step) {
        GoogleManager.getInstance().incrementAchievement(achievementId, step);
    }

    public static void viewAchievementInfo() {
        GoogleManager.getInstance().displayAchievement();
    }

    /**
     * Achievements need the Google account the player is logged in with.
     */
    public static boolean isAchievementUnlockable() {
        return GoogleManager.getInstance().isLoginByGoogle();
    }

    public static void showVideoOverlay() {
        GoogleManager.getInstance().showVideoOverlay();
    }
}
