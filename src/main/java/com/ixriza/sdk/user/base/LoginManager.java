/*
 * Runs the SDK's login flows as asynchronous requests through IxriZaHttp: device-based auto login,
 * channel login, session verification and account sync. Each request has a UserAccountSubscriber
 * that parses the returned account. Remote logins that succeed go through
 * handleRemoteLoginSuccess, which reports, posts a UserLoginedEvent, updates registered user
 * instances and then calls the game's listener. Failures either fall back to the account cached in
 * shared preferences, show a blocking dialog whose button calls handleGameReload, or report
 * onUserLoginFailed. One process-wide instance owns the preference store that records whether
 * registration was already reported.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.widget.TipDialog;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {

    /**
     * Name of the preference file this class reads and writes through sharedPrefUtil.
     */
    public static final String SP_NAME = "SdkLoginInfo";
    /**
     * Boolean key that stays true once a register event has been reported, so later logins report
     * only login; reset() sets it back to false.
     */
    public static final String SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT = "HasRegisteredGuestAccount";

    private SharedPrefUtil sharedPrefUtil;

    /**
     * Uses the application context held by IxriZaCore at the moment getInstance is first called.
     */
    private LoginManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    public static LoginManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final LoginManager instance = new LoginManager();
    }

    /**
     * 处理登陆成功的操作
     * @param account
     * @param reportRegisterAndLogin    是否需要上报注册和登录日志
     */
    private void handleRemoteLoginSuccess(AccountInfo account, boolean reportRegisterAndLogin) {
        // 上报注册登陆日志
        if (reportRegisterAndLogin) {
            // Login is reported on every call with the flag set, register only while the stored
            // key is false. Example: the first auto login reports login and register, and the next
            // reports only login until reset() clears the key.
            ReportProvider.reportLogin();
            if (!sharedPrefUtil.getBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT)) {
                ReportProvider.reportRegister();
                sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, true);
            }
        }

        // 抛出登陆成功事件
        EventBus.getDefault().post(new UserLoginedEvent(account.getUserId(), account.getSessionId()));

        // 处理服务器上返回的账号信息变化
        UserInstanceManager.getInstance().onRemoteLoginSuccess(account);

        // 回调给游戏
        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        // The game callback runs last, after the event post and the instance updates; without a
        // listener the game is not told.
        if (onUserCallbackListener != null) {
            onUserCallbackListener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    /**
     * 处理登陆失败的操作
     * @param accountName 之前登录失败的账号
     */
    private void handleRemoteVerifySessionIdFailed(String accountName) {
        // Only forwards the failed account name to every registered user instance; no game
        // callback is made here.
        UserInstanceManager.getInstance().onRemoteVerifySessionIdFailed(accountName);
    }

    /**
     * 游戏reload时的操作
     */
    public void handleGameReload() {
        // Everything depends on a listener being set: without one, core state is neither released
        // nor cleared and no reload is requested.
        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        if (onUserCallbackListener != null) {
            IxriZaCore.release();
            IxriZaCore.clearGameUserInfo();
            onUserCallbackListener.onUserReload();
        }
    }

    /**
     * 登录
     * @param activity
     */
    public void login(final Activity activity) {
        // A null activity fails at once, because the request and the error dialogs both need it.
        if (activity == null) {
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
            return;
        }

        try {
            // Instances hear onBeforeLogin before the branch, so they are told even when the
            // third-party login screen opens instead of a request.
            UserInstanceManager.getInstance().onBeforeLogin();
            // Once a business error has been saved (by handleServerError or onFailed below), later
            // login calls skip the auto-login request and open the third-party login activity.
            if (AccountManager.getInstance().getV3LoginBusinessError()) {
                EntryProvider.openThirdPartyLoginActivity(false);
            } else {
                // The cached account is read before the request so both failure handlers can use
                // it as a fallback.
                final AccountInfo accountFromSp = AccountManager.getInstance().getAccountFromSp();
                IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Runs when IxriZaHttp executes the request, collecting device identifiers
                        // into the body sent to autoLogin.
                        Context context = activity.getApplicationContext();

                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("imei", DeviceUtil.getImei(context));
                        paramMap.put("mac", DeviceUtil.getMacAddress(context));
                        paramMap.put("sn", DeviceUtil.getSerialNumber(context));
                        paramMap.put("androidid", DeviceUtil.getAndroidId(context));
                        return UserBaseApiServiceFactory.getUserBaseApiService().autoLogin(
                                SdkRequestBodyFactory.createRequestBody(paramMap));
                    }
                }, new UserAccountSubscriber(false) {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo account) {
                        // Passes true, so a fresh remote login reports login and possibly
                        // register.
                        handleRemoteLoginSuccess(account, true);
                    }

                    @Override
                    protected boolean handleServerError(String errorCode, String displayMessage) {
                        // These two codes return false and fall to the base subscriber's default
                        // handling instead of the business-error path below.
                        if (TextUtils.equals(errorCode, "UNKNOW_ERROR")
                                || TextUtils.equals(errorCode, "LocalError")) {
                            return false;
                        }

                        // Any other server code counts as a business error: the flag is saved,
                        // auto login is turned off for the cached account, instances are told, and
                        // a dialog is shown. Returning true marks the error handled.
                        AccountManager.getInstance().saveV3LoginBusinessError(true);
                        if (accountFromSp != null) {
                            accountFromSp.setCanAutoLogin(false);
                            AccountManager.getInstance().saveAccountToSp(accountFromSp);
                            handleRemoteVerifySessionIdFailed(accountFromSp.getName());
                        }
                        // The dialog is not cancelable, so its button is the only way out, and
                        // that button closes the keyboard and asks the game to reload.
                        new TipDialog.Builder(activity)
                                .setMessage(TextUtils.isEmpty(displayMessage) ?
                                        IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                                        : displayMessage)
                                .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                        handleGameReload();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        return true;
                    }

                    @Override
                    protected boolean handleNetworkUnavailableError(Throwable t) {
                        // Network-unavailable errors go to the base subscriber's default handling.
                        return false;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Offline fallback: a cached account with a non-empty session id is
                        // treated as logged in, passing false so nothing is reported. Example: a
                        // cached account with session id "s1" logs in locally, while one with an
                        // empty session id goes to the else branch.
                        if (accountFromSp != null
                                && !TextUtils.isEmpty(accountFromSp.getSessionId())) {
                            AccountManager.getInstance().setLoginedAccount(accountFromSp);
                            handleRemoteLoginSuccess(accountFromSp, false);
                        } else {
                            // Without a usable cache, the saved error makes the next login call
                            // open the third-party screen. The game's onUserLoginFailed is not
                            // called on this path; it gets onUserReload only when the dialog
                            // button is pressed and a listener is set.
                            AccountManager.getInstance().saveV3LoginBusinessError(true);
                            new TipDialog.Builder(activity)
                                    .setMessage(IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed))
                                    .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                            handleGameReload();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            UserInstanceManager.getInstance().onRemoteLoginFailed();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Catches only what is thrown while the request is being started; failures during the
            // request itself reach the subscriber.
            IxriZaLogger.logError(e);
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        }
    }

    /**
     * 渠道登录
     */
    public void loginWithChannel(final Activity activity, final String channelCodeInput, final String channelUserInput) {
        // Both channel values must be non-empty, which also guarantees the equals calls in
        // onFailed below receive non-null inputs.
        if (activity == null || TextUtils.isEmpty(channelCodeInput)
                || TextUtils.isEmpty(channelUserInput)) {
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
            return;
        }

        try {
            UserInstanceManager.getInstance().onBeforeLogin();
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Context context = activity.getApplicationContext();

                    Map<String, Object> paramMap = new HashMap<>();
                    // Sends the channel pair with device identifiers; unlike auto login, no
                    // androidid is included.
                    paramMap.put("channelcode", channelCodeInput);
                    paramMap.put("channeluser", channelUserInput);
                    paramMap.put("imei", DeviceUtil.getImei(context));
                    paramMap.put("mac", DeviceUtil.getMacAddress(context));
                    paramMap.put("sn", DeviceUtil.getSerialNumber(context));
                    return UserBaseApiServiceFactory.getUserBaseApiService().loginWithChannel(
                            SdkRequestBodyFactory.createRequestBody(paramMap));
                }
            }, new UserAccountSubscriber(false) {
                @Override
                protected void onParseAccountSuccess(AccountInfo account) {
                    // 保存渠道参数
                    AccountManager.getInstance().saveChannelInfo(account.getUserId(), channelCodeInput,
                            channelUserInput);

                    handleRemoteLoginSuccess(account, true);
                }

                @Override
                protected boolean handleServerError(String errorCode, String displayMessage) {
                    // Server errors go straight to failure for instances and then the game;
                    // returning true skips the base subscriber's default handling.
                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                    OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                    if (onUserCallbackListener != null) {
                        onUserCallbackListener.onUserLoginFailed();
                    }
                    return true;
                }

                @Override
                protected boolean handleNetworkUnavailableError(Throwable t) {
                    return false;
                }

                @Override
                public void onFailed(Throwable e) {
                    // Fallback when the request fails: both saved objects must exist, the inputs
                    // must equal the saved channel code and user, and the saved user id must equal
                    // the cached account's.
                    ChannelInfo channelInfo = AccountManager.getInstance().getChannelInfoFromSp();
                    AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();

                    if (channelInfo != null && accountInfo != null) {
                        String channelCode = channelInfo.getChannelCode();
                        String channelUser = channelInfo.getChannelUser();

                        // Example: saved channel ("c1", "u1", userId "42") with cached account
                        // userId "42" and inputs "c1"/"u1" logs in locally without reporting.
                        // Input "u2" or cached userId "43" ends in failure.
                        if (channelCodeInput.equals(channelCode) && channelUserInput.equals(channelUser)) {
                            String userId = channelInfo.getUserId();
                            if (!TextUtils.isEmpty(userId) && userId.equals(accountInfo.getUserId())) {
                                AccountManager.getInstance().setLoginedAccount(accountInfo);
                                handleRemoteLoginSuccess(accountInfo, false);
                                return;
                            }
                        }
                    }

                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                    OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                    if (onUserCallbackListener != null) {
                        onUserCallbackListener.onUserLoginFailed();
                    }
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
            OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (onUserCallbackListener != null) {
                onUserCallbackListener.onUserLoginFailed();
            }
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // After this, the next login through handleRemoteLoginSuccess with reporting enabled
        // reports register again.
        sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, false);
    }

    /**
     * 获取服务器返回的账号信息，同步
     * @param userId
     * @param callback
     */
    public void sync(final String userId, final UserApiActionCallback callback) {
        // Requests the account for userId without a session id. The outcome reaches only the given
        // callback and does not change login state or notify instances.
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("userid", userId);
                return UserBaseApiServiceFactory.getUserBaseApiService().sync(SdkRequestBodyFactory.createRequestBody(paramMap));
            }
        }, new UserAccountSubscriber(false) {
            @Override
            protected AccountInfo onGetServerReturnedAccount(String result) {
                // A parsed account without a user id is returned as null, so it is not treated as
                // a valid account.
                AccountInfo accountInfo = AccountInfo.parseAccountInfo(result);
                if (accountInfo != null && TextUtils.isEmpty(accountInfo.getUserId())) {
                    return null;
                }
                return accountInfo;
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo account) {
                // Success only signals the callback: nothing is reported, no event is posted and
                // instances are not updated.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                // The base failure handling runs before the callback is told.
                super.onFailed(e);
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            protected void doOnStart() {
                // The base start and complete steps run first, then the callback's matching
                // method, for both lifecycle hooks.
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * 校验sessionId，返回账号信息
     *
     * @param activity
     * @param accountName       账号名
     * @param userId
     * @param sessionId
     * @param isShowToast
     * @param reportRegisterAndLogin   是否需要上报登录日志
     * @param callback
     */
    public void verifySessionId(final Activity activity, final String accountName, final String userId,
                                final String sessionId, final boolean isShowToast, final boolean reportRegisterAndLogin,
                                final UserApiActionCallback callback) {
        // An empty session id returns after a debug log, without making any callback call, so
        // callers get no onStart, onFailed or onComplete.
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.d("SessionId不能为空！");
            return;
        }

        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("userid", userId);

                // The session id is passed to the request-body factory instead of the parameter
                // map.
                return UserBaseApiServiceFactory.getUserBaseApiService().getInfo(
                        UserBaseApiServiceFactory.createRequestBodyWithSessionId(paramMap, sessionId));
            }
        }, new UserAccountSubscriber(isShowToast) {
            @Override
            protected AccountInfo onGetServerReturnedAccount(String result) {
                // Copies the verified session id onto the parsed account before it is used as the
                // logged-in account.
                AccountInfo accountInfo = AccountInfo.parseAccountInfo(result);
                if (accountInfo != null) {
                    accountInfo.setSessionId(sessionId);
                }
                return accountInfo;
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo account) {
                // Unlike handleRemoteLoginSuccess, only login is reported and never register; no
                // UserLoginedEvent is posted and the game listener is not called. The callback
                // hears success before instances are updated.
                if (reportRegisterAndLogin) {
                    ReportProvider.reportLogin();
                }
                if (callback != null) {
                    callback.onSuccess();
                }

                UserInstanceManager.getInstance().onRemoteLoginSuccess(account);
            }

            @Override
            public boolean handleServerError(String errorCode, String displayMessage) {
                // The callback's onFailed is left to onFailed below, which the base subscriber
                // calls for every server error since this returns false.
                // Only these three codes mark the session as invalid. Auto-login is then turned
                // off for the logged-in account if its user id matches, and the instances are told
                // verification failed.
                if ("INVALID_AUTHFAIL".equals(errorCode)
                        || "BUSINESS_LOGIN_EXPIRED".equals(errorCode)
                        || "BUSINESS_SESSION_ERROR".equals(errorCode)) {
                    // Auto login is turned off only when the logged-in account's user id equals
                    // the verified userId.
                    AccountInfo account = AccountManager.getInstance().getLoginedAccount();
                    if (account != null && account.getUserId().equals(userId)) {
                        account.setCanAutoLogin(false);
                        AccountManager.getInstance().saveAccountToSp(account);
                    }
                    handleRemoteVerifySessionIdFailed(accountName);

                    // When isShowToast() is false, the error is shown as a non-cancelable dialog
                    // instead, falling back to the session-expired text when the server message is
                    // empty. Its button asks the game to reload.
                    if (!isShowToast()) {
                        new TipDialog.Builder(activity).setMessage(
                                TextUtils.isEmpty(displayMessage) ? IxriZaCore.getApplication().getString(R.string.sdk_session_expired_tooltip)
                                        : displayMessage)
                                .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                                        handleGameReload();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Order: base handling, then the callback, then every user instance is told the
                // login failed.
                super.onFailed(e);
                if (callback != null) {
                    callback.onFailed();
                }
                UserInstanceManager.getInstance().onRemoteLoginFailed();
            }
        });
    }
}
