package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A native object that a page calls through the name {@link #getJsInterfaceName()}. It is bound to
 * one WebView and its activity; answers go back by calling a function of the page.
 */
public abstract class JsInterface {
    /**
     * The page's function that receives every answer, as one JSON string argument.
     */
    public static final String RESPONSE_JS_FUNCTION = "onSocialResponse";

    /**
     * Called with the result of an activity started through
     * {@link #startActivityForResult(Intent, int, OnActivityResultListener)}.
     */
    public interface OnActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    protected Activity mActivity;
    private WebView mWebView;
    private final SparseArray<OnActivityResultListener> mResultListeners = new SparseArray<>();

    public void bind(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        webView.addJavascriptInterface(this, getJsInterfaceName());
    }

    public void unbind() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(getJsInterfaceName());
        }
        mWebView = null;
        mActivity = null;
    }

    public boolean hasBind() {
        return mWebView != null && mActivity != null;
    }

    /**
     * Calls the page's function with the argument as a JavaScript string. Main thread only.
     */
    public void runJs(String function, String argument) {
        if (!hasBind()) {
            return;
        }
        mWebView.evaluateJavascript(function + "(" + JSONObject.quote(argument) + ")", null);
    }

    /**
     * Starts an activity from the page's activity; its result reaches the listener once.
     */
    public void startActivityForResult(Intent intent, int requestCode, OnActivityResultListener listener) {
        if (mActivity == null) {
            return;
        }
        mResultListeners.put(requestCode, listener);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnActivityResultListener listener = mResultListeners.get(requestCode);
        if (listener != null) {
            mResultListeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        }
    }

    public abstract String getJsInterfaceName();
}
