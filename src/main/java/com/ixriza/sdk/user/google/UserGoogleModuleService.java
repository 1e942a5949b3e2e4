/*
 * Module entry point reached through its ARouter route path. initModule validates the google
 * section of SDKConfig, gives the client id to the GoogleManager singleton, registers that manager
 * with UserInstanceManager, and only then hooks GoogleApiManager. The hook reads the handler in
 * field zat by reflection and puts in its place a proxy on the same looper that forwards each
 * message. An Exception thrown while dispatching is caught there and logged with the version
 * cached by GoogleApiHelper.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_account_google/init")
public class UserGoogleModuleService implements IModuleService {

    /**
     * Does nothing; all setup happens in initModule.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        SDKConfig.GoogleConfig google = config.google;
        // A missing section and an empty client id both fail: the problem is logged as fatal, then
        // the exception stops initialisation before any manager is registered.
        if (google == null || TextUtils.isEmpty(google.googlePlayClientId)) {
            try {
                Map<String, Object> logMsgMap = new HashMap<>();
                logMsgMap.put("where", "UserGoogleModuleService|initModule");
                logMsgMap.put("what", "配置文件内容异常，google节点错误");
                // Logging sits in its own try so a logger failure cannot replace the
                // IllegalArgumentException thrown below.
                IxriZaLogger.logFatal(null, logMsgMap, "GoogleConfigError", "");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的google内容是否正确！");
        }
        GoogleManager googleManager = GoogleManager.getInstance();
        googleManager.setServerClientId(google.googlePlayClientId);
        UserInstanceManager.getInstance().registerUserInstance(googleManager);

        // Runs after registration; if the hook fails it is logged and ignored, and the Google
        // manager stays registered.
        hook(activity);
    }

    // Replaces the handler of the Google API manager with a proxy that catches dispatch exceptions
    private void hook(Activity activity) {
        try {
            Class<?> clazz = GoogleApiManager.class;
            GoogleApiManager apiManager = GoogleApiManager.zam(activity.getApplicationContext());

            Field handler = clazz.getDeclaredField("zat");
            handler.setAccessible(true);
            Handler originHandler = (Handler) handler.get(apiManager);

            // Built on the original handler's looper so proxied messages run on the same thread as
            // before.
            HandlerProxy proxy = new HandlerProxy(originHandler.getLooper());
            proxy.setTarget(originHandler);

            handler.set(apiManager, proxy);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            IxriZaLogger.logError(throwable);
        }
    }

    private static class HandlerProxy extends Handler {
        private Handler target;
        HandlerProxy(Looper looper) {
            super(looper);
        }
        void setTarget(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                LogUtil.e("Google--->dispatchMessage by proxy");
                // Forwarding to dispatchMessage rather than handleMessage keeps the original
                // handler's own callback and any Message callback in effect.
                target.dispatchMessage(msg);
            } catch (Exception e) {
                reportError(e);
                e.printStackTrace();
            }
        }

        private void reportError(Exception e) {
            try {
                Map<String, String> logMsgMap = new HashMap<>();
                // clientVersion is -1 if GoogleApiHelper.checkGooglePlayServices has not run yet.
                logMsgMap.put("where", "GoogleApi|HandlerProxy, version:" + GoogleApiHelper.clientVersion);
                logMsgMap.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, logMsgMap);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
