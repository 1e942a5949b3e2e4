package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.entry.activity.ActivityNavigator;
import com.ixriza.sdk.entry.login.GoogleLoginHelper;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

public class IxriZaAccount {
    /**
     * determine whether the account is bound
     *
     * @return true if a user is logged in and is a normal user
     */
    public static boolean isAccountBound() {
        // False when nobody is logged in; otherwise the account's own isNormalUser flag decides.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        boolean result = (accountInfo != null);
        if (result) {
            result = accountInfo.isNormalUser();
        }
        return result;
    }

    /**
     * Determine whether the logged-in account is bound to the given platform
     *
     * @param userPlatform The platform to check
     * @return Returns true if the account has a name for that platform
     */
    public static boolean getUserBindStatus(IxriZaUserPlatform userPlatform) {
        // A null platform or no logged-in account gives false. Bound means a non-empty name for
        // that platform; EMAIL checks the plain account name.
        if (userPlatform == null) return false;
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) return false;

        if (userPlatform == IxriZaUserPlatform.EMAIL) {
            return !TextUtils.isEmpty(accountInfo.getName());
        } else if (userPlatform == IxriZaUserPlatform.FACEBOOK) {
            return !TextUtils.isEmpty(accountInfo.getFacebookName());
        } else if (userPlatform == IxriZaUserPlatform.GOOGLE) {
            return !TextUtils.isEmpty(accountInfo.getGoogleName());
        } else if (userPlatform == IxriZaUserPlatform.INSTAGRAM) {
            return !TextUtils.isEmpty(accountInfo.getInstagramName());
        } else if (userPlatform == IxriZaUserPlatform.QQ) {
            return !TextUtils.isEmpty(accountInfo.getQqName());
        } else if (userPlatform == IxriZaUserPlatform.WECHAT) {
            return !TextUtils.isEmpty(accountInfo.getWechatName());
        }

        // Every current enum constant has a branch above. A new constant reports unbound until a
        // branch is added.
        return false;
    }

    /**
     * get the logined user info
     *
     * @return basic information of the user
     */
    public static IxriZaUserInfo getUserInfo() {
        return AccountManager.getInstance().getIxriZaUserInfo();
    }

    /**
     * Start a new user login
     *
     * @param activity The activity required
     */
    public static void login(Activity activity) {
        // A null activity is ignored silently, with no callback. The show methods below behave the
        // same way.
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().login(activity);
    }

    /**
     * Used to receive callbacks for user login results
     *
     * @param listener Used to get the user login results
     */
    public static void setOnUserCallbackListener(OnUserCallbackListener listener) {
        UserCallbackManager.getInstance().setOnUserCallbackListener(listener);
    }

    /**
     * Show the switch account view
     *
     * @param activity The activity required
     */
    public static void showSwitchAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        // Needs a logged-in account; otherwise only a toast is shown. Type 1 is the switch-account
        // entry; the new-game and bind entries below pass 2 and 3.
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityNavigator.startSelectAccountType(activity, 1);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * Show the start new game view
     *
     * @param activity The activity required
     */
    public static void showStartNewGameView(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityNavigator.startSelectAccountType(activity, 2);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * Opens the user center. With no activity it does nothing; with no logged-in account it shows
     * a toast.
     */
    public static void showUserCenter(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityNavigator.startUserCenter(activity);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * View bind account view
     *
     * @param activity The activity required
     */
    public static void showBindAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityNavigator.startSelectAccountType(activity, 3);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * Unlike the other entries, the activity is not checked for null here. The channel's user id
     * is the channel user, its token the channel code.
     */
    public static void loginWithChannel(Activity activity, String channelUid, String channelToken) {
        LoginManager.getInstance().loginWithChannel(activity, channelToken, channelUid);
    }

    /**
     * Used for binding callbacks for Google's bind approach
     *
     * @param listener The listener require
     */
    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        GoogleLoginHelper.setBindListener(listener);
    }

    /**
     * Used for login callbacks for Google
     *
     * @param listener The listener require
     */
    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        GoogleLoginHelper.setLoginListener(listener);
    }

    /**
     * Passes the results from {@link Activity#onActivityResult} to the Google login handling
     */
    public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Call this from the host activity's onActivityResult so the Google sign-in result reaches
        // GoogleLoginHelper.
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Google achievement method
     * the achievement id
     */
    public static void unlockGoogleAchievement(String achievementId) {
        GoogleLoginHelper.unlockAchievement(achievementId);
    }

    /**
     * Google achievement method
     */
    public static void viewGoogleAchievementInfo() {
        GoogleLoginHelper.viewAchievementInfo();
    }

    /**
     * Google achievement method
     *
     * @return true Available; false Unavailable
     */
    public static boolean isGoogleAchievementUnlockable() {
        return GoogleLoginHelper.isAchievementUnlockable();
    }

    /**
     * Google achievement method
     * the achievement id
     */
    public static void incrementGoogleAchievement(String achievementId, int stepNum) {
        GoogleLoginHelper.incrementAchievement(achievementId, stepNum);
    }

    /**
     * Google achievement method
     */
    public static void showGoogleVideoOverlay() {
        GoogleLoginHelper.showVideoOverlay();
    }

    /**
     * Platforms accepted by getUserBindStatus.
     */
    public enum IxriZaUserPlatform {
        EMAIL,
        GOOGLE,
        FACEBOOK,
        INSTAGRAM,
        WECHAT,
        QQ
    }
}
