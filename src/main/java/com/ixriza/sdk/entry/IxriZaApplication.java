/*
 * Sets up the SDK once per app process, either from onCreate or from a host application calling
 * installOneMTSDK directly. isMainProcess looks up the current process name and stores it in the
 * static processName, which setup then uses as a WebView data-directory suffix, so that lookup
 * must run before the suffix is read. Secondary processes only get the suffix and stop there. The
 * main process wraps its base context through OneMTSDK.attachBaseContext, then registers routes,
 * HTTP interceptors, crash handling, image loading, thread monitoring, config and language, in
 * that order.
 */
package com.ixriza.sdk.entry;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.threadmonitor.IxriZaThreadMonitor;
import com.ixriza.sdk.component.threadmonitor.ThreadMonitorCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.entry.util.CrashHandler;
import com.ixriza.sdk.entry.util.RouteRegister;

import java.util.List;
import java.util.Map;

public class IxriZaApplication extends MultiDexApplication {
    /**
     * Empty until isMainProcess finds this process's pid among the running processes.
     */
    private static String processName = "";

    @Override
    protected void attachBaseContext(Context base) {
        if (!isMainProcess(base)) {
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(OneMTSDK.attachBaseContext(base));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        installOneMTSDK(this);
    }

    /**
     * IxriZaApplication 初始化
     */
    public static void installOneMTSDK(Application application) {
        // On Android P and later each non-main process gets its own WebView data directory named
        // after its process; below P nothing is set.
        if (!isMainProcess(application)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(processName);
            }
            return;
        }

        String manufacturer = "";
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            manufacturer = Build.MANUFACTURER;
        }
        // On Samsung devices the main process also sets a suffix, which here equals the package
        // name, since this branch only runs when processName matched it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manufacturer.toLowerCase().contains("samsung")) {
            WebView.setDataDirectorySuffix(processName);
        }

        IxriZaCore.setApplication(application);
        IxriZaCore.setSdkVersion("3.15.4");
        IxriZaCore.setSdkPublishDate("20210111094420");

        // 路由 ARouter 初始化
        // The generated route tables are registered first (RouteRegister): ARouter's own dex scan finds
        // none where there is no APK, and init already looks up its interceptor service.
        RouteRegister.register();
        ARouter.init(application);

        //HTTP 请求 初始化
        IxriZaHttp.init(application);
        // Both interceptors are added to the shared HTTP client configuration right after its
        // init.
        IxriZaHttp.getInstance().config().addInterceptor(new SdkUrlInterceptor())
                .addInterceptor(new NetworkAnalysisInterceptor());
        // 异常捕获 初始化
        CrashHandler.init(application);
        // 图片加载 初始化
        IxriZaImageLoader.getInstance(application);
        // 线程监控 初始化
        IxriZaThreadMonitor.init(new ThreadMonitorCallback() {

            @Override
            public void onError(Throwable throwable) {
                IxriZaLogger.logError(throwable);
            }

            @Override
            public void onLimitTriggered(Map<String, String> infoMap) {
                IxriZaLogger.logError(null, infoMap);
            }
        });
        LogUtil.setLogLevel(2);
        //SDK 配置实体 初始化
        SDKConfig sdkConfig = SDKConfigManager.init(application);
        // The app token is set only when both the config and its appInfo section are present;
        // otherwise setup continues without it.
        if (sdkConfig != null) {
            SDKConfig.AppInfoConfig appInfoConfig = sdkConfig.appInfo;
            if (appInfoConfig != null) {
                IxriZaCore.setGameAppToken(appInfoConfig.appId, appInfoConfig.appKey);
            }
        }
        //语言类型 初始化
        IxriZaCore.initGameLanguage(application);
    }

    public static void installMultiDex(Application application) {
        MultiDex.install(application);
    }

    protected static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            // With no ActivityManager, or on any exception such as a null process list, the
            // process is treated as the main one.
            if (am == null) return true;

            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid) {
                    processName = info.processName;
                    break;
                }
            }
            // If no running process has this pid, processName keeps its earlier value (empty on
            // the first call) and the check returns false.
            return mainProcessName.equals(processName);
        } catch (Exception e) {
            return true;
        }
    }
}
