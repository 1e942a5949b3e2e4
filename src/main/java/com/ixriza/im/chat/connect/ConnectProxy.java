/*
 * Sets up and connects the IM SDK. initIM picks the HTTP environment, builds an IMInitInfo from
 * the core SDK when none is given, copies it into IMParameter and starts UIKit once; UIKit's
 * completion then calls connectIM. connectIM runs account-login, account-switch and language or
 * recycle clean-up, depending on ChatManager's user id and the switch flags in IMParameter. It
 * then runs the IM auth request on the Dispatcher and posts the outcome to the main handler.
 * disconnectIM marks the next disconnect in ConnectDector as coming from the community before
 * asking ChatManager to disconnect.
 */
package com.ixriza.im.chat.connect;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.Dispatcher;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.net.BaseCallback;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetConfigApi;
import com.ixriza.im.chat.net.api.GetServerTimeApi;
import com.ixriza.im.chat.net.api.ImAuthApi;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.entry.IMInitInfo;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.AccountProvider;

import net.danlew.android.joda.JodaTimeAndroid;

public class ConnectProxy {

  /**
   * Copies every init value into the IMParameter singleton, which the later auth, config and
   * re-auth requests read.
   */
  private void checkPar(Context context, IMInitInfo imInfo) {
    IMParameter.getInstance().setAppId(imInfo.getAppId());
    IMParameter.getInstance().setAppKey(imInfo.getAppKey());
    IMParameter.getInstance().setServerId(imInfo.getServerId());
    IMParameter.getInstance().setSessionId(imInfo.getSessionId());
    IMParameter.getInstance().setGameUid(imInfo.getGameUid());
    IMParameter.getInstance().setGameVersion(imInfo.getGameVersion());
    IMParameter.getInstance().setLanguage(imInfo.getLanguage());
    if (IMLogUtil.DEBUG) {
      String str_appid = "init:apppid=" + imInfo.getAppId();
      String str_appkey = "init:appKey=" + imInfo.getAppKey();
      String str_serverId = "init:serverid=" + imInfo.getServerId();
      String str_sessionId = "init:setSessionId=" + imInfo.getSessionId();
      String str_gameUid = "init:setGameUid=" + imInfo.getGameUid();
      String str_language = "init:setLanguage=" + imInfo.getLanguage();
    }
  }

  /**
   * Does the account-level refresh: message preview alignment, server time and remote config. All
   * of it runs as one Dispatcher task.
   */
  private void handleSwitchAccountConfig() {
    Dispatcher.getInstance().executed(() -> {
      String str = "getConfig thread name=" + Thread.currentThread().getName();
      //对切换账号进行处理消息对齐小游戏
      MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
      //获取服务器时间,保证时间对齐
      GetServerTimeApi.getServerTimeApi(UIKit.getApplication().getApplicationContext());
      // On success the config is applied in a fixed order: resource zip, chat permission, user and
      // VIP settings, report interval, switches and message retention time. The IM switch is
      // checked only after the switch values are stored.
      GetConfigApi.getConfig(new BaseCallback<ConfigResult>() {
        @Override
        public void onSuccess(ConfigResult result) {

          if (result == null) {
            return;
          }
          //获取资源zip包
          new ResourceManager().downResouceZip(UIKit.getApplication().getApplicationContext(), result);
          ConfigResult.ChatConfig chatConfig = result.chatConfig;
          //禁言
          AllowSendMessageManager.getInstance().updateAllow(chatConfig);
          //更新用户设置信息
          ConfigResult.UserSetting userSetting = result.userSetting;
          UserSettingManager.getInstance().updateUserSetting(userSetting);
          UserSettingManager.getInstance().updateVipSetting(result.vipSettingView);
          long saveInterval = result.reportInterval;
          ServerTimeManager.getInstance().setSaveReportIntervalTime(saveInterval);
          //黑名单
          SwitchManager.getInstance().setBlack(result.blacklist);
          SwitchManager.getInstance().setMsgReport(result.messageReport);
          ClearDBMessageManager.getInstance().setTime(result.messageKeepTime);
          SwitchManager.getInstance().setIMSwitch(result.imSwitch);
          SwitchManager.getInstance().setLangChannelSwitch(result.langChannelSwitch != 0);
          SwitchManager.getInstance().setPrivateChatPreview(result.privateChatPreview);
          // With IM turned off by config, disconnection waits 5000 ms on the main looper. It
          // happens only if ChatManager still has a user id at that point.
          if (!SwitchManager.getInstance().isImSwitch()) {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = () -> {
              if (!TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
                OneMTIMSDK.disconnectIM(true);
              }
            };
            handler.postDelayed(runnable, 5000);
          }
        }
      });
    });
    // These flags are cleared on the calling thread right after the task is queued, before the
    // config request has run or returned.
    IMParameter.getInstance().isSwitchAppId = false;
    IMParameter.getInstance().isSwitchGameUid = false;
  }

  private void handleSwitchLanague() {
    IMLogUtil.xlogD("内存是否被回收：" + ChatManager.IS_RECYCLED);
    // Runs when the language changed or ChatManager reports that its memory was recycled. Either
    // case clears the conversation list, the translation and share caches and the open UI
    // fragments.
    if (IMParameter.getInstance().isSwitchLanguage || ChatManager.IS_RECYCLED) {
      //对语言与账号 进行处理消息对齐小游戏的
      MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
      // 切换 imAUTH 或 语言切换
      ConversationListRepoFactory.INSTANCE.get().clear();
      // The conversation handler dispatcher is reset only after a recycle, not after a language
      // change alone.
      if (ChatManager.IS_RECYCLED) {
        ConversationHandlerDispatcher.INSTANCE.reset();
      }
      // Fragments are destroyed on the main handler. Any failure, such as the game activity not
      // being a FragmentActivity, is caught and printed.
      ChatManager.Instance().getMainHandler().post(() -> {
        try {
          IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      });
      TranslationLruCache.getInstance().clear();
      ShareParseLruCache.getInstance().clear();
    }
  }

  public void connectIM(Context context, String sessionId, String gameUid, String serverId,
      OneMTIMSDK.IIMCallback callback) {
    long currentTimeMillis = System.currentTimeMillis();

    if (IMLogUtil.DEBUG) {
      String str = "开始调用connectIM：" + currentTimeMillis;
    }

    // An empty user id in ChatManager is treated as a fresh login, so config is refreshed and the
    // conversation list cleared without checking the switch flags.
    if (TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
      //账号登录
      handleSwitchAccountConfig();
      ConversationListRepoFactory.INSTANCE.get().clear();
    } else {
      // With a user already present, the account refresh runs only when the app id or game uid was
      // switched. handleSwitchAccountConfig then clears both flags.
      if (IMParameter.getInstance().isSwitchAppId || IMParameter.getInstance().isSwitchGameUid) {
        //切换账号
        handleSwitchAccountConfig();
        ConversationListRepoFactory.INSTANCE.get().clear();
        ChatManager.Instance().getMainHandler().post(() -> {
          try {
            IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
          } catch (Throwable throwable) {
            throwable.printStackTrace();
          }
        });
      }
    }
    // Runs on every connectIM call and after the account handling, so one call can do both
    // clean-ups.
    handleSwitchLanague();
    // Authentication runs on the Dispatcher, and every callback result is posted to the main
    // handler before the caller sees it.
    Dispatcher.getInstance().executed(() -> {
      String str = "ImAuthApi thread name=" + Thread.currentThread().getName();
      //im认证
      new ImAuthApi().imAuth(context, sessionId, gameUid, new Callback<ImAuthResult>() {
        @Override
        public void onSuccess(ImAuthResult imAuthResult) {
          if (callback != null) {
            UIKit.getMainHandler().post(() -> {
              callback.onSuccess();
            });
          }
          if (IMLogUtil.DEBUG) {
            String str_success = "onSuccess+" + ((System.currentTimeMillis() - currentTimeMillis) / 1000) + "秒";
          }
        }

        @Override
        public void onFailure(String code, String message) {
          if (callback != null) {
            UIKit.getMainHandler().post(() -> {
              callback.onFailure(code, message);
            });
          }
          if (IMLogUtil.DEBUG) {
            String str_failure = "onFailure code=" + code + "&message=" + message;
            long endTime = System.currentTimeMillis();
          }
        }

        @Override
        public void onServerFailure(String code, String message) {
          // Server failures reach the caller through the same onFailure as ordinary failures, so
          // the two cannot be told apart.
          if (callback != null) {
            UIKit.getMainHandler().post(() -> {
              callback.onFailure(code, message);
            });
          }
          if (IMLogUtil.DEBUG) {
            String str_failure = "onFailure code=" + code + "&message=" + message;
            long endTime = System.currentTimeMillis();
          }
        }
      });
    });
  }

  /**
   * 主动断开链接
   */
  public void disconnectIM(boolean isTokenFailed) {
    // Does nothing before UIKit has been initialised. Otherwise it sets the community-disconnect
    // flag first, so ConnectDector's status -2 report carries ischange 0.
    if (UIKit.isInit) {
      ConnectDector.getInstance().setDisConnect(true);
      ChatManager.Instance().disconnect(isTokenFailed);
    }
  }

  public void initIM(Application application, final OneMTIMSDK.IIMInitCallback initCallback, OneMTIMSDK.IMCallback imCallback) {
    // A null info makes the other overload build the parameters from IxriZaCore and
    // AccountProvider.
    initIM(application, null, initCallback, imCallback);
  }

  /**
   * 初始化:
   * 1.检查参数
   * 2.Auth
   * 3.界面初始化
   */
  public void initIM(Application application, IMInitInfo imInfo, final OneMTIMSDK.IIMInitCallback initCallback,
      OneMTIMSDK.IMCallback imCallback) {
    // Review mode takes precedence over the configured environment, and any environment value not
    // matched here falls back to release.
    if (IxriZaCore.isGameReviewing()) {
      //游戏审核期间使用审核环境
      Config.setReviewHttpEnvironment();
    } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
      Config.setDebugHttpEnvironment();
    } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
      Config.setBetaHttpEnvironment();
    } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEV) {
      Config.setDevHttpEnvironment();
    } else {
      Config.setReleaseHttpEnvironment();
    }

    // The built info takes app, server, language and player values from IxriZaCore and the session
    // id from AccountProvider.
    if (imInfo == null) {
      imInfo =
          new IMInitInfo.Builder().setAppId(IxriZaCore.getGameAppId()).setAppKey(IxriZaCore.getGameAppKey())
              .setServerId(IxriZaCore.getGameServerId()).setGameVersion(IxriZaCore.getGameVersion()).
              setLanguage(IxriZaCore.getGameLanguageStr()).setSessionId(AccountProvider.getSessionId())
              .setGameVersion(IxriZaCore.getGameVersion()).setGameUid(IxriZaCore.getGamePlayerId()).build();
    }
    // The game callback and parameters are stored before UIKit starts, because the connect
    // triggered from UIKit's completion reads IMParameter.
    CallGameProxy.getInstance().setCallback(imCallback);
    checkPar(application, imInfo);
    IMInitInfo finalImInfo = imInfo;
    // The init callback is adapted to connectIM's result: auth success calls onComplete and any
    // failure calls onFailure with the same code and message.
    IChatInitCallback chatInitCallback = () -> {
      //执行登入
      connectIM(application.getApplicationContext(), finalImInfo.getSessionId(), finalImInfo.getGameUid(),
          finalImInfo.getServerId(), new OneMTIMSDK.IIMCallback() {
            @Override
            public void onSuccess() {
              if (initCallback != null) {
                initCallback.onComplete();
              }
            }

            @Override
            public void onFailure(String code, String message) {
              if (initCallback != null) {
                initCallback.onFailure(code, message);
              }
            }
          });
    };
    // Once UIKit is initialised, later initIM calls skip UI setup and connect at once. The first
    // call sets isInit right after starting UIKit, so the connect waits for UIKit's completion
    // callback.
    if (UIKit.isInit) {
      chatInitCallback.onComplete();
    } else {
      //初始化UI
      JodaTimeAndroid.init(application);
      new UIKit().init(application, chatInitCallback);
      UIKit.isInit = true;
    }
  }
}
