/*
 * Configures the SDK and relays game lifecycle and settings to IxriZaCore, and for game version
 * and language also to CTKLibrary. Setters write state held by IxriZaCore that later calls read:
 * init reads the HTTP environment to choose the logger environment, and attachBaseContext and
 * getAppInfo read the game language and the environment. prepare records the identifier lookup
 * time in identifierCost, which init logs once; if the lookup has not finished by then, 0 is
 * logged. init then loads the configured modules through ARouter in two passes and ends by
 * reporting startup.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.IxriZaLogLevel;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.entry.util.IxrizaContextWrapper;
import com.ixriza.sdk.identifier.IdCompletionCallback;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public entry point for SDK setup and the game lifecycle; most methods delegate to IxriZaCore.
 */
public class OneMTSDK {
    /**
     * Numeric codes written to getAppInfo's "environment" entry: DEV 0, DEBUG 10, BETA 20, RELEASE
     * 30.
     */
    private static final int ENVIRONMENT_DEV = 0;
    private static final int ENVIRONMENT_DEBUG = 10;
    private static final int ENVIRONMENT_BETA = 20;
    private static final int ENVIRONMENT_RELEASE = 30;
    private static final String SDK_VERSION = "3.15.4";
    private static final String BUILD_TIMESTAMP = "20210111094420";
    /**
     * Milliseconds from prepare's start to the identifier's completion; written from the
     * completion callback and read by logAdidCost, it stays 0 until that callback runs.
     */
    static long identifierCost;

    /**
     * 使用当前游戏语言对应的 Locale 包装 Context
     */
    public static Context attachBaseContext(Context context) {
        // The Locale is computed from the game language at call time, so setGameLanguage must run
        // before this for the wrapped Context to use that language.
        return IxrizaContextWrapper.wrap(context, LanguageUtil.getLocaleForLang(IxriZaCore.getGameLanguage()));
    }

    public static void gameOffline() {
        IxriZaCore.gameOffline();
    }

    public static void gameOnline(String roleId,
                                  String roleName,
                                  String serverId,
                                  String serverName,
                                  String roleLevel) {
        IxriZaCore.gameOnline(roleId, roleName, serverId, serverName, roleLevel);
        // The core call is made first, before any check; an empty role name or server id only logs
        // an IllegalArgumentException afterwards and is never thrown to the caller.
        if (TextUtils.isEmpty(roleName) || TextUtils.isEmpty(serverId)) {
            try {
                IxriZaLogger.logError(new IllegalArgumentException("gameOnline(playerName:" + roleId + ",playerId:" + roleName + ",serverId:" + serverId + ")"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void gameReline() {
        IxriZaCore.gameReline();
    }

    public static Map<String, Object> getAppInfo() {
        Map<String, Object> configMap = new HashMap<>(8);
        // appId and channel are added only when appInfo exists, sdkVersion and appVersion are
        // always put, and environment only when one is set; the map is built anew on each call.
        if (SDKConfigManager.getSDKConfig().appInfo != null) {
            configMap.put("appId", SDKConfigManager.getSDKConfig().appInfo.appId);
            configMap.put("channel", SDKConfigManager.getSDKConfig().appInfo.channel);
        }
        configMap.put("sdkVersion", SDK_VERSION);
        configMap.put("appVersion", IxriZaCore.getAppVersion());
        final OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        if (environment != null) {
            int env;
            // RELEASE and any unlisted value both map to 30; for example BETA puts 20 under the
            // "environment" key.
            switch (environment) {
                case DEV:
                    env = ENVIRONMENT_DEV;
                    break;
                case DEBUG:
                    env = ENVIRONMENT_DEBUG;
                    break;
                case BETA:
                    env = ENVIRONMENT_BETA;
                    break;
                case RELEASE:
                default:
                    env = ENVIRONMENT_RELEASE;
                    break;
            }
            configMap.put("environment", env);
        }
        return configMap;
    }

    public static Map<String, Object> getSdkConfig() {
        // The whole SDKConfig is converted to a map through GsonUtil on every call.
        return GsonUtil.parseToMap(SDKConfigManager.getSDKConfig());
    }

    /**
     * 获取 SDK 版本号
     */
    @Deprecated
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * SDK 的初始化方法
     */
    public static void init(Activity activity) {
        // A null Activity throws here, before any logger or module setup.
        if (activity == null) {
            throw new IllegalArgumentException("初始化SDK失败，传入的 activity 不能为 null");
        }
        // Only DEBUG and BETA switch the logger environment, and this happens before
        // IxriZaLogger.init; DEV and RELEASE leave it unchanged.
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            IxriZaLogger.setDebugEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            IxriZaLogger.setBetaEnvironment();
        }
        IxriZaLogger.init(IxriZaCore.getApplication(), new LogSDKInfoProvider());
        logAdidCost();
        SDKConfig config = SDKConfigManager.getSDKConfig();
        final List<String> listOfRouterPath = SDKConfigManager.getCurrentModulesInitRouterPathList();
        // Paths are handled in list order and empty entries are skipped; each is resolved by
        // ARouter and cast to IModuleService, so a route to another type fails with
        // ClassCastException, and initModule receives the Activity and the shared SDKConfig.
        for (String path : listOfRouterPath) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String startMessage = "初始化模块开始：" + path;
            IModuleService iModuleService = (IModuleService) ARouter.getInstance().build(path).navigation();
            if (iModuleService != null) {
                iModuleService.initModule(activity, config);
                String successMessage = "初始化模块成功：" + path;
                continue;
            }
            // 模块路由未找到时先上报，再终止初始化
            try {
                // Logging is wrapped so a logger failure cannot replace the
                // IllegalArgumentException thrown next; modules loaded before this path stay
                // initialised, and the second pass and reportStartup do not run.
                Map<String, Object> infoMap = new HashMap<>();
                infoMap.put("where", "OneMTSDK|init");
                infoMap.put("what", "初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 " + path + " 是否正确");
                IxriZaLogger.logInfo("sdkConfig", infoMap);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            throw new IllegalArgumentException("初始化SDK失败，请检查onemt-sdk-config.json配置文件中的 " + path + " 是否正确");
        }
        // The older module generation (share, Instagram) reads the same asset; its paths with no
        // route (its own core, push and report) are skipped.
        com.ixriza.sdk.config.SDKConfigManager.init(activity);
        // Unlike the first pass, a path with no route is not an error here; each service found
        // receives the older config type.
        for (String path : com.ixriza.sdk.config.SDKConfigManager.getCurrentModulesInitRouterPathList()) {
            Object moduleService = ARouter.getInstance().build(path).navigation();
            if (moduleService != null) {
                ((com.ixriza.sdk.config.IModuleService) moduleService).initModule(activity, com.ixriza.sdk.config.SDKConfigManager.getSDKConfig());
            }
        }
        // Reached only when both passes finish without throwing.
        ReportManager.getInstance().reportStartup();
    }

    /**
     * 提前初始化Identifier库
     */
    public static void prepare(Context context, final IdCompletionCallback callback) {
        // A null Context returns with no callback set, so identifierCost keeps its current value.
        if (context == null) {
            return;
        }

        // The start time is taken before the callback is set and kept in the anonymous class; a
        // start at 1000 ms and completion at 1250 ms store 250 in identifierCost. The caller's
        // callback runs after the cost is recorded, and a null callback is allowed.
        final long currentTimeMillis = System.currentTimeMillis();
        IxriZaIdentifier.getInstance(context).setCompletionCallback(
                new IdCompletionCallback() {
                    private final long startTime = currentTimeMillis;
                    private final IdCompletionCallback callbackRef = callback;

                    @Override
                    public void onComplete() {
                        identifierCost = System.currentTimeMillis() - startTime;
                        if (callbackRef != null) {
                            callbackRef.onComplete();
                        }
                    }
                });
    }

    public static void release() {
        try {
            IxriZaCore.release();
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        IxriZaCore.setAppEnvironment(environment);
    }

    @Deprecated
    public static void setBetaHttpEnvironment() {
        IxriZaCore.setBetaHttpEnvironment();
    }

    /**
     * 设置是否为中国版本，同时作用于 Identifier 库
     */
    public static void setChinaVersion(boolean isChinaVersion) {
        // Sets the flag on the core and on the static IxriZaIdentifier setting in one call.
        IxriZaCore.setChinaVersion(isChinaVersion);
        IxriZaIdentifier.setChinaVersion(isChinaVersion);
    }

    @Deprecated
    public static void setDebugHttpEnvironment() {
        IxriZaCore.setDebugHttpEnvironment();
    }

    public static void setGameChannel(String gameChannel) {
        IxriZaCore.setGameChannel(gameChannel);
    }

    public static void setGameLanguage(IxriZaLanguage languageType) {
        try {
            // CTKLibrary receives the language string read back from IxriZaCore after the set, not
            // the enum itself.
            IxriZaCore.setGameLanguage(languageType);
            CTKLibrary.getInstance().setGameLang(IxriZaCore.getGameLanguageStr());
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    public static void setGameLanguage(final int languageIndex) {
        try {
            // An index with no matching language falls back to ENGLISH instead of passing null on.
            IxriZaLanguage languageType = IxriZaLanguage.getLanguageByIndex(languageIndex);
            if (languageType == null) {
                languageType = IxriZaLanguage.ENGLISH;
            }
            IxriZaCore.setGameLanguage(languageType);
            CTKLibrary.getInstance().setGameLang(IxriZaCore.getGameLanguageStr());
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 表示游戏当前是否处于审核状态
     *
     * @param isGameReviewing false:游戏非审核状态,true:游戏审核中
     */
    public static void setGameReviewing(boolean isGameReviewing) {
        IxriZaCore.setGameReviewing(isGameReviewing);
    }

    public static void setGameVersion(String gameVersion) {
        IxriZaCore.setGameVersion(gameVersion);
        // Unlike setGameLanguage, this is not wrapped, so an exception from either call reaches
        // the caller and a failure in the first skips the CTKLibrary update.
        CTKLibrary.getInstance().setGameVersion(gameVersion);
    }

    public static void setLogLevel(@IxriZaLogLevel int logLevel) {
        LogUtil.setLogLevel(logLevel);
    }

    public static void updateGamePlayer(String roleId,
                                        String roleName,
                                        String serverId,
                                        String serverName,
                                        String roleLevel) {
        try {
            SocialProvider.updateGamePlayer(roleId, roleName, serverId, serverName, roleLevel);
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    private static void logAdidCost() {
        // Capacity 2 with load factor 1.0 holds the single entry without resizing; this uses
        // logInfoWithoutSwitch, unlike the module-failure report in init, which uses logInfo.
        Map<String, Object> infoMap = new HashMap<>(2, 1.0f);
        infoMap.put("cost", identifierCost);
        IxriZaLogger.logInfoWithoutSwitch("adidCost", infoMap);
    }
}
