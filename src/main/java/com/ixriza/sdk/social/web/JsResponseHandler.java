package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

/**
 * What a request handler may do with the page that called it: answer it and start activities
 * from its screen.
 */
public class JsResponseHandler {
    private final SocialJsInterface mJsInterface;

    public JsResponseHandler(SocialJsInterface jsInterface) {
        this.mJsInterface = jsInterface;
    }

    public void response(JsRequestDataWrapper dataWrapper) {
        mJsInterface.response(dataWrapper);
    }

    public void response(JsRequestDataWrapper dataWrapper, String key, Object value) {
        mJsInterface.response(dataWrapper, key, value);
    }

    public Activity getActivity() {
        return mJsInterface.mActivity;
    }

    public void startActivityForResult(Intent intent, int requestCode, JsInterface.OnActivityResultListener listener) {
        mJsInterface.startActivityForResult(intent, requestCode, listener);
    }
}
