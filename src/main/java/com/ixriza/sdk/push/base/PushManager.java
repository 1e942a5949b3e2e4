/*
 * Process-wide coordinator between one push provider, stored push-open messages and the SDK
 * server. registerPushInstance sets the provider and refreshes the token without reporting. After
 * login, registerPushToken sends the known token, or else refreshes with reporting on.
 * checkPushMessage saves the push payload from a launch Intent into shared preferences.
 * reportStoredPushMessage later parses it, dispatches any custom info, reports the open to the
 * server and optionally to the report service, and then clears it. Calls before
 * registerPushInstance do nothing, because most methods return early while pushInstance is null.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.http.PushHttpHelper;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.provider.ReportProviderService;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private static final String PREF_NAME = "SdkPush";
    /**
     * Holds the raw push payload string from the launch Intent; an empty string means nothing is
     * pending.
     */
    private static final String KEY_PUSH_MESSAGE_INFO =  "PushMessageInfo";

    private IPushInstance pushInstance;
    private PushCallback callback;
    /**
     * Created lazily on first use by checkPushMessage or reportStoredPushMessage, always with the
     * application context.
     */
    private SharedPrefUtil sharedPrefs;
    /**
     * Set once by onUserLogined and never reset in this class, so after a logout registerPushToken
     * still passes this check and relies on the user id check.
     */
    private boolean userLogined = false;

    /**
     * The holder class is loaded on the first getInstance call, which gives a lazy singleton that
     * class initialisation keeps thread-safe.
     */
    private static class InstanceHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    private PushManager() {
    }

    void onUserLogined() {
        this.userLogined = true;
    }

    void registerPushToken() {
        LogUtil.e("registerPushTokenToSdkServer: ");

        // Both a provider and a prior login are required, so a login event that arrives before
        // registerPushInstance registers nothing.
        if(pushInstance == null || !userLogined) {
            return;
        }

        String userId = AccountProvider.getUserId();
        if(StringUtil.isEmpty(userId)) {
            return;
        }

        // A cached token is sent right away; otherwise refreshToken(..., true) fetches one and
        // registers it from the listener once the token arrives.
        String token = pushInstance.getToken();
        if(!TextUtils.isEmpty(token)) {
            registerDeviceToServer(userId, token);
        } else {
            refreshToken("", true);
        }
    }

    String getPushToken() {
        // Returns "" only when no provider is set; a BasePush provider can still return null
        // before its first successful refresh.
        return pushInstance == null ? "" : pushInstance.getToken();
    }

    public static PushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores only a non-empty payload and overwrites any earlier one, so of two taps before
     * reporting, only the last is kept.
     */
    public void checkPushMessage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        if(intent.hasExtra(PushNotificationManager.KEY_PUSH_INFO)) {
            String msgInfo = intent.getStringExtra(PushNotificationManager.KEY_PUSH_INFO);
            if (!StringUtil.isEmpty(msgInfo)) {
                if (sharedPrefs == null) {
                    sharedPrefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
                }
                sharedPrefs.putString(KEY_PUSH_MESSAGE_INFO, msgInfo);
            }
        }
    }

    /**
     * Flags are read from the server config, or from a default ServerConfig when none is loaded.
     */
    void reportStoredPushMessage() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if(serverConfig == null) {
            serverConfig = new ServerConfig();
        }
        boolean isNotificationClearAll = serverConfig.isNotificationClearAll();
        boolean isPushDataReport = serverConfig.isPushDataReport();

        if(pushInstance == null) {
            return;
        }
        if(sharedPrefs == null) {
            sharedPrefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
        }

        final String token = pushInstance.getToken();
        final String msgInfo = sharedPrefs.getString(KEY_PUSH_MESSAGE_INFO);
        // With no token or no payload, nothing is cleared, so a stored message waits for the next
        // online or reline event once a token exists.
        if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(msgInfo)) {
            PushInfo pushInfo = null;
            try {
                // A payload that Gson can't parse is logged and leaves pushInfo null; it is still
                // cleared below, so a bad payload is dropped rather than retried.
                pushInfo = new Gson().fromJson(msgInfo, PushInfo.class);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
            if (pushInfo != null) {
                try {
                    PushInfo.CustomInfo customInfo = pushInfo.getCustomInfo();
                    if (customInfo != null) {
                        // Dispatch failures are caught on their own, so the open report below
                        // still runs when handling the custom info throws.
                        PushDispatcher.dispatch(customInfo);
                    }
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                }
                final String msgInfoJson = pushInfo.getMsgInfo();
                if (!StringUtil.isEmpty(msgInfoJson)) {
                    // The request is only queued here; its outcome doesn't decide whether the
                    // payload is cleared.
                    IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                        @Override
                        public Observable<SdkHttpResult> generateObservable() {
                            Map<String, Object> paramsMap = new HashMap<>();
                            String duid = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
                            paramsMap.put("userid", AccountProvider.getUserId());
                            paramsMap.put("deviceid", duid);
                            paramsMap.put("devicetoken", token);
                            paramsMap.put("msginfo", msgInfoJson);

                            return PushHttpHelper.getPushApiService().messageOpen(SdkRequestBodyFactory.createRequestBody(paramsMap));
                        }
                    }, new SimpleSdkHttpResultObserver(false));
                    // The Kafka-style report runs only when the server config turns it on, and
                    // only when msgInfo is non-empty.
                    if (isPushDataReport) {
                        reportPushOpen(msgInfoJson);
                    }
                }
            }
            // The payload is cleared right after the report is queued, so it is sent at most once
            // whether or not the request succeeds.
            sharedPrefs.putString(KEY_PUSH_MESSAGE_INFO, "");
            // Clears every notification this app has posted, not just the one that was tapped.
            if (isNotificationClearAll) {
                cancelAllNotifications();
            }
        }
    }

    public PushCallback getPushCallback() {
        return callback;
    }

    /**
     * The provider's token changed (SdkFirebaseInstanceIdService): fetch it again and send it to the
     * server, if a user id exists.
     */
    public void refreshToken() {
        refreshToken("", true);
    }

    /**
     * The listener runs only when the provider's cached token actually changes, so repeat calls
     * with an unchanged token never reach the server.
     */
    public void refreshToken(final String token, final boolean reportToBackend) {
        if (pushInstance != null) {
            pushInstance.refreshToken(token, new IPushInstance.OnTokenRefreshedListener() {
                @Override
                public void onTokenRefreshed(final String newToken) {
                    // registerPushInstance passes false, so the first token is cached but not
                    // sent; sending waits for registerPushToken after login.
                    if(!reportToBackend) {
                        return;
                    }
                    // This path checks only for a user id and not the userLogined flag, so a
                    // provider-driven refresh can register the token before a login event.
                    String userId = AccountProvider.getUserId();
                    if(StringUtil.isEmpty(userId)) {
                        return;
                    }
                    registerDeviceToServer(userId, newToken);
                }
            });
        }
    }

    public void registerDidReceiveMessageCallback(PushCallback callback) {
        this.callback = callback;
    }

    /**
     * A null provider is ignored and leaves any earlier one in place; a new one replaces the old
     * one and starts a non-reporting refresh.
     */
    public void registerPushInstance(IPushInstance pushInstance) {
        if(pushInstance == null) {
            return;
        }
        this.pushInstance = pushInstance;
        refreshToken("", false);
    }

    private void registerDeviceToServer(final String userId, final String token) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                LogUtil.e("registerDevice:" + token);
                return PushHttpHelper.getPushApiService().registerDevice(PushHttpHelper.createRequestBody(userId, token));
            }
        }, new SimpleSdkHttpResultObserver(false) {
            // Failures are logged with the stack trace, and a toast appears outside release; there
            // is no retry, so the next registration waits for a new token or login.
            @Override
            protected void doOnError(Throwable e) {
                super.doOnError(e);

                try {
                    Map<String, String> details = new HashMap<>();
                    details.put("where", "PushManager|registerPushTokenToSdkServer");
                    details.put("what", "Failed to register token to sdk server");
                    details.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("pushToken", details);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                    ToastUtil.showToastLong(IxriZaCore.getApplicationContext(), "向SDK服务端注册推送服务失败，请检查网络");
                }
            }
        });
    }

    /**
     * Reads "taskid" from the message JSON; invalid JSON or a missing or empty taskid sends no
     * report. For example, {"taskid":"42"} gives noticeid "42".
     */
    private void reportPushOpen(String msgInfoJson) {
        if (StringUtil.isEmpty(msgInfoJson)) {
            return;
        }
        String taskId = null;
        try {
            JSONObject object = new JSONObject(msgInfoJson);
            taskId = object.optString("taskid", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        // -1 means the count is unknown: below Android M, where getActiveNotifications is absent,
        // without a context, or when the array is null. Otherwise it is the number of this app's
        // notifications still shown, e.g. 3.
        int unreadCount = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = IxriZaCore.getApplicationContext();
            if (context != null) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] barNotifications = nm.getActiveNotifications();
                if (barNotifications != null) {
                    unreadCount = barNotifications.length;
                }
            }
        }

        // If the report module is not in the build, ARouter returns no service and the report is
        // skipped quietly.
        ReportProviderService reportProviderService = (ReportProviderService) ARouter.getInstance().build("/omt_sdk_report_base/action").navigation();
        if (reportProviderService != null) {
            Map<String, Object> reportDataMap = new HashMap<>();
            reportDataMap.put("noticeid", taskId);
            reportDataMap.put("unopenmessages", unreadCount);
            reportProviderService.reportBusinessDataToKafka("sdk_basic", "noticeopen", reportDataMap);
        }
    }

    /**
     * Does nothing without an application context or a NotificationManager; otherwise it removes
     * all notifications this app has posted.
     */
    private void cancelAllNotifications() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.cancelAll();
    }
}
