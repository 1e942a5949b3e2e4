/*
 * Shows an OAuth authorization page in a WebView built at runtime and turns the redirect to the
 * callback URL into a result. onCreateActivity reads the URL extra that InstagramManager.authorize
 * put in the intent, builds and loads the WebView, then takes the listener InsCallBackManager
 * currently holds and clears WebView cookies. The inner client watches each navigation: a redirect
 * starting with the callback prefix gives that listener either the error query parameter or the
 * token and closes the screen. A page load error reports its description the same way.
 */
package com.ixriza.sdk.user.instagram;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.widget.activity.BaseSDKActivity;

public class InstagramActivity extends BaseSDKActivity {

    private ProgressDialog progressDialog;
    private WebView webView;
    private LinearLayout authContainer;
    private String url;
    /**
     * Captured once at creation, so a listener set in InsCallBackManager afterwards is not seen by
     * this screen.
     */
    private InsCallBackManager.OAuthDialogListener callback;

    private void readUrlFromIntent() {
        this.url = getIntent().getStringExtra(InstagramManager.EXTRA_URL);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_login_instagram;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        readUrlFromIntent();
        initWebView();
        initCallbackAndCookies();
    }

    private void initWebView() {

        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.sdk_loading_tooltip));

        authContainer = (LinearLayout) findViewById(R.id.auth_container);
        webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new InstagramWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The url field is only set in readUrlFromIntent, so that method has to run before this
        // one.
        webView.loadUrl(url);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        authContainer.addView(webView);

    }

    private void initCallbackAndCookies() {
        callback = InsCallBackManager.getInstance().getListener();

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing every cookie drops any session stored in the WebView, so the user meets the
        // sign-in page again.
        cookieManager.removeAllCookie();
    }

    private class InstagramWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // the callback URL carries the token, so only its prefix is logged
            LogUtil.d("shouldOverrideUrlLoading(InstagramActivity.java:81)-->>Redirecting URL "
                    + (url.startsWith(InstagramApp.mCallbackUrl) ? InstagramApp.mCallbackUrl : url));

            // Only redirects to the callback prefix are intercepted; returning false for any other
            // URL lets the WebView load the page itself.
            if (url.startsWith(InstagramApp.mCallbackUrl)) {
                // The token is the text between the first and second '='; for example, a redirect
                // ending in access_token=abc123 gives urls[1] = abc123.
                String urls[] = url.split("=");
                String error = Uri.parse(url).getQueryParameter("error");
                // An error query parameter takes precedence, so a denied authorization reports the
                // error and urls[1] is never read.
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onComplete(urls[1]);
                }
                // Hides any soft keyboard attached to the container before the screen finishes.
                AppUtil.closeInputMethod(authContainer);
                InstagramActivity.this.finish();
                // Returning true marks the callback URL as handled, so the WebView never loads it.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            LogUtil.d("onReceivedError(InstagramActivity.java:97)-->>Page error: " + description);

            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Any load failure ends the flow: the listener gets the description, and then the
            // dialog and the screen are closed.
            callback.onError(description);
            progressDialog.dismiss();
            InstagramActivity.this.finish();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            LogUtil.d("onPageStarted(InstagramActivity.java:107)-->>Loading URL: " + url);

            super.onPageStarted(webView, url, favicon);
            // Skips the dialog once finish has been called, for example after the callback
            // redirect or a load error.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Reads the title from the activity's own WebView field rather than the parameter;
            // both are the same view here.
            String title = InstagramActivity.this.webView.getTitle();
            if (title != null && title.length() > 0) {
                InstagramActivity.this.setTitle(title);
            }
            LogUtil.d("onPageFinished(InstagramActivity.java:122)-->>onPageFinished URL: " + url);
            // Each started page shows the dialog and each finished page dismisses it.
            progressDialog.dismiss();
        }

    }
}
