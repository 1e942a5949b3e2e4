/*
 * Drives the email-account flows: binding, checking, login, registration, password change and
 * reset, verification codes and email confirmation. Each network method hands IxriZaHttp a
 * generator that builds a parameter map and request body when asked, plus an anonymous observer
 * that passes start, success and completion on to the caller's optional callback. On success,
 * several flows update shared state: auto-login sessions and the user list in the SdkEmail
 * preference store, UserListStore, AccountManager and UserCallbackManager. The show methods open
 * screens, mostly through ARouter routes. One lazily created instance is shared.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.email.dialog.ModifyEmailPwdDialog;
import com.ixriza.sdk.user.email.dialog.VerifyEmailDialog;
import com.ixriza.sdk.user.email.emaillist.UserListStore;
import com.ixriza.sdk.user.email.http.CheckEmailSubscriber;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class EmailManager extends AbstractUserInstance {

    /**
     * Values for the codeType argument of sendVerifyCodeToEmailV5, sent as the opttype parameter
     * to request a code for a password reset or a passport bind.
     */
    public static final String CODE_TYPE_RESET = "reset_pwd";
    public static final String CODE_TYPE_BIND = "passport_bind";

    /**
     * Name of the preference store that holds both the per-account auto-login sessions, keyed by
     * account name, and the saved user list.
     */
    private static final String prefName = "SdkEmail";
    /**
     * Key of the saved user-list string, kept in the same store as the session entries, which use
     * account names as keys.
     */
    private static final String userListKey = "UserList";

    /**
     * volatile so a thread that skips the lock in getInstance sees a fully constructed manager,
     * not a partly initialised one.
     */
    private static volatile EmailManager instance;
    /**
     * Private monitor used only by getInstance, so outside code cannot hold this lock.
     */
    private static final Object lock = new Object();

    /**
     * Backs every session and user-list accessor in this class; created once, in the constructor.
     */
    private SharedPrefUtil sharedPref;

    /**
     * Private so getInstance is the only way in; it opens the store with the application context
     * from IxriZaCore, which must be available by the first getInstance call.
     */
    private EmailManager(){
        sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefName);
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads that both saw null from creating two managers.
     */
    public static EmailManager getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Links an email name and password to the current user, identified by the user id from
     * AccountManager. On success the name is recorded in UserListStore before the caller's
     * onSuccess, and UserCallbackManager then gets onUserBound with 0.
     */
    public void bindWithEmail(final Activity activity, final String name, final String password, final String emailVc, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "email");
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("name", name);
                // The password is never sent as typed; every request in this class that carries a
                // password passes it through PwdUtil.encryptSDKPwd first.
                params.put("password", PwdUtil.encryptSDKPwd(password));
                // A null or empty code is left out of the request rather than sent empty.
                if(!TextUtils.isEmpty(emailVc)){
                    params.put("emailvc", emailVc);
                }

                // sptoken is added only when the user has a security password enabled, while
                // serverid and paylevel are sent either way.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }

                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));

            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                UserListStore.recordLogin(accountInfo.getName(), accountInfo.getUserId());
                if(callback != null){
                    callback.onSuccess();
                }
                UserCallbackManager.getInstance().onUserBound(0);
            }

            // super runs first, so the observer's own start handling happens before the caller's
            // onStart; every observer here keeps this order in doOnStart and doOnComplete.
            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Asks the server about an email address. CheckEmailSubscriber parses the reply into an
     * AccountInfo, and the caller receives three flags from it, in order: passport created,
     * project existed, valid flag.
     */
    public void checkEmail(final Activity activity, final String email, final CheckEmailCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("email", email);
                return EmailApiProvider.getEmailApiService().checkEmail(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new CheckEmailSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                if(callback != null){
                    callback.onSuccess(accountInfo.isPassportcreated(), accountInfo.isProjectExisted(), accountInfo.isValidflag());
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Returns the string saveEmailAutoLoginSession stored under this account name; a null or empty
     * name returns null without touching the store.
     */
    public String getEmailAutoLoginSession(String account){
        if(TextUtils.isEmpty(account)){
            return null;
        }

        return sharedPref.getString(account);
    }

    /**
     * Raw user-list string as last given to saveEmailList; this class does not parse it.
     */
    public String getEmailListInfo(){
        return sharedPref.getString(userListKey);
    }

    /**
     * Signs in with an email name and password. On success it reports the login, saves the
     * auto-login session, records the name in UserListStore and shows a toast; the caller's
     * onSuccess runs before handleReloadGame.
     */
    public void loginWithEmail(final Activity activity, final String name, final String password, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", name);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");

                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                EmailManager.this.reportLogin();
                EmailManager.this.saveEmailAutoLoginSession(accountInfo);
                UserListStore.recordLogin(accountInfo.getName(), accountInfo.getUserId());
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                if(callback != null){
                    callback.onSuccess();
                }
                EmailManager.this.handleReloadGame();
            }

            // Only this method forwards failures to its callback; the other request methods here
            // never call callback.onFailed.
            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                if(callback != null){
                    callback.onFailed();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Changes the logged-in user's password, sending the user id from AccountManager with the old
     * and new passwords.
     */
    public void modifyEmailPassword(final Activity activity, final String oldPwd, final String newPwd, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("oldpassword", PwdUtil.encryptSDKPwd(oldPwd));
                params.put("password", PwdUtil.encryptSDKPwd(newPwd));

                return EmailApiProvider.getEmailApiService().modifyPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {

                // A new session is saved only when one was already stored for this name, so an
                // account without a stored auto-login session does not gain one here.
                if(!TextUtils.isEmpty(getEmailAutoLoginSession(accountInfo.getName()))){
                    saveEmailAutoLoginSession(accountInfo);
                }
                ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);
                if(callback != null){
                    callback.onSuccess();
                }
                // The listener is optional; when set, it gets onUserInfoChanged with 1 and the
                // current user info from AccountManager, after the caller's onSuccess.
                OnUserCallbackListener callbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if(callbackListener != null){
                    callbackListener.onUserInfoChanged(1, AccountManager.getInstance().getIxriZaUserInfo());
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Drops the stored session for this account name, so the rejected session is no longer kept
     * under it.
     */
    @Override
    public void onRemoteVerifySessionIdFailed(String accountName){
        removeEmailAutoLoginSession(accountName);
    }

    /**
     * Creates an email account; the code is sent only when non-empty. Success runs the same steps
     * as login, with reportRegister and a registration toast in place of the login ones, and
     * without an onFailed override.
     */
    public void registerWithEmail(final Activity activity, final String name, final String password, final String emailVc, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", name);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");
                if(!TextUtils.isEmpty(emailVc)){
                    params.put("emailvc", emailVc);
                }

                return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                EmailManager.this.reportRegister();
                EmailManager.this.saveEmailAutoLoginSession(accountInfo);
                UserListStore.recordLogin(accountInfo.getName(), accountInfo.getUserId());
                ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                if(callback != null){
                    callback.onSuccess();
                }
                EmailManager.this.handleReloadGame();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Null or empty names are ignored, as in getEmailAutoLoginSession.
     */
    public void removeEmailAutoLoginSession(String account){
        if(TextUtils.isEmpty(account)){
            return;
        }

        sharedPref.remove(account);
    }

    /**
     * Resets a password using the email, the emailed code and the new password. A plain
     * SdkHttpResultObserver handles the reply, so the account is parsed here from the data string.
     */
    public void resetEmailPassword(final Activity activity, final String email, final String securityCode, final String newPwd, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("email", email);
                params.put("emailvc", securityCode);
                params.put("password", PwdUtil.encryptSDKPwd(newPwd));
                return EmailApiProvider.getEmailApiService().resetPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                /**
                 * 如果该邮箱账号已经登录，则同步更新session id，如果是同一个账号，则可以刷新sessionid
                 */
                AccountInfo newEmailAccount = AccountInfo.parseAccountInfo(data);
                // A null parse result, or an empty new session id, leaves the logged-in account
                // untouched. TextUtils.equals also counts two null emails as equal.
                if(newEmailAccount != null){
                    AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                    if(loginedAccount != null  && TextUtils.equals(loginedAccount.getEmail(), newEmailAccount.getEmail())
                            && !TextUtils.isEmpty(newEmailAccount.getSessionId())){
                        loginedAccount.setSessionId(newEmailAccount.getSessionId());
                        AccountManager.getInstance().updateAccount(loginedAccount);
                    }
                }

                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
                // Removes the entry keyed by this email text; sessions are saved under the account
                // name, so this clears the entry whose name equals the email.
                removeEmailAutoLoginSession(email);
                if(callback != null){
                    callback.onSuccess();
                }
                // Checked after the callback: if nobody is logged in, the login entry screen opens
                // so the user can sign in with the new password.
                if(AccountManager.getInstance().getLoginedAccount() == null){
                    EmailManager.this.showLoginEmailDialog(activity, false);
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });


    }

    /**
     * Null input stores nothing. Otherwise the value is keyed by the account name, so
     * getEmailAutoLoginSession and removeEmailAutoLoginSession must be given that same name to
     * reach it.
     */
    public void saveEmailAutoLoginSession(AccountInfo accountInfo){
        if(accountInfo == null){
            return;
        }

        String account = accountInfo.getName();
        String userId = accountInfo.getUserId();
        String sessionId = accountInfo.getSessionId();

        // Stored under the account name as userId, the literal "IxriZa", then sessionId. For
        // example, userId "42" and sessionId "abc" give "42OneMTabc". A null part becomes the text
        // "null" through string concatenation.
        sharedPref.putString(account, userId + "IxriZa" + sessionId);
    }

    /**
     * Stores the list string as given under userListKey, where getEmailListInfo reads it back.
     */
    public void saveEmailList(String userListInfo){
        sharedPref.putString(userListKey, userListInfo);
    }

    /**
     * Requests a code sent to the email; codeType goes out as opttype, for which the class defines
     * CODE_TYPE_RESET and CODE_TYPE_BIND. The reply data is ignored, so success only reaches the
     * callback's onSuccess.
     */
    public void sendVerifyCodeToEmailV5(final Activity activity, final String email, final String codeType, final UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifyid", email);
                params.put("opttype", codeType);

                return UserBaseApiServiceFactory.getUserBaseApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * The bind, login, new-game and switch screens share one ARouter route and differ only in the
     * type extra: 2 here, 3 for login, 1 for new game and 4 for switch.
     */
    public void showBindEmailDialog(Activity activity){
        ARouter.getInstance()
                .build("/omt_sdk_account_email/email/entry")
                .withInt("type", 2)
                .navigation();
    }

    public void showLoginEmailDialog(Activity activity, boolean immediateActive){
        ARouter.getInstance()
                .build("/omt_sdk_account_email/email/entry")
                .withInt("type", 3)
                .navigation();
    }

    /**
     * Unlike the routed screens, the password-change and email-verify dialogs are created on the
     * given activity and shown at once.
     */
    public void showModifyEmailPwdDialog(Activity activity) {
        ModifyEmailPwdDialog dialog = ModifyEmailPwdDialog.create(activity);
        dialog.show();
    }

    /**
     * Opens the reset-password route, passing the email as the email extra.
     */
    public void showResetPwdDialog(Activity activity, String email){
        ARouter.getInstance()
                .build("/omt_sdk_account_email/email/reset_pwd")
                .withString("email", email)
                .navigation();
    }

    public void showStartNewGameDialog(Activity activity){
        ARouter.getInstance()
                .build("/omt_sdk_account_email/email/entry")
                .withInt("type", 1)
                .navigation();
    }

    public void showSwitchEmailDialog(Activity activity){
        ARouter.getInstance()
                .build("/omt_sdk_account_email/email/entry")
                .withInt("type", 4)
                .navigation();
    }

    public void showVerifyEmailDialog(Activity activity) {
        VerifyEmailDialog dialog = VerifyEmailDialog.create(activity);
        dialog.show();
    }

    /**
     * Asks the server to send a confirmation link to the current user's email, along with the game
     * language, an optional security-password token, and the server id and VIP level. On success
     * the caller's onSuccess runs first, then a tip dialog appears whose OK button has no click
     * listener.
     */
    public void verifyEmail(final Activity activity, final String email, final  UserApiActionCallback callback){
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("email", email);
                params.put("language", IxriZaCore.getGameLanguageStr());

                if(SecurityPwdManager.getInstance().isUserEnableSecurityPwd()){
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }

                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                return EmailApiProvider.getEmailApiService().verify(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                if(callback != null){
                    callback.onSuccess();
                }
                new TipDialog.Builder(activity)
                        .setMessage(R.string.sdk_email_confirmation_link_sent_tooltip)
                        .setPositiveButton(R.string.sdk_ok_button, null)
                        .show();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }

            // For BUSINESS_EMAIL_BINDED the current session is re-verified through LoginManager,
            // with empty strings for name, id and session when nobody is logged in. false is
            // returned for every code, this one included.
            @Override
            protected boolean handleServerError(String code, String headMessage) {
                if("BUSINESS_EMAIL_BINDED".equals(code)){
                    AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                    LoginManager.getInstance().verifySessionId(activity,
                            accountInfo == null ? "" : accountInfo.getName(),
                            accountInfo == null ? "" : accountInfo.getUserId(),
                            accountInfo == null ? "" : accountInfo.getSessionId(),
                            false,
                            false,
                            null);
                }
                return false;
            }
        });
    }
}
