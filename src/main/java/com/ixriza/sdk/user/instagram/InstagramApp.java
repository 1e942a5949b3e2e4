package com.ixriza.sdk.user.instagram;

import android.app.Activity;
import android.net.Uri;

/**
 * Instagram's OAuth login in a WebView (InstagramActivity). The token comes back in the callback
 * URL (implicit grant), so the client secret never leaves the device and the activity is needed only
 * to start the login screen.
 */
public class InstagramApp {

    private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";

    /**
     * The redirect that ends the login; InstagramActivity watches for it. The last app built sets it.
     */
    public static String mCallbackUrl;

    private final String authUrl;
    private String accessToken;
    private OAuthAuthenticationListener listener;

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    public InstagramApp(Activity activity, String clientId, String clientSecret, String callbackUrl) {
        mCallbackUrl = callbackUrl;
        authUrl = Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", callbackUrl)
                .appendQueryParameter("response_type", "token")
                .build().toString();
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * The token of the last login, or null before one (and after clear).
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Opens the login page. The login screen hands the token (or the page error) back through
     * InsCallBackManager, which keeps it and tells the listener.
     */
    public void authorize(Activity activity) {
        InsCallBackManager.getInstance().setListener(new InsCallBackManager.OAuthDialogListener() {
            @Override
            public void onComplete(String access_token) {
                accessToken = access_token;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
        InstagramManager.getInstance().authorize(activity, authUrl);
    }

    /**
     * Forgets the token and the listener; a login screen still open then reaches nobody.
     */
    public void clear() {
        accessToken = null;
        listener = null;
    }
}
