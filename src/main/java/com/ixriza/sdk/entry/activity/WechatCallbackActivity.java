/*
 * Starts a WeChat login or share on API objects that are looked up by class name through
 * Reflection, and passes the result back to them. newInstance writes the type into the intent, and
 * onCreate starts the matching flow. The result then arrives through onNewIntent or
 * onActivityResult, each of which forwards it and finishes the activity. If a lookup fails, its
 * field stays null, and every call for that API returns at once.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.core.util.Reflection;

@Route(path = "/sdk_entry/wechat")
public class WechatCallbackActivity extends Activity {
    private boolean mIsNew;
    private int mType;
    private Object wechatLoginApi;
    private Object wechatShareApi;

    /**
     * An Application context has no task of its own, so NEW_TASK is added. Without it, starting an
     * activity from a non-activity context fails.
     */
    public static Intent newInstance(Context context, int type) {
        Intent intent = new Intent(context, WechatCallbackActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("wechat_callback_type", type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both APIs are resolved on every creation, whatever the type, because the unknown-type
        // branch below uses both.
        wechatLoginApi = getWechatLoginApi();
        wechatShareApi = getWechatShareApi();
        mIsNew = true;
        mType = getIntent().getIntExtra("wechat_callback_type", 0);
        // type 1: login, type 2: share
        if (mType == 1) {
            doLogin();
        } else if (mType == 2) {
            doShare();
        } else {
            // A missing extra reads as 0 and lands here. The incoming intent goes to both handlers
            // with request and result codes of -1, and each API decides whether it is meant for
            // it.
            handleLoginResult(-1, -1, getIntent());
            handleShareResult(getIntent());
            finish();
        }
    }

    /**
     * Calls the static getInstance of the login API class by name. Any exception is printed and
     * null is returned.
     */
    private Object getWechatLoginApi() {
        try {
            final String path = "com.ixriza.sdk.user.wechat.WechatApi";
            final String method = "getInstance";
            return Reflection.invokeStaticMethod(path, method, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object getWechatShareApi() {
        try {
            final String path = "com.ixriza.sdk.share.wechat.WechatShareApi";
            final String method = "getInstance";
            return Reflection.invokeStaticMethod(path, method, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate only clears the flag. Any later resume closes the
        // activity, so it does not stay on screen when it comes back to the front without a result
        // having finished it first.
        if (mIsNew) {
            mIsNew = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to this running instance carries the result. Login gets fixed codes
        // of 0 and 0 because no request code exists on this path.
        if (mType == 1) {
            handleLoginResult(0, 0, intent);
        } else if (mType == 2) {
            handleShareResult(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mType still holds the value read in onCreate, so the result goes to the flow that was
        // started.
        if (mType == 1) {
            handleLoginResult(requestCode, resultCode, data);
        } else if (mType == 2) {
            handleShareResult(data);
        }

        finish();
    }

    private void doLogin() {
        if (wechatLoginApi == null) {
            return;
        }
        try {
            // doLogin is looked up with an Activity parameter, and this activity is passed so the
            // API can launch from it and get its result back here.
            Reflection.invokeMethod(wechatLoginApi.getClass(), "doLogin", wechatLoginApi, new Class[]{Activity.class}, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleLoginResult(int requestCode, int resultCode, Intent intent) {
        if (wechatLoginApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatLoginApi.getClass(), "handleLoginResult", wechatLoginApi, new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doShare() {
        if (wechatShareApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatShareApi.getClass(), "doShare", wechatShareApi, new Class[]{Activity.class}, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleShareResult(Intent intent) {
        if (wechatShareApi == null) {
            return;
        }
        try {
            Reflection.invokeMethod(wechatShareApi.getClass(), "handleShareResult", wechatShareApi, new Class[]{Intent.class}, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
