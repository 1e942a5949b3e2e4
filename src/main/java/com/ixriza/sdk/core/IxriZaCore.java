package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.GameRelineEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

/**
 * The SDK's and the game's state, read by every module: the application and the game's activity,
 * the server environment, the app token, versions, the game language and the current player.
 */
public class IxriZaCore {
    private static final String PREFS_NAME = "IxriZaCore";
    private static final String KEY_GAME_LANGUAGE = "gameLanguage";
    /**
     * The SDK's folder on external storage, <root>/OneMTSDK/ (the share module keeps its pictures
     * under it).
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "OneMTSDK" + File.separator;

    private static Application application;
    private static Activity gameActivity;
    private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;
    private static String gameAppId;
    private static String gameAppKey;
    private static String sdkVersion;
    private static String sdkPublishDate;
    private static String gameVersion;
    private static String gameChannel;
    private static IxriZaLanguage gameLanguage;
    private static String gamePlayerId;
    private static String gamePlayerName;
    private static String gameServerId;
    private static String gamePlayerVipLevel;
    private static String gamePlayerExtension;
    private static boolean gameReviewing;
    private static boolean chinaVersion;
    private static GameBgmCallback gameBgmCallback;
    /**
     * Activities of this app that are started and not yet stopped.
     */
    private static int startedActivities;

    public static void setApplication(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == gameActivity) {
                    gameActivity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static boolean isAppRunningOnBackground() {
        return startedActivities <= 0;
    }

    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        if (environment != null) {
            httpEnvironment = environment;
        }
    }

    public static void setDebugHttpEnvironment() {
        setAppEnvironment(OneMTSDKHttpEnvironment.DEBUG);
    }

    public static void setBetaHttpEnvironment() {
        setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment;
    }

    public static boolean isHttpEnvironmentReleaseMode() {
        return httpEnvironment == OneMTSDKHttpEnvironment.RELEASE;
    }

    public static void setGameAppToken(String appId, String appKey) {
        gameAppId = appId;
        gameAppKey = appKey;
    }

    public static String getGameAppId() {
        return gameAppId;
    }

    public static String getGameAppKey() {
        return gameAppKey;
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkPublishDate(String date) {
        sdkPublishDate = date;
    }

    public static String getSdkPublishDate() {
        return sdkPublishDate;
    }

    /**
     * The host app's versionName.
     */
    public static String getAppVersion() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setGameVersion(String version) {
        gameVersion = version;
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    public static void setGameChannel(String channel) {
        gameChannel = channel;
    }

    public static String getGameChannel() {
        return gameChannel;
    }

    /**
     * The language chosen earlier and kept, else the device's language, else English.
     */
    public static void initGameLanguage(Application app) {
        String saved = prefs(app).getString(KEY_GAME_LANGUAGE, null);
        IxriZaLanguage language = null;
        if (saved != null) {
            try {
                language = IxriZaLanguage.valueOf(saved);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (language == null) {
            Locale locale = Locale.getDefault();
            language = IxriZaLanguage.getLanguageByLocale(locale.getLanguage(), locale.getCountry());
        }
        gameLanguage = language == null ? IxriZaLanguage.ENGLISH : language;
        LanguageUtil.updateLanguage(app, gameLanguage);
    }

    /**
     * Keeps the language for the next start and applies its locale to the app's resources.
     */
    public static void setGameLanguage(IxriZaLanguage language) {
        if (language == null) {
            return;
        }
        gameLanguage = language;
        if (application != null) {
            prefs(application).edit().putString(KEY_GAME_LANGUAGE, language.name()).apply();
            LanguageUtil.updateLanguage(application, language);
        }
        if (gameActivity != null) {
            LanguageUtil.updateLanguage(gameActivity, language);
        }
    }

    /**
     * Null until initGameLanguage or setGameLanguage has run.
     */
    public static IxriZaLanguage getGameLanguage() {
        return gameLanguage;
    }

    public static String getGameLanguageStr() {
        return (gameLanguage == null ? IxriZaLanguage.ENGLISH : gameLanguage).getCode();
    }

    /**
     * The player entered the game on a server; subscribers hear GameOnlineEvent, and the report module
     * reports it online. The arguments come in
     * the order the game sends them (OneMTSDK.gameOnline passes them on): player name, player id,
     * server id, VIP level, game version.
     */
    public static void gameOnline(String playerName, String playerId, String serverId, String playerVipLevel, String version) {
        gamePlayerId = playerId;
        gamePlayerName = playerName;
        gameServerId = serverId;
        gamePlayerVipLevel = playerVipLevel;
        EventBus.getDefault().post(new GameOnlineEvent());
        ReportProvider.reportOnline();
    }

    public static void gameReline() {
        EventBus.getDefault().post(new GameRelineEvent());
    }

    public static void gameOffline() {
        clearGameUserInfo();
    }

    public static void clearGameUserInfo() {
        gamePlayerId = null;
        gamePlayerName = null;
        gameServerId = null;
        gamePlayerVipLevel = null;
        gamePlayerExtension = null;
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static String getGamePlayerVipLevel() {
        return gamePlayerVipLevel;
    }

    public static void setGamePlayerExtension(String extension) {
        gamePlayerExtension = extension;
    }

    public static String getGamePlayerExtension() {
        return gamePlayerExtension;
    }

    public static void setGameReviewing(boolean reviewing) {
        gameReviewing = reviewing;
    }

    public static boolean isGameReviewing() {
        return gameReviewing;
    }

    public static void setChinaVersion(boolean isChinaVersion) {
        chinaVersion = isChinaVersion;
    }

    public static boolean getChinaVersion() {
        return chinaVersion;
    }

    public static void setGameBgmCallback(GameBgmCallback callback) {
        gameBgmCallback = callback;
    }

    public static GameBgmCallback getGameBgmCallback() {
        return gameBgmCallback;
    }

    /**
     * Forgets the game's activity and callbacks, as when the player logs out or the game closes.
     */
    public static void release() {
        gameActivity = null;
        gameBgmCallback = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
