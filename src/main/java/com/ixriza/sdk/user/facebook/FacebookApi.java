/*
 * Wraps the Facebook SDK login for this module as a process-wide singleton. login shows a dialog
 * and wraps the caller's listener so the dialog is hidden on each outcome. It then either starts
 * the SDK login directly or, when a token already exists, first revokes permissions with a Graph
 * DELETE and restarts login from LoginAfterLogoutCallback. Results arrive through the
 * CallbackManager, which the host must feed via onActivityResult. Successful logins and logouts
 * are announced through FacebookDispatcher. The current listener and token are fields shared by
 * all calls, so a newer login replaces an earlier one's listener.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.BaseApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookApi extends BaseApi {

    static final String TAG = "b";

    /**
     * Read permissions requested on every login.
     */
    private static List<String> permissions = new ArrayList<>();

    static {
        permissions.add("email");
        permissions.add("public_profile");
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile FacebookApi instance;

    private FacebookApi() {
    }

    /**
     * Created by initCallbackManager at module start, or lazily in registerCallback if that
     * creation failed or never ran.
     */
    private CallbackManager callbackManager;
    String accessToken = null;

    /**
     * Holds the wrapped listener of the latest login. clearListener nulls it so later results go
     * nowhere.
     */
    OnFacebookLoginListener loginListener = null;

    void initCallbackManager() {
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("where", "FacebookApi|initFacebookApi");
                params.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountFacebookAuth", params);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    void logout() {
        // Does nothing when no token exists, so no status change is dispatched in that case.
        revokePermissions(new LogoutCallback());
    }

    boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    void clearListener() {
        this.loginListener = null;
    }

    public static FacebookApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("WeakerAccess")
    final void startLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        // The callback is registered before the login call so that the result delivered through
        // onActivityResult is routed to it.
        registerCallback(activity);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    private void registerCallback(final Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The activity is held weakly because the callback stays registered on the SDK's
        // LoginManager singleton after this call returns.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            public void handleLoginResult(LoginResult result) {
                // The token is stored and the status change dispatched before the listener check,
                // so both happen even when no listener is set.
                accessToken = result.getAccessToken().getToken();
                FacebookDispatcher.getInstance().dispatchStatusChanged();
                String tag = TAG;
                String message = "FacebookAccessToken=" + accessToken;

                if (loginListener != null) {
                    // An empty token only produces a toast; the listener is not notified.
                    if (!TextUtils.isEmpty(accessToken)) {
                        loginListener.onLoginSuccess(accessToken);
                    } else {
                        // AccessToken为空
                        if (null != activityRef.get())
                            ToastUtil.showToastShort(activityRef.get(), R.string.sdk_facebook_connection_failed_message);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                // An authorization error drops any current token and is reported as a
                // configuration fault. Other errors are logged as info only.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    reportAuthorizationError((FacebookAuthorizationException) e);
                } else {
                    try {
                        Map<String, String> params = new HashMap<>(4, 1.0F);
                        params.put("where", "FacebookApi|initLoginManager|onError");
                        params.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("accountFacebookAuth", params);
                    } catch (Throwable ue) {
                        ue.printStackTrace();
                    }
                }
                // The toast is skipped when the activity has already been garbage collected.
                if (null != activityRef.get())
                    ToastUtil.showToastShort(activityRef.get(), R.string.sdk_facebook_connection_failed_message);
                if (loginListener != null) {
                    loginListener.onLoginError();
                }
            }
        });
    }


    private void reportAuthorizationError(FacebookAuthorizationException exception) {
        Map<String, Object> params = new HashMap<>(2, 1);
        params.put("exception", Log.getStackTraceString(exception));
        IxriZaLogger.logFatal(exception, params, "FacebookConfigError", exception.getMessage());
    }

    void login(Activity activity, OnFacebookLoginListener loginListener) {
        if (null == activity) {
            return;
        }
        // The wrapper hides the dialog on success, cancel or error, and onActivityResult hides it
        // if forwarding throws.
        showDialog(activity);
        this.loginListener = new DialogDismissingLoginListener(loginListener);

        // With an existing token, the old session is revoked and logged out first, then login
        // restarts with the same activity.
        if (isLoggedIn()) {
            revokePermissions(new LoginAfterLogoutCallback(this, activity));
        } else {
            startLogin(activity);
        }
    }

    private void revokePermissions(GraphRequest.Callback callback) {
        // Without a token no request is made and the callback never runs.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }

        // A DELETE on /me/permissions/ revokes the app's granted permissions on the server before
        // the callback logs out locally.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                callback
        ).executeAsync();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Must be called from the host activity's result handler; without it the registered
            // Facebook callback never fires.
            if (null != callbackManager)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }

    }

    private class DialogDismissingLoginListener extends OnFacebookLoginListener {

        private OnFacebookLoginListener delegate;

        public DialogDismissingLoginListener(OnFacebookLoginListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoginSuccess(String accessToken) {
            hideDialog();
            delegate.onLoginSuccess(accessToken);
        }

        @Override
        public void onLoginCancel() {
            hideDialog();
            delegate.onLoginCancel();
        }

        @Override
        public void onLoginError() {
            hideDialog();
            delegate.onLoginError();
        }
    }

    class LogoutCallback implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            // Runs whatever the Graph response is, so local logout happens even if the revoke
            // request failed.
            LoginManager.getInstance().logOut();
            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }

}
