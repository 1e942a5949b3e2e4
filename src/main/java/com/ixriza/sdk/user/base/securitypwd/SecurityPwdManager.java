/*
 * Handles a user's security password: it shows the dialogs for it, sends verify, set, modify,
 * close and email-code requests through IxriZaHttp, and caches the switch state and verification
 * token in a private preference file. Each request method builds its parameters inside an
 * IAsyncObservableGenerator and pairs it with an SdkHttpResultObserver subclass. That subclass
 * shows server errors as toasts and forwards start, complete and success to an optional
 * UserApiActionCallback. On success, set and close write the switch state through
 * saveSwitchStatus, which also posts SecurityPwdSwitchStatusChangedEvent on EventBus.
 * isUserEnableSecurityPwd combines the server-config gate in isSecurityPwdEnable with the cached
 * switch.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdByEmailDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.ModifySecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.SetSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.VerifySecurityPwdDialog;
import com.ixriza.sdk.user.base.util.PwdUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SecurityPwdManager {

    /**
     * key-验证安全密码token
     */
    private static String TOKEN_KEY = "SecurityPwdToken";
    /**
     * Preference key for the cached on/off switch. Only saveSwitchStatus writes it and
     * isSecurityPwdSwitchChecked reads it.
     */
    private static String SWITCH_STATUS_KEY = "SecurityPwdSwitchStatus";
    /**
     * Name of the preference file that holds both the token key and the switch key.
     */
    private static final String PREF_NAME = "SdkSecurityPwd";

    /**
     * Bound once in the constructor; every read and write of the token and switch state in this
     * class goes through this store.
     */
    private SharedPrefUtil prefs;


    /**
     * Initialization-on-demand holder: the JVM initializes this nested class, and so runs the
     * private constructor, only when getInstance first reads INSTANCE, and only once.
     */
    private static class SingletonHolder{
        private static final SecurityPwdManager INSTANCE = new SecurityPwdManager();
    }

    public static SecurityPwdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * IxriZaCore's application context must be ready before the first getInstance call.
     */
    private SecurityPwdManager() {
        // The preference store is opened here with the application context, not an Activity, so it
        // does not depend on which screen is showing.
        prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    /**
     * Read from IxriZaCore on every call, so both the request parameters and the matching in
     * isSecurityPwdEnable use the server id reported most recently.
     */
    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    // 游戏vip等级
    public String getGameVipLevel() {
        // Like the server id, this is fetched fresh each call; isSecurityPwdEnable compares it as
        // a string against the configured VIP list.
        return IxriZaCore.getGamePlayerVipLevel();
    }

    /**
     * Each show method builds a new dialog for the given Activity and shows it at once; the
     * manager keeps no reference to the dialog.
     */
    public void showVerifySecurityPwdDialog(Activity activity) {
        VerifySecurityPwdDialog.create(activity).show();
    }

    public void showSetSecurityPwdDialog(Activity activity) {
        SetSecurityPwdDialog.create(activity).show();
    }

    public void showModifySecurityPwdDialog(Activity activity) {
        ModifySecurityPwdDialog.create(activity).show();
    }

    public void showCloseSecurityPwdByEmailDialog(Activity activity) {
        CloseSecurityPwdByEmailDialog.create(activity).show();
    }

    public void showCloseSecurityPwdDialog(Activity activity) {
        CloseSecurityPwdDialog.create(activity).show();
    }

    /**
     * Sends the entered password for checking; on success it stores the returned token and posts
     * VerifySecurityPwdSuccessEvent before notifying the callback.
     */
    public void verifySecurityPwd(final Activity activity,
                                  final String securityPwd, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                // The user id is read inside the generator rather than when verifySecurityPwd is
                // called, so it reflects the account at the time the request is built.
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                // Only the output of PwdUtil.encryptSDKPwd goes into the request; the plain text
                // entered is not placed in the parameters.
                params.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .checkSafePassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                // An empty server message falls back to the generic error string resource;
                // otherwise the server's own text is shown to the user.
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                // The base handling runs first, and the caller's onComplete follows it; doOnStart
                // below keeps the same order.
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A response without "sptoken" makes getString throw, which lands in the
                    // catch: no token is stored, no event is posted and the callback's onSuccess
                    // is not called.
                    String token = resultJson.getString("sptoken");
                    // The token is written before the event is posted, so subscribers to
                    // VerifySecurityPwdSuccessEvent can already read it through
                    // getSecurityPwdToken.
                    prefs.putString(TOKEN_KEY, token);
                    EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
                    if (actionCallback != null) {
                        actionCallback.onSuccess();
                    }
                } catch (Exception e) {
                    // Logging sits in its own try so that a failure while logging cannot stop the
                    // error toast below from showing.
                    try {
                        Map<String, String> logMap = new HashMap<>();
                        logMap.put("where", "SecurityPwdManager|verifySecurityPwd|onSuccess");
                        logMap.put("what", result);
                        logMap.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", logMap);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }
        });
    }

    /**
     * Creates the security password for the current user; success also turns the cached switch on.
     */
    public void setSecurityPwd(final Activity activity,
                               final String securityPwd, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .setUserSafePass(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                // The switch is stored as on, and the change event is broadcast, before the toast
                // and the callback, so listeners see the new state first.
                getInstance().saveSwitchStatus(true);
                ToastUtil.showToastShort(activity, R.string.sdk_set_security_pwd_success_message);
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Both the old and the new password are encrypted the same way. On success neither the switch
     * state nor the stored token is touched.
     */
    public void modifySecurityPwd(final Activity activity,
                                  final String oldSecurityPwd,
                                  final String newSecurityPwd,
                                  final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("oldpassword", PwdUtil.encryptSDKPwd(oldSecurityPwd));
                params.put("newpassword", PwdUtil.encryptSDKPwd(newSecurityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .modifySafePassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message);
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Turns the feature off by proving the current password; success stores the switch as off and
     * broadcasts the change.
     */
    public void closeSecurityPwd(final Activity activity,
                                 final String securityPwd, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .closeBySafePass(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                getInstance().saveSwitchStatus(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Asks the server for an email verification code for the current user. The response body is
     * ignored; only the callback learns of success.
     */
    public void getSecurityPwdEmailVC(final Activity activity, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .getEmailVc(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * An alternative close path that uses the emailed code instead of the password. Success stores
     * the switch as off, the same as closeSecurityPwd.
     */
    public void closeSecurityPwdByEmailVC(final Activity activity,
                                          final String emailVC, final UserApiActionCallback actionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                // The code is sent as typed, unlike the passwords, which all pass through
                // PwdUtil.encryptSDKPwd.
                params.put("emailvc", emailVC);
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .closeByEmailVc(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (actionCallback != null) {
                    actionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (actionCallback != null) {
                    actionCallback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                getInstance().saveSwitchStatus(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (actionCallback != null) {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * 检验该用户是否需要进行安全密码校验
     */
    public interface OnNeedCheckSecurityPwdListener {
        /**
         * Receives the server's "needspcheck" flag; it is called only when parsing succeeds.
         */
        void onResult(boolean needCheck);
    }

    /**
     * 检验该用户是否需要进行安全密码校验
     */
    @Deprecated
    public void isSecurityPwdNeedCheck(final Activity activity,
                                       final OnNeedCheckSecurityPwdListener listener) {
        // Leaves the decision to the server by sending the game server id and VIP level with the
        // user id. It does not use the local config check in isSecurityPwdEnable.
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("serverid", getGameServerId());
                params.put("paylevel", getGameVipLevel());
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .isNeedSpCheck(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected boolean handleServerError(String result, String sdkErrorMsg) {
                if (TextUtils.isEmpty(sdkErrorMsg)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, sdkErrorMsg);
                }
                return false;
            }

            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // A missing or unreadable "needspcheck" field throws into the catch, so the
                    // listener is never called and the user sees the generic error toast.
                    boolean needCheck = responseJson.getBoolean("needspcheck");
                    if (listener != null) {
                        listener.onResult(needCheck);
                    }
                } catch (Exception e) {
                    try {
                        Map<String, String> logMap = new HashMap<>();
                        logMap.put("where", "SecurityPwdManager|isSecurityPwdNeedCheck|onSuccess");
                        logMap.put("what", result);
                        logMap.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", logMap);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }
        });
    }

    /**
     * 服务器端开关是否打开安全密码功能
     */
    public boolean isSecurityPwdEnable() {
        // A chain of early exits: any failed condition returns false, and true is reached only
        // through the server and VIP matching at the end.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // Guest accounts and the case with no logged-in account never get the feature.
        if (account == null || account.isGuest()) {
            return false;
        }

        if (TextUtils.isEmpty(account.getPassportid())) {
            return false;
        }
        
        // An account must have a passport id and be bound to a channel before the server config is
        // consulted at all.
        if (!account.hasBoundToChannel()) {
            return false;
        }

        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // Without a loaded server config, or with the global safe-pass flag off, the feature
        // counts as disabled.
        if (serverConfig == null || !serverConfig.isSafePass()) {
            return false;
        }

        // 某些服务器或VIP等级不支持安全密码校验
        List<String> safePassServerList = serverConfig.getSafePassServerList();
        // A missing or empty server list disables the feature; it is not treated as "every
        // server".
        if (safePassServerList == null || safePassServerList.size() == 0) {
            return false;
        }
        // A single blank entry disables the feature for everyone, even when valid ids are present.
        // For example, ["all", ""] returns false.
        for (String serverId : safePassServerList) {
            if (TextUtils.isEmpty(serverId)) {
                return false;
            }
        }

        // The VIP list follows the same rules as the server list: it must be non-empty and must
        // not contain any blank entry.
        List<String> safePassVipList = serverConfig.getSafePassVipList();
        if (safePassVipList == null || safePassVipList.size() == 0) {
            return false;
        }

        for(String vip : safePassVipList)  {
            if (TextUtils.isEmpty(vip))  {
                return false;
            }
        }

        String gameServerId = getGameServerId();
        String gameVipLevel = getGameVipLevel();
        // Both values come from IxriZaCore; if either is blank, no list can be matched and the
        // result is false.
        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameVipLevel)) {
            return false;
        }

        // "all" acts as a wildcard in both lists. For example, with servers ["all"] and VIPs
        // ["3","5"], level "5" returns true and level "4" returns false. With servers ["s1"] and
        // game server "s2", the result is false whatever the VIP level.
        if (safePassServerList.contains("all")) {
            if (safePassVipList.contains("all")) {
                return true;
            } else {
                return safePassVipList.contains(gameVipLevel);
            }
        } else {
            if (safePassServerList.contains(gameServerId)) {

                if (safePassVipList.contains("all")) {
                    return true;
                } else {
                    return safePassVipList.contains(gameVipLevel);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 用户开关状态
     */
    public boolean isSecurityPwdSwitchChecked() {
        // Reflects the last value written by saveSwitchStatus, whether it came from set, close or
        // fetchSecurityPwdStatusFromServer.
        return prefs.getBoolean(SWITCH_STATUS_KEY);
    }

    /**
     * Checks the server gate first; the cached switch is consulted only when the gate passes, so a
     * stored true is ignored while the config disables the feature.
     */
    public boolean isUserEnableSecurityPwd() {
        // 服务器端开关是否打开安全密码功能
        boolean isEnable = isSecurityPwdEnable();
        if (!isEnable) {
            return false;
        }
        // 用户开关状态
        return isSecurityPwdSwitchChecked();
    }

    /**
     * 获取安全密码token
     */
    public String getSecurityPwdToken() {
        // Only the success path of verifySecurityPwd writes this value; nothing in this class
        // clears it.
        return prefs.getString(TOKEN_KEY);
    }

    /**
     * Private, but the anonymous observers reach it through getInstance(), which returns this same
     * singleton.
     */
    private void saveSwitchStatus(boolean isOn) {
        prefs.putBoolean(SWITCH_STATUS_KEY, isOn);
        // Posted after the write so subscribers that call isSecurityPwdSwitchChecked read the new
        // value.
        EventBus.getDefault().post(new SecurityPwdSwitchStatusChangedEvent());
    }

    /**
     * 从服务器上获取用户安全密码状态
     */
    public void fetchSecurityPwdStatusFromServer() {
        // Syncs the cached switch with the server. Unlike the other requests it passes no Activity
        // and overrides no error handler, and a parse failure is only logged, with no toast.
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                return UserBaseApiServiceFactory.getSecurityPwdApiService()
                        .getUserSafePassStatus(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String status = resultJson.getString("status");
                    // Any status other than "enable", such as "disable", stores false. A response
                    // without "status" throws before the write, so the cached value stays
                    // unchanged.
                    getInstance().saveSwitchStatus("enable".equals(status));
                } catch (Exception e) {
                    try {
                        Map<String, String> logMap = new HashMap<>();
                        logMap.put("where", "SecurityPwdManager|fetchSecurityPwdStatusFromServer|onSuccess");
                        logMap.put("what", result);
                        logMap.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", logMap);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });
    }

}
