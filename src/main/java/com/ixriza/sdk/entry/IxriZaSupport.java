/*
 * Exposes device, network and in-game page features to the game as static calls, each reaching a
 * singleton or static helper such as IxriZaIdentifier, LanguageUtil, NetworkManager,
 * UnreadMessageManager, GameCallbackManager or GameSupportManager. Failures are swallowed:
 * NoClassDefFoundError is printed and any other Throwable goes to IxriZaLogger.logError. Getters
 * return a fallback value on failure rather than throwing. Every method taking an Activity returns
 * without effect when it is null. registerNetworkStatusChangeListener pairs with
 * unRegisterNetworkStatusChangeListener, which takes no listener.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.message.OnEventNoticeUnreadMessageCountListener;
import com.ixriza.sdk.callback.support.NetworkStatusChangeListener;
import com.ixriza.sdk.callback.voice.GameBgmCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.network.NetworkManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.gamesupport.GameSupportManager;
import com.ixriza.sdk.social.message.UnreadMessageManager;

public class IxriZaSupport {
    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        try {
            // The application context from IxriZaCore is used rather than any Activity, and
            // getSdIdSync runs on the caller's thread; on failure an empty string is returned, so
            // callers cannot tell an error from an id that is itself empty.
            return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext())
                    .getSdIdSync();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return "";
    }

    public static String getDeviceLanguage() {
        try {
            return LanguageUtil.getDeviceLanguage();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        // As with getDeviceId, a failure yields an empty string rather than a language code.
        return "";
    }

    /**
     * 获取网络状态
     *
     * @return 出错时返回 -1
     */
    public static int getNetworkStatus() {
        try {
            return NetworkManager.getInstance().getNetworkStatus();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        // -1 is reached only after a caught failure; a normal return passes NetworkManager's value
        // through unchanged.
        return -1;
    }

    /**
     * Not wrapped like the other methods, so any exception from IxriZaCore reaches the caller.
     */
    public static void registerGameBgmCallback(GameBgmCallback callback) {
        IxriZaCore.setGameBgmCallback(callback);
    }

    /**
     * 注册网络状态变化回调
     */
    public static void registerNetworkStatusChangeListener(NetworkStatusChangeListener listener) {
        try {
            // The listener is handed to the NetworkManager singleton as given, null included.
            NetworkManager.getInstance().registerNetworkStatusChangeListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 注册公告的未读消息数监听
     *
     * @param listener 公告的未读消息数回调
     */
    public static void setEventNoticeUnreadMessageListener(OnEventNoticeUnreadMessageCountListener listener) {
        try {
            UnreadMessageManager.getInstance().setOnEventNoticeUnreadMessageCountListener(listener);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 注册 GameSupport 与游戏交互的监听
     */
    public static void setGameSupportActionCallback(GameActionCallback callback) {
        try {
            GameCallbackManager.getInstance().setGameActionCallBack(callback);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 显示公告界面
     */
    public static void showEventNoticeView(Activity activity) {
        // A null Activity returns before the try, so nothing is printed or logged for it.
        if (activity == null) {
            return;
        }
        try {
            GameSupportManager.getInstance().showEventNoticeH5Page(activity);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showH5Page(String url) {
        try {
            // Takes no Activity, so unlike the other show methods there is no null guard; the url
            // is forwarded as given.
            GameSupportManager.getInstance().showH5Page(url);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showLotteryView(Activity activity,
                                       String server,
                                       String role,
                                       String poolID) {
        if (activity == null) {
            return;
        }
        try {
            // This overload passes null as the version and calls the static showLottery directly
            // rather than through getInstance.
            GameSupportManager.showLottery(activity, server, role, poolID, null);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void showLotteryView(Activity activity,
                                       String server,
                                       String role,
                                       String poolID,
                                       String version) {
        if (activity == null) {
            return;
        }
        try {
            // Same as the four-argument form but forwards the caller's version, which may itself
            // be null.
            GameSupportManager.showLottery(activity, server, role, poolID, version);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 展示问卷
     *
     * @param activity        必填项，不能为 null
     * @param questionnaireId 问卷 Id
     */
    public static void showQuestionnaireView(Activity activity, String questionnaireId) {
        // The documented non-null rule is enforced silently: a null Activity makes the call just
        // return.
        if (activity == null) {
            return;
        }
        try {
            GameSupportManager.getInstance().showQuestionnaireView(activity, questionnaireId);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Takes no listener, so removal cannot name which registered listener it targets.
     */
    public static void unRegisterNetworkStatusChangeListener() {
        try {
            NetworkManager.getInstance().unRegisterNetworkStatusChangeListener();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
