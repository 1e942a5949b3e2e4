package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.component.preload.SonicSession;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.util.LinkOpener;

import java.io.File;
import java.io.FileInputStream;

/**
 * The screen of the social H5 pages (community, FAQ and support, event notices, questionnaires,
 * lottery and any page the game names). The page talks to the SDK through SocialJsInterface,
 * attached as "social". Files the preload already fetched are served from its cache, and local
 * pictures a page shows ({@link WebConstants#LOCAL_IMAGE_SCHEME}) from their file.
 */
public class SocialWebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    /**
     * The result this screen finishes with when its page asked the game to open one of its screens
     * (GameActionCallback): a page screen that started this one finishes with it too, so the player
     * lands in the game.
     */
    public static final int GAME_ACTION_RESULT_CODE = 0x5A01;

    private WebView mWebView;
    private SocialJsInterface mJsInterface;
    private SonicSession mSession;

    /**
     * Opens the page from the given activity, or from the application (in a new task) when there
     * is none.
     */
    public static void start(Context context, String url) {
        if (context == null) {
            context = IxriZaCore.getApplicationContext();
        }
        Intent intent = new Intent(context, SocialWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mSession = preloadSession(url);

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        mWebView.setWebViewClient(new SocialWebViewClient());

        mJsInterface = new SocialJsInterface(mSession != null);
        mJsInterface.bind(this, mWebView);
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * Null when the page was not preloaded, or the preload engine is not set up yet (the social
     * module sets it up when the server config arrives).
     */
    private static SonicSession preloadSession(String url) {
        try {
            return SonicEngine.getInstance().getSession(url);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == GAME_ACTION_RESULT_CODE) {
            setResult(GAME_ACTION_RESULT_CODE);
            finish();
            return;
        }
        if (mJsInterface != null) {
            mJsInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mJsInterface != null) {
            mJsInterface.unbind();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private class SocialWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            // market:, intent:, mailto: and app links belong to other apps.
            LinkOpener.openExternalLink(request.getUrl().toString());
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(WebConstants.LOCAL_IMAGE_SCHEME)) {
                try {
                    File file = new File(url.substring(WebConstants.LOCAL_IMAGE_SCHEME.length()));
                    return new WebResourceResponse("image/*", null, new FileInputStream(file));
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                    return null;
                }
            }
            if (mSession != null) {
                return mSession.requestResource(url);
            }
            return null;
        }
    }
}
