/*
 * Public entry point for Google account features: it forwards achievement, video and
 * activity-result calls to GoogleApi and turns sign-in auth codes into server login, register and
 * bind requests. Each account flow calls GoogleApi.signIn with a callback that receives the server
 * auth code and then runs an IxriZaHttp request with identifytype "gg". Server success notifies
 * the stored login and bind listeners and, for login and register, reloads the game; server
 * failures are logged at info level. The instance is a lazily created singleton that also stores a
 * refused-authorization flag in shared preferences.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class GoogleManager extends AbstractUserInstance {
    private static final String PREF_NAME = "SdkGoogle";
    /**
     * Preference key for the refused-authorization flag, stored in the "SdkGoogle" preferences
     * file.
     */
    private static String KEY_GOOGLE_AUTH_REFUSED = "GoogleAuthRefused";
    private SharedPrefUtil prefUtil;
    private OnGoogleLoginListener loginListener;
    private OnGoogleBindListener bindListener;
    private String serverClientId;

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static GoogleManager getInstance() {
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                }
            }
        }
        return instance;
    }

    private static volatile GoogleManager instance;

    /**
     * Preferences use the application context, so this singleton holds no activity.
     */
    private GoogleManager() {
        prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    /**
     * Notifies the login listener only when isGoogleBound is true, and that check may create the
     * Games clients.
     */
    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        if (loginListener != null && GoogleApi.getInstance().isGoogleBound()) {
            loginListener.onLoginSuccess();
        }
    }

    /**
     * Clears only GoogleApi's activity and auth callback; the listeners stored here stay set.
     */
    public void release() {
        GoogleApi.getInstance().clear();
    }

    /**
     * 是否拒绝过授权
     */
    public boolean getGoogleAuthRefused() {
        return prefUtil.getBoolean(KEY_GOOGLE_AUTH_REFUSED);
    }

    public void saveGoogleAuthRefused(boolean authRefused) {
        prefUtil.putBoolean(KEY_GOOGLE_AUTH_REFUSED, authRefused);
    }

    /**
     * 设置登录监听
     */
    public void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        loginListener = listener;
    }

    public OnGoogleLoginListener getOnGoogleLoginListener() {
        return loginListener;
    }

    /**
     * 配置google client id
     */
    void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
        GoogleApi.getInstance().setServerClientId(serverClientId);
    }

    String getServerClientId() {
        return serverClientId;
    }

    /**
     * 解锁成就
     */
    public void unlockAchievement(String achievementId) {
        GoogleApi.getInstance().unlockAchievement2(achievementId);
    }

    /**
     * 成就增量
     */
    public void incrementAchievement(String achievementId, int step) {
        GoogleApi.getInstance().incrementAchievement2(achievementId, step);

    }

    /**
     * 打开成就
     */
    public void displayAchievement() {
        GoogleApi.getInstance().displayAchievement2();
    }

    /**
     * 展示游戏录像
     */
    public void showVideoOverlay() {
        GoogleApi.getInstance().showVideoOverlay2();
    }

    /**
     * 是否绑定了Google账号
     */
    public boolean isLoginByGoogle() {
        return GoogleApi.getInstance().isGoogleBound();
    }

    /**
     * 用google账号登录
     */
    public void loginWithGoogleGames(Activity activity, UserApiActionCallback loginCallback) {
        if (activity == null) {
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                loginAccount(activity, authCode, loginCallback);
            }
        });
    }

    /**
     * 用google账号注册一个账号
     */
    public void registerWithGoogleGames(Activity activity, UserApiActionCallback registerCallback) {
        if (activity == null) {
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "gg");
                        params.put("ggauthcode", authCode);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        reportRegister();
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        reportServerAuthError(throwable);
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (registerCallback != null) {
                            registerCallback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (registerCallback != null) {
                            registerCallback.onComplete();
                        }
                    }
                });
            }
        });

    }

    /**
     * Binds the Google account to the logged-in user; showToast decides whether the callback's
     * start and complete run and whether bindListener hears of failure.
     */
    void bindAccount(Activity activity, String authCode, boolean showToast, UserApiActionCallback registerCallback) {
        if (activity == null) {
            return;
        }
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "gg");
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("ggauthcode", authCode);
                // The security password token is sent only when the user has that feature enabled.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                // The game server id and VIP level go with every bind request.
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber(showToast) {
            // On success both listeners are always notified, whatever showToast is, and then the
            // bound event goes to UserCallbackManager.
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                if (bindListener != null) {
                    bindListener.onBindSuccess(AccountManager.getInstance().getIxriZaUserInfo());
                }
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }

                UserCallbackManager.getInstance().onUserBound(2);
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (showToast && registerCallback != null) {
                    registerCallback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (showToast && registerCallback != null) {
                    registerCallback.onComplete();
                }
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                reportServerAuthError(throwable);
                if (showToast && bindListener != null) {
                    bindListener.onBindFailed();
                }

            }
        });
    }

    /**
     * Logs server auth failures at info level under "accountGoogleServerAuth"; any exception
     * thrown while logging is only printed.
     */
    private void reportServerAuthError(Throwable throwable) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("where", "GoogleManager|reportGoogleServerAuthError");
            params.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logInfo("accountGoogleServerAuth", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定现有账号
     */
    public void bindWithGoogleGames(Activity activity, boolean showToast, UserApiActionCallback bindCallback) {
        if (activity == null) {
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                bindAccount(activity, authCode, showToast, bindCallback);
            }
        });
    }

    public OnGoogleBindListener getOnGoogleBindListener() {
        return bindListener;
    }

    public void setOnGoogleBindListener(OnGoogleBindListener listener) {
        this.bindListener = listener;
    }

    /**
     * 在onActivityResult中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the auth code to the login endpoint; on success it shows a toast, notifies the login
     * listener and reloads the game, and failures are logged as server auth errors.
     */
    void loginAccount(Activity activity, String authCode, UserApiActionCallback loginCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("identifytype", "gg");
                params.put("ggauthcode", authCode);
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                handleReloadGame();
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                reportServerAuthError(throwable);
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (loginCallback != null) {
                    loginCallback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (loginCallback != null) {
                    loginCallback.onComplete();
                }
            }
        });

    }

}
