package com.ixriza.sdk.entry.login;

import android.app.Activity;

import com.ixriza.sdk.user.email.EmailManager;

/**
 * The email account screens, as the account screens of this module open them.
 */
public class EmailLoginHelper {

    /**
     * Switch to another email account (account type screen, login mode).
     */
    public static void login(Activity activity) {
        EmailManager.getInstance().showSwitchEmailDialog(activity);
    }

    /**
     * Bind an email to the logged-in account.
     */
    public static void bind(Activity activity) {
        EmailManager.getInstance().showBindEmailDialog(activity);
    }

    /**
     * Register a new email account (start a new game).
     */
    public static void register(Activity activity) {
        EmailManager.getInstance().showStartNewGameDialog(activity);
    }

    /**
     * Log in with an email account.
     */
    public static void openLogin(Activity activity, boolean immediateActive) {
        EmailManager.getInstance().showLoginEmailDialog(activity, immediateActive);
    }

    public static void showChangePassword(Activity activity) {
        EmailManager.getInstance().showModifyEmailPwdDialog(activity);
    }

    public static void showVerifyEmail(Activity activity) {
        EmailManager.getInstance().showVerifyEmailDialog(activity);
    }
}
