/*
 * Singleton report backend that maps game events onto Adjust event tokens and sends them through
 * the Adjust SDK. initAdjust must run first: it stores the configs, starts Adjust, forwards
 * activity resume and pause, and starts polling for the Adjust device id. Each sending method
 * calls validateConfig, which throws if the config is absent. Most events are sent only when their
 * eventStatus flag is on and eventToken has a non-empty entry. Once an adid is known it is
 * reported once as a channel device id, and each GameOnlineEvent forwards the push token to
 * Adjust.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdjustReportInstance implements IReportInstance {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AdjustReportInstance instance;

    public static AdjustReportInstance getInstance() {
        if (instance == null) {
            synchronized (AdjustReportInstance.class) {
                if (instance == null) {
                    instance = new AdjustReportInstance();
                }
            }
        }
        return instance;
    }

    private AdjustReportInstance() {
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.ADJUST;
    }

    /**
     * Pattern shared by the flag-checked methods: validateConfig throws before anything else if
     * the config is missing, and a false flag returns silently. trackEvent drops a null or empty
     * token, so an enabled event with no token entry is skipped too.
     */
    @Override
    public void reportAlliance() {
        validateConfig();
        if (!reportConfig.eventStatus.Alliance) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Alliance"));
    }

    @Override
    public void reportCancelPay() {
        validateConfig();
        if (!reportConfig.eventStatus.CancelPay) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("CancelPay"));
    }

    @Override
    public void reportConsumerGold() {
        validateConfig();
        if (!reportConfig.eventStatus.ConsumerGold) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("ConsumerGold"));
    }

    /**
     * Sends the token mapped under name without checking any status flag. Only String values in
     * eventValues become callback parameters; values of other types are dropped.
     */
    @Override
    public void reportCustomEvent(String name, Bundle eventValues) {
        validateConfig();
        trackEventWithParams(reportConfig.eventToken.get(name), eventValues);
    }

    @Override
    public void reportEnterGameStore() {
        validateConfig();
        if (!reportConfig.eventStatus.EnterGameStore) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("EnterGameStore"));
    }

    @Override
    public void reportEnterGiftBagStore() {
        validateConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("EnterGiftBagStore"));
    }

    @Override
    public void reportFinishGuide() {
        validateConfig();
        if (!reportConfig.eventStatus.FinishGuide) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("FinishGuide"));
    }

    @Override
    public void reportGetGift() {
        validateConfig();
        if (!reportConfig.eventStatus.GetGift) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("GetGift"));
    }

    @Override
    public void reportJoinGroup() {
        validateConfig();
        if (!reportConfig.eventStatus.JoinGroup) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("JoinGroup"));
    }

    /**
     * When the LevelUp flag is on, any non-empty level sends the generic LevelUp token and then
     * possibly a level-specific one. For example, "10" also sends LevelUp10, while "12" leaves
     * levelUp null and trackEvent ignores it. No per-level flag is checked.
     */
    @Override
    public void reportLevelUp(String level) {
        validateConfig();
        if (TextUtils.isEmpty(level)) {
            return;
        }
        if (!reportConfig.eventStatus.LevelUp) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("LevelUp"));
        String levelUp = null;
        switch (level) {
            case "5":
                levelUp = reportConfig.eventToken.get("LevelUp5");
                break;
            case "10":
                levelUp = reportConfig.eventToken.get("LevelUp10");
                break;
            case "15":
                levelUp = reportConfig.eventToken.get("LevelUp15");
                break;
            case "20":
                levelUp = reportConfig.eventToken.get("LevelUp20");
                break;
            case "25":
                levelUp = reportConfig.eventToken.get("LevelUp25");
                break;
            case "30":
                levelUp = reportConfig.eventToken.get("LevelUp30");
                break;
            case "35":
                levelUp = reportConfig.eventToken.get("LevelUp35");
                break;
            case "40":
                levelUp = reportConfig.eventToken.get("LevelUp40");
                break;
            case "45":
                levelUp = reportConfig.eventToken.get("LevelUp45");
                break;
            case "50":
                levelUp = reportConfig.eventToken.get("LevelUp50");
                break;
            case "13":
                levelUp = reportConfig.eventToken.get("LevelUp13");
                break;
            case "55":
                levelUp = reportConfig.eventToken.get("LevelUp55");
                break;
            case "3":
                levelUp = reportConfig.eventToken.get("LevelUp3");
                break;
            case "6":
                levelUp = reportConfig.eventToken.get("LevelUp6");
                break;
            case "16":
                levelUp = reportConfig.eventToken.get("LevelUp16");
                break;
            case "19":
                levelUp = reportConfig.eventToken.get("LevelUp19");
                break;
            case "11":
                levelUp = reportConfig.eventToken.get("LevelUp11");
                break;
        }
        trackEvent(levelUp);
    }

    @Override
    public void reportOnline() {
        validateConfig();
        if (!reportConfig.eventStatus.Online) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Online"));
    }

    /**
     * money is parsed as a double and sent as revenue in USD. A null or unparsable amount, such as
     * "abc", is swallowed and the event goes out with revenue 0.
     */
    @Override
    public void reportPay(String money) {
        validateConfig();
        if (!reportConfig.eventStatus.Pay) {
            return;
        }
        String eventToken = reportConfig.eventToken.get("Pay");
        if (StringUtil.isEmpty(eventToken)) return;
        double revenue = 0;
        try {
            revenue = Double.valueOf(money);
        } catch (Exception e) {
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, "USD");
        // Track event.
        Adjust.trackEvent(event);
    }

    @Override
    public void reportPvp() {
        validateConfig();
        if (!reportConfig.eventStatus.Pvp) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Pvp"));
    }

    @Override
    public void reportRegister() {
        validateConfig();
        if (!reportConfig.eventStatus.Register) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Register"));
    }

    /**
     * Only days 2, 3 and 7 have retention events; any other value of since sends nothing.
     */
    @Override
    public void reportRetentions(int since) {
        validateConfig();
        switch (since) {
            case 2:
                if (!reportConfig.eventStatus.Day2Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day2Active"));
                break;
            case 3:
                if (!reportConfig.eventStatus.Day3Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day3Active"));
                break;
            case 7:
                if (!reportConfig.eventStatus.Day7Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day7Active"));
                break;
        }
    }

    /**
     * 1 selects the male event and 2 the female one; any other value sends nothing.
     */
    @Override
    public void reportRoleGender(int value) {
        validateConfig();
        if (value == 1) {
            if (!reportConfig.eventStatus.MaleFirstOnline) {
                return;
            }
            trackEvent(reportConfig.eventToken.get("MaleFirstOnline"));
        } else if (value == 2) {
            if (!reportConfig.eventStatus.FemaleFirstOnline) {
                return;
            }
            trackEvent(reportConfig.eventToken.get("FemaleFirstOnline"));
        }
    }

    /**
     * The event name comes from ReportBaseInfoUtils, which is given the eventStatus flags; a name
     * with no token entry sends nothing.
     */
    @Override
    public void reportRoleGenderRetention(int value, int period) {
        validateConfig();
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(value, period, reportConfig.eventStatus);
        String eventToken = reportConfig.eventToken.get(eventName);
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        trackEvent(eventToken);
    }

    @Override
    public void reportShare() {
        validateConfig();
        if (!reportConfig.eventStatus.Share) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Share"));
    }

    @Override
    public void reportStartCheckOut() {
        validateConfig();
        if (!reportConfig.eventStatus.StartCheckOut) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("StartCheckOut"));
    }

    /**
     * This method and the ones after it have no Adjust counterpart here: they do nothing and skip
     * config validation.
     */
    @Override
    public void reportStartup() {

    }

    @Override
    public void reportLogin() {

    }

    @Override
    public void reportEvent(String event, Map<String, String> mapData) {

    }

    @Override
    public void reportChannel(Map<String, Object> param) {

    }

    @Override
    public void reportError(String param, String param2) {

    }

    @Override
    public void reportSdkReport(Map<String, Object> param) {

    }

    @Override
    public void reportSdkReport(String param, String param2) {

    }

    @Override
    public void reportAddToCart() {

    }

    @Override
    public void reportClientEvent(String name, Map<String, Object> paramsMap) {

    }

    @Override
    public void reportActivate() {

    }

    /**
     * initAdjust must have stored a report config with both eventStatus and eventToken; otherwise
     * the caller gets an IllegalArgumentException.
     */
    private void validateConfig() {
        if (reportConfig == null
                || reportConfig.eventStatus == null
                || reportConfig.eventToken == null) {
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.adjust内容是否正确！");
        }
    }

    /**
     * Static and not reset by initAdjust, so the attempt limit counts every run of adidTask in the
     * process, including runs triggered by the session callback.
     */
    static AtomicInteger attemptCounter = new AtomicInteger(0);
    private static final int MAX_ADID_ATTEMPTS = 10;
    /**
     * With ten attempts spaced ten seconds apart, timer-only polling makes its last lookup about
     * 100 seconds after init.
     */
    private static final int ADID_RETRY_DELAY_MS = 1000 * 10;
    private SDKConfig.AdjustReportConfig reportConfig;
    private SDKConfig.AdjustConfig adjustConfig;
    /**
     * Filled by the session callback or by polling Adjust.getAdid; volatile because it is shared
     * between that callback and the handler task.
     */
    volatile String adid = "";
    /**
     * Set once the channel report has gone out so that later runs stop; initAdjust clears it.
     */
    volatile boolean reported = false;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the singleton, and
     * adidTask runs there; that thread must have a looper.
     */
    final Handler handler = new Handler();
    // 轮询获取adid，获取到后上报一次渠道设备id
    final Runnable adidTask = new Runnable() {
        @Override
        public void run() {
            // Past the attempt limit, or once reported, it cancels any queued runs and stops.
            final int attempts = attemptCounter.incrementAndGet();
            if (reported || attempts > MAX_ADID_ATTEMPTS) {
                handler.removeCallbacks(adidTask);
                return;
            }
            // Asks Adjust only if the callback has not already supplied an id.
            if (TextUtils.isEmpty(adid)) {
                adid = Adjust.getAdid();
            }
            if (TextUtils.isEmpty(adid)) {
                handler.postDelayed(adidTask, ADID_RETRY_DELAY_MS);
            } else {
                // The session callback and the timer may both have queued this task, so other
                // pending runs are removed before the one-time report of {"ext_deviceid":
                // {"adjust": adid}}.
                handler.removeCallbacks(adidTask);
                reported = true;

                Map<String, Object> params = new HashMap<>();
                Map<String, String> extDeviceID = new HashMap<>();
                extDeviceID.put("adjust", TextUtils.isEmpty(adid) ? "" : adid);
                params.put("ext_deviceid", extDeviceID);
                ReportManager.getInstance().reportChannel(params);
            }
        }
    };

    /**
     * The Adjust environment is production only when the SDK HTTP environment is RELEASE, and
     * sandbox otherwise. IMEI reading is started by reflection, and any exception from it is
     * printed and ignored.
     */
    void initAdjust(Activity activity, SDKConfig.AdjustReportConfig reportConfig, SDKConfig.AdjustConfig adjustConfig) {
        this.reportConfig = reportConfig;
        this.adjustConfig = adjustConfig;
        reported = false;
        AdjustOaid.readOaid(activity);
        String adjustEnvironment = IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        if (adjustConfig.enableImei) {
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.imei.AdjustImei", "readImei", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AdjustConfig config = new AdjustConfig(IxriZaCore.getApplicationContext(), adjustConfig.appToken, adjustEnvironment);
        config.setAppSecret(adjustConfig.appSecretId, adjustConfig.appSecretInfo1, adjustConfig.appSecretInfo2,
                adjustConfig.appSecretInfo3, adjustConfig.appSecretInfo4);
        config.setLogLevel(LogLevel.VERBOSE); // enable all logging
        // 深度链接监听
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                return true;
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                // A session with an id stores it and runs adidTask at once instead of waiting for
                // the next poll.
                if (TextUtils.isEmpty(adjustSessionSuccess.adid)) return;
                adid = adjustSessionSuccess.adid;
                handler.post(adidTask);
            }
        });
        // Adjust is started only after every listener has been set on the config.
        Adjust.onCreate(config);
        // Each initAdjust call registers a new callbacks object, so resume and pause from every
        // activity in the app reach Adjust.
        IxriZaCore.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        try {
            // Attaches a headless fragment tagged "adjust" to the given activity. Failure to add
            // it, such as a state-loss exception after the activity has saved its state, is
            // printed and ignored.
            activity.getFragmentManager().beginTransaction().add(new AdjustFragment(), "adjust").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first poll runs ten seconds after init.
        handler.postDelayed(adidTask, ADID_RETRY_DELAY_MS);
        // The check keeps repeated initAdjust calls from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread for each GameOnlineEvent; an empty push token is not forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        String pushToken = PushProvider.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            Adjust.setPushToken(pushToken, IxriZaCore.getApplicationContext());
        }
    }

    /**
     * A null or empty token does nothing, which is how events with no configured token are
     * skipped. Errors from Adjust are logged, not thrown.
     */
    private void trackEvent(String token) {
        if (StringUtil.isEmpty(token)) return;
        AdjustEvent event = new AdjustEvent(token);
        // Track event.
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    private void trackEventWithParams(String token, Bundle eventValues) {
        if (StringUtil.isEmpty(token)) return;
        AdjustEvent event = new AdjustEvent(token);
        if (eventValues != null) {
            for (String key : eventValues.keySet()) {
                Object value = eventValues.get(key);
                if (value instanceof String) {
                    event.addCallbackParameter(key, (String) value);
                }
            }
        }
        // Track event.
        try {
            Adjust.trackEvent(event);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
