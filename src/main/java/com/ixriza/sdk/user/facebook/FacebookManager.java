/*
 * Public entry for Facebook login, registration and account binding, registered as a user instance
 * by the module service. Each of the three flows runs FacebookApi.login to get an access token,
 * then sends it in a request built by an IAsyncObservableGenerator and executed through
 * IxriZaHttp. A UserAccountSubscriber forwards start and completion to the optional
 * UserApiActionCallback and logs server failures. The flows differ only in the endpoint, the
 * request fields and what happens once the account response is parsed. Logout, status checks,
 * result forwarding and release delegate to the FacebookApi singleton.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FacebookManager extends AbstractUserInstance {

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        // Reading the volatile field once into a local keeps the fast path to a single volatile
        // read; the lock is taken only while no instance exists.
        FacebookManager result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new FacebookManager();
                }
            }
        }
        return result;
    }

    private static volatile FacebookManager instance;
    private static final Object lock = new Object();

    /**
     * 绑定Facebook
     *
     * @param activity     Activity
     * @param userId       用户ID
     * @param userCallback 绑定回调接口
     */
    public void bindWithFacebook(final Activity activity, final String userId, final UserApiActionCallback userCallback) {
        if (null == activity) {
            return;
        }
        // Only onLoginSuccess is overridden, so cancel and error get the inherited behaviour of
        // OnFacebookLoginListener, and userCallback hears nothing of them.
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                // The HTTP call is tied to the activity passed in and runs only after Facebook has
                // returned a token.
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Binding sends the target user id with the token. The security password
                        // token is added only when the user has that feature enabled, and the game
                        // server id and VIP level are always sent.
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("userid", userId);
                        params.put("fbaccesstoken", accessToken);
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                        params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        // userCallback is optional; start and complete are only forwarded when it
                        // is non-null.
                        if (null != userCallback) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (null != userCallback) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    protected void onFailed(Throwable t) {
                        super.onFailed(t);
                        // Server-side failures are logged under their own event after the base
                        // class has handled them.
                        logServerAuthError(t);
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // A successful bind is only reported through UserCallbackManager; the
                        // parsed account is not used here.
                        UserCallbackManager.getInstance().onUserBound(1);
                    }
                });
            }
        });
    }


    /**
     * 是否返回Facebook登录信息
     *
     * @return 已登录时为 true
     */
    public boolean isLogin() {
        // True while the Facebook SDK holds a current access token.
        return FacebookApi.getInstance().isLoggedIn();
    }

    /**
     * Facebook登录
     *
     * @param activity     Activity
     * @param userCallback 登录结果回调接口
     */
    public void loginWithFacebook(final Activity activity, final UserApiActionCallback userCallback) {
        if (null == activity) {
            return;
        }
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Unlike binding, login sends only the identity type and the token.
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (null != userCallback) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (null != userCallback) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    protected void onFailed(Throwable t) {
                        super.onFailed(t);
                        logServerAuthError(t);
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // After a successful login, a toast is shown and the game reload step
                        // inherited from the base instance runs.
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                        handleReloadGame();
                    }
                });
            }
        });
    }

    /**
     * Facebook登出
     */
    public void logout() {
        // Revokes permissions and logs out only if a token exists; otherwise nothing happens.
        FacebookApi.getInstance().logout();
    }

    /**
     * Facebook回调处理
     *
     * @param requestCode 请求码
     * @param resultCode  请求结果码
     * @param data        返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult so that the Facebook login
        // result reaches FacebookApi.
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Facebook注册
     *
     * @param activity     Activity
     * @param userCallback 注册回调接口
     */
    public void registerWithFacebook(final Activity activity, final UserApiActionCallback userCallback) {
        if (null == activity) {
            return;
        }
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Registration sends the same fields as login, but to the register
                        // endpoint.
                        Map<String, Object> params = new HashMap<>();
                        params.put("identifytype", "fb");
                        params.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (null != userCallback) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (null != userCallback) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    protected void onFailed(Throwable t) {
                        super.onFailed(t);
                        logServerAuthError(t);
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Registration success is reported first, then the toast and the same
                        // reload step as login.
                        reportRegister();
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        handleReloadGame();
                    }
                });

            }
        });
    }

    public void release() {
        // Only the listener is dropped. Results arriving afterwards still update the stored token
        // and dispatch status changes, but reach no listener.
        FacebookApi.getInstance().clearListener();
    }

    private void logServerAuthError(Throwable t) {
        // Logging failures are swallowed so that a broken logger cannot disturb the failure path.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("where", "FacebookManager|reportFacebookServerAuthError");
            params.put("exception", Log.getStackTraceString(t));
            IxriZaLogger.logInfo("accountFacebookServerAuth", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
