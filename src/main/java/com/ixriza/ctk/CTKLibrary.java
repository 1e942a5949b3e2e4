package com.ixriza.ctk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.config.SlbIpCache;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.network.NetworkCallback;
import com.ixriza.ctk.network.NetworkMonitor;
import com.ixriza.ctk.network.NetworkType;
import com.ixriza.ctk.report.LocationTracker;
import com.ixriza.ctk.report.ReportScheduler;
import com.ixriza.ctk.report.ReportTimer;
import com.ixriza.ctk.util.ApplicationHelper;
import com.ixriza.ctk.util.DeviceInfo;
import com.ixriza.ctk.util.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CTKLibrary类是游戏SDK对外提供的功能类。
 */
public class CTKLibrary {

    private Application application;

    private SharedPreferences sharedPreferences;

    private String packageName;

    private String appId;
    private String appKey;
    private String channel;
    private String appVersion; //APP_VERSION
    private String gameVersion;
    private String allianceId; // 联盟
    private String ltid;// 游戏玩家id
    private String glRender;
    private String glVendor;
    private String glVersion;
    private String gameLang;
    private String userId;
    private String sdkVersion;
    private String kingdomId;

    /**
     * Static, so setChinaVersion and setApiHostname affect every caller regardless of which
     * instance is used.
     */
    private static boolean chinaVersion;
    private static String apiHostname;

    private int startedCount = 0;
    /**
     * Stays true until the first activity start is seen, or initCTK finds the app in the
     * foreground.
     */
    private boolean onBackground = true;
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle transientState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counts activities started but not yet stopped. Only the 0 to 1 step means a return
            // to foreground: A starts (1), B starts (2), A stops (1) changes nothing.
            startedCount++;
            String tag = "started:" + startedCount;
            if (startedCount == 1) {
                Logger.debug("从后台切换到前台");
                onBackground = false;
                // A failed receiver registration is only printed, so the callback, location
                // tracking and listeners are still switched on.
                try {
                    NetworkMonitor.registerReceiver(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkMonitor.addCallback(networkCallback);
                LocationTracker.getInstance(application).startUpdates();
                for (BackgroundStatusListener listener : backgroundListeners) {
                    listener.onBackgroundStatusChanged(false);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // A stop can arrive without a matching start, for example for a second activity
            // already started before initCTK registered these callbacks (initCTK counts one). The
            // clamp keeps the count from going negative, which would delay the next foreground
            // switch.
            if (startedCount < 0) startedCount = 0;
            if (startedCount == 0) {
                Logger.debug("从前台切换到后台");
                onBackground = true;
                try {
                    NetworkMonitor.unregisterReceiver(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkMonitor.removeCallback(networkCallback);
                LocationTracker.getInstance(application).stopUpdates();
                for (BackgroundStatusListener listener : backgroundListeners) {
                    listener.onBackgroundStatusChanged(true);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface BackgroundStatusListener {

        void onBackgroundStatusChanged(boolean isBackground);
    }

    /**
     * Plain lists iterated inside the lifecycle callbacks. Registering or unregistering from
     * within a listener call would throw ConcurrentModificationException.
     */
    private ArrayList<BackgroundStatusListener> backgroundListeners = new ArrayList<>();


    public interface NetworkStatusListener {

        void onNetworkStatusChanged(boolean available);

    }

    private ArrayList<NetworkStatusListener> networkListeners = new ArrayList<>();

    private NetworkCallback networkCallback = new NetworkCallback() {

        @Override
        public void onConnected(NetworkType status) {
            Logger.debug("网络连接可访问");
            for (NetworkStatusListener listener : networkListeners) {
                listener.onNetworkStatusChanged(true);
            }
        }

        @Override
        public void onDisconnected() {
            Logger.debug("网络连接断开");
            for (NetworkStatusListener listener : networkListeners) {
                listener.onNetworkStatusChanged(false);
            }
        }
    };


    private String imeiData = "";

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addLogReportFixedParam drops
     * such pairs.
     */
    private ConcurrentHashMap<String, Object> logReportFixedParams = new ConcurrentHashMap<>(16);

    private boolean debug = false; // 调试模式开关


    public static CTKLibrary getInstance() {
        return Holder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {

        private static final CTKLibrary instance = new CTKLibrary();
    }

    private CTKLibrary() {
    }

    /**
     * 检查Google Play服务是否可用
     *
     * @return true 表示可用
     */
    boolean checkGooglePlayServices(Context context) {
        boolean isAvailable = false;
        // Throwable is caught, so a missing Play services library (for example
        // NoClassDefFoundError) is reported as unavailable instead of crashing.
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int i = instance.isGooglePlayServicesAvailable(context);
            if (i == ConnectionResult.SUCCESS) {
                isAvailable = true;
                Logger.debug("Google服务可用");
            } else {
                Logger.debug("Google服务不可用");
            }
        } catch (Throwable e) {
            Logger.debug("Google服务不可用：" + e);
        }
        return isAvailable;
    }

    /**
     * Rest API地址前缀
     */
    public static String getApiHostname() {
        return apiHostname;
    }

    /**
     * Rest API地址前缀
     */
    public static void setApiHostname(String apiHostname) {
        CTKLibrary.apiHostname = apiHostname;
    }

    /**
     * 添加自定义的日志参数
     */
    public void addLogReportFixedParam(String key, Object value) {
        // Recreates the map if it was cleared; null keys or values are ignored rather than thrown.
        if (logReportFixedParams == null)
            logReportFixedParams = new ConcurrentHashMap<String, Object>(16);
        if (!(key == null || value == null))
            logReportFixedParams.put(key, value);
    }

    public String getAllianceId() {
        return allianceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Application getApplication() {
        return application;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameLang() {
        return gameLang;
    }

    public String getGameVersion() {
        // Falls back to the value persisted by setGameVersion. Before initCTK the application is
        // null; the exception is swallowed and the field keeps its empty value.
        if (TextUtils.isEmpty(gameVersion)) {
            try {
                if (sharedPreferences == null)
                    sharedPreferences = application.getSharedPreferences("ctk_config", Context.MODE_PRIVATE);
                gameVersion = sharedPreferences.getString("gameVersion", "");
            } catch (Throwable e) {
            }
        }
        return this.gameVersion;
    }

    public String getGlRender() {
        return glRender;
    }

    public String getGlVendor() {
        return glVendor;
    }

    public String getGlVersion() {
        return glVersion;
    }

    public String getImeiData() {
        return imeiData;
    }

    public String getKingdomId() {
        return kingdomId;
    }

    public ConcurrentHashMap<String, Object> getLogReportFixedParams() {
        return logReportFixedParams;
    }

    public String getLtid() {
        return ltid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 初始化APP级参数
     *
     * @param appId       APP ID必传，否则异常
     * @param appKey      APP KEY必传，否则异常
     * @param channel     渠道ID可选
     */
    public void initCTK(final Application application, @NonNull final String appId, @NonNull final String appKey, @Nullable final String channel) {
        // Callbacks are registered before the id check, so they stay registered even if that check
        // throws.
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(activityCallbacks);

        this.appId = appId;
        this.appKey = appKey;

        // Null or empty appId or appKey aborts init with a RuntimeException; nothing after this
        // line runs.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("应用的AppId和AppKey必须要设置");
        }

        // A null channel is stored as an empty string, so getChannel never returns null after
        // init.
        this.channel = (channel == null ? "" : channel);

        this.packageName = DeviceInfo.getPackageName(application);

        ApplicationHelper.init(application);

        HttpClient.getInstance().init(application);

        SlbIpCache.getInstance().fetchIpList();

        LogConfig.getInstance().init(application);

        ReportTimer.getInstance().init(application);

        ReportScheduler.getInstance().init(application);

        // initCTK runs after the game's first activity has started, so onActivityStarted above
        // missed it: an app in the foreground now counts as that start, which switches on the
        // network receiver, location tracking and the report timer in this first run too.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (startedCount == 0 && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            activityCallbacks.onActivityStarted(null);
        }
    }

    /**
     * 判断当前是否为CN版本
     */
    public boolean isChinaVersion() {
        return chinaVersion;
    }

    public boolean isDebug() {
        return this.debug;
    }

    /**
     * 判断目前App是否在后台运行
     *
     * @return APP是否在后台
     */
    public boolean isOnBackground() {
        return this.onBackground;
    }

    /**
     * 日志数据
     */
    public void logError(Map<String, Object> params) {
        ReportScheduler.getInstance().reportNetworkEvent(params);
    }

    /**
     * 任意日志数据
     */
    public void logEvent(String type, Map<String, Object> params) {
        ReportScheduler.getInstance().reportEvent(type, params);
    }

    /**
     * 注册APP后台切换监听器
     */
    public void registerAppBackgroundStatusListener(BackgroundStatusListener listener) {
        // Duplicate registrations are ignored, compared by equals, so each listener is notified
        // once per change.
        if (!backgroundListeners.contains(listener))
            backgroundListeners.add(listener);
    }

    /**
     * 注册APP网络连接变化监听器
     */
    public void registerAppNetworkStatusListener(NetworkStatusListener listener) {
        if (!networkListeners.contains(listener))
            networkListeners.add(listener);
    }

    /**
     * 激活手机数据
     */
    public void reportActivate(Map<String, Object> params) {
        ReportScheduler.getInstance().reportPlainEvent(params);
    }

    /**
     * 渠道数据
     */
    public void reportChannel(Map<String, Object> params) {
        ReportScheduler.getInstance().reportDeviceEvent(params);
    }

    /**
     * 客户端用户事件日志数据
     */
    public void reportClient(String type, Map<String, Object> params) {
        ReportScheduler.getInstance().reportClientEvent(type, params);
    }

    /**
     * 新用户在新手引导中断面数据
     */
    public void reportGuide(Map<String, Object> params) {
        ReportScheduler.getInstance().reportErrorEvent(params);
    }

    /**
     * 启动数据
     */
    public void reportLaunch(Map<String, Object> params) {
        ReportScheduler.getInstance().reportCustomEvent(params);
    }

    /**
     * 登陆相关
     */
    public void reportLogin(Map<String, Object> params) {
        if (params != null) {
            try {
                // A non-String "userid" throws ClassCastException, which is swallowed and leaves
                // ltid unchanged. A missing key sets ltid to null. The event is reported in every
                // case.
                Object userid = params.get("userid");
                String ltid = (String) userid;
                CTKLibrary.getInstance().setLtid(ltid);
            } catch (Throwable t) {
            }
        }
        ReportScheduler.getInstance().reportExitEvent(params);
    }

    /**
     * 在线数据
     */
    public void reportOnline(Map<String, Object> params) {
        ReportScheduler.getInstance().reportPageEvent(params);
    }

    /**
     * SDK上报数据
     */
    public void reportSdkReport(Map<String, Object> params) {
        ReportScheduler.getInstance().reportAppEvent(params);
    }

    /**
     * 设备启动事件日志数据
     */
    public void reportStartup(Map<String, Object> params) {
        ReportScheduler.getInstance().reportStartupEvent(params);
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBetaEnvironment() {
        CTKEnvironment.setBetaEnvironment();
    }

    public void setChinaVersion(boolean chinaVersion) {
        CTKLibrary.chinaVersion = chinaVersion;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugEnvironment() {
        CTKEnvironment.setDebugEnvironment();
    }

    public void setGameLang(String gameLang) {
        this.gameLang = gameLang;
    }

    public void setGameVersion(String gameVersion) {
        // Null or empty versions are ignored, so a stored version is never overwritten with blank.
        if (!TextUtils.isEmpty(gameVersion)) {
            this.gameVersion = gameVersion;
            try {
                if (sharedPreferences == null)
                    sharedPreferences = application.getSharedPreferences("ctk_config", Context.MODE_PRIVATE);
                // commit writes synchronously, so the value is on disk before this returns. Before
                // initCTK the write fails silently, but the in-memory value is kept.
                sharedPreferences.edit().putString("gameVersion", gameVersion).commit();
            } catch (Throwable t) {
            }
        }
    }

    public void setGlRender(String glRender) {
        this.glRender = glRender;
    }

    public void setGlVendor(String glVendor) {
        this.glVendor = glVendor;
    }

    public void setGlVersion(String glVersion) {
        this.glVersion = glVersion;
    }

    public void setImeiData(String imeiData) {
        this.imeiData = imeiData;
    }

    public void setKingdomId(String kingdomId) {
        this.kingdomId = kingdomId;
    }

    public void setLtid(String ltid) {
        final String ltidLog = "ltid=" + ltid + ";" + Thread.currentThread().getId();
        this.ltid = ltid;
    }

    public void setReleaseEnvironment() {
        CTKEnvironment.setReleaseEnvironment();
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 取消注册APP后台切换监听器
     */
    public void unregisterAppBackgroundStatusListener(BackgroundStatusListener listener) {
        this.backgroundListeners.remove(listener);
    }

    /**
     * 取消注册APP网络连接变化监听器
     */
    public void unregisterAppNetworkStatusListener(NetworkStatusListener listener) {
        this.networkListeners.remove(listener);
    }
}
