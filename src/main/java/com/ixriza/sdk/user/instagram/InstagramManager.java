/*
 * Singleton user-account backend for Instagram that the SDK registers with its other account
 * types. Three methods send an Instagram access token to the SDK server to bind it to a user, log
 * in or register. Each builds its parameters inside the observable generator handed to
 * IxriZaHttp.execute and forwards start and completion to an optional UserApiActionCallback.
 * Authorization takes two paths: authorize(activity, url) opens InstagramActivity directly, while
 * init builds an InstagramApp from the static client id, secret and callback URL, which
 * setAuthListener and authorize(activity) require and release discards.
 */
package com.ixriza.sdk.user.instagram;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.AbstractUserInstance;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.instagram.http.InstagramApiFactory;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class InstagramManager extends AbstractUserInstance {

    private static volatile InstagramManager instance;
    private static final Object lock = new Object();
    /**
     * Read by init when the InstagramApp is built; it is not final, so it can be switched to one
     * of the two constants below before init is called.
     */
    public static String CALLBACK_URL = "http://instagram/callback";
    public static final String OLD_CALLBACK_URL = "http://instagram/callback";
    public static final String NEW_CALLBACK_URL = "http://ixriza.co/callback";
    /**
     * CLIENT_ID and CLIENT_SECRET must be assigned before init, which passes whatever they hold at
     * that moment.
     */
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;

    public static final String EXTRA_URL = "InsUrl";

    /**
     * Null until init and again after release; ensureInitialized guards the methods that use it.
     */
    private InstagramApp app;

    /**
     * Double-checked locking on a private lock object; the volatile field makes the fully
     * constructed instance visible to other threads.
     */
    public static InstagramManager getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InstagramManager();
                }
            }
        }

        return instance;
    }

    private InstagramManager(){}

    public void bindWithInstagram(Activity activity, final String accessToken, final String userId, final UserApiActionCallback callback){

        // The map is built inside generateObservable, so identifiers and security-password state
        // are read when IxriZaHttp asks for the observable, not at this call.
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("igaccesstoken", accessToken);
                mapParams.put("userid", userId);
                mapParams.put("authid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAuthId());

                // sptoken is sent only when the user has a security password enabled; serverid and
                // paylevel are sent in every case.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    mapParams.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }

                mapParams.put("serverid",SecurityPwdManager.getInstance().getGameServerId());
                mapParams.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                return InstagramApiFactory.getApiService().bindIG(SdkRequestBodyFactory.createRequestBody(mapParams));
            }
        }, new UserAccountSubscriber(){

            // Left empty, so a successful bind shows no toast and does not reload the game here.
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {

            }

            @Override
            public void doOnStart() {
                // The super call runs before the caller's callback, and a null callback is
                // allowed.
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    public void loginWithInstagram(final Activity activity, final String accessToken, final UserApiActionCallback callback){

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {

                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("igaccesstoken", accessToken);
                // Login and registration send the same fields; only the endpoint and the success
                // handling differ.
                mapParams.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
                mapParams.put("originalid",IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getOriginalId());

                return InstagramApiFactory.getApiService().loginIG(SdkRequestBodyFactory.createRequestBody(mapParams));
            }
        }, new UserAccountSubscriber(){

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // On login success the user gets a short toast and the game is reloaded through
                // the base class.
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                InstagramManager.this.handleReloadGame();
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    public void registerWithInstagram(Activity activity, final String accessToken, final UserApiActionCallback callback){

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {

                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("igaccesstoken", accessToken);
                mapParams.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
                mapParams.put("originalid",IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getOriginalId());

                return InstagramApiFactory.getApiService().regIG(SdkRequestBodyFactory.createRequestBody(mapParams));

            }
        }, new UserAccountSubscriber(){

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // Registration reports the new account before reloading the game, where login
                // shows a toast instead.
                InstagramManager.this.reportRegister();
                InstagramManager.this.handleReloadGame();
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if(callback != null){
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Opens the WebView screen for an authorization URL that is already built; the result goes to
     * whatever listener InsCallBackManager holds, so set it before this call.
     */
    public void authorize(Activity activity, String url){

        Intent intent = new Intent(activity, InstagramActivity.class);
        intent.putExtra(EXTRA_URL, url);

        activity.startActivity(intent);

    }

    public void init(Activity activity){
        // Each call builds a new InstagramApp from the current static values, replacing any
        // earlier one.
        app = new InstagramApp(activity, CLIENT_ID, CLIENT_SECRET, CALLBACK_URL);
    }

    public InstagramApp getmInstagramApp() {
        return app;
    }

    public void setmInstagramApp(InstagramApp app) {
        this.app = app;
    }

    /**
     * Wraps the public listener in InstagramApp's own listener type. On success the token is
     * fetched from the app when the callback fires, not passed in. A null listener turns both
     * callbacks into no-ops, and calling this before init throws IllegalStateException.
     */
    public void setAuthListener(final OAuthAuthenticationListener listener){
        ensureInitialized();
        app.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
                if(listener != null){
                    listener.onSuccess(InstagramManager.this.app.getAccessToken());
                }
            }

            @Override
            public void onFail(String error) {
                if(listener != null){
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * Starts authorization through InstagramApp, so init must come first and setAuthListener
     * usually does too; the result arrives through that listener.
     */
    public void authorize(Activity activity){

        ensureInitialized();

        app.authorize(activity);

    }

    private void ensureInitialized(){
        if(app == null){
            throw new IllegalStateException("Instagram未初始化");
        }
    }

    /**
     * Calling this again, or before init, does nothing; afterwards setAuthListener and
     * authorize(activity) throw until init runs again.
     */
    public void release(){
        if(app != null){
            app.clear();
            app = null;
        }
    }
}
