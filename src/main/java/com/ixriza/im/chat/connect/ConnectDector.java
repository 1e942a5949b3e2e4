/*
 * Tracks the chat client's connection status and reacts to each status code reported by
 * ChatManager, to which the single instance registers itself when it is created. A status of 1
 * runs first-connect work, requests the group list when needed and reports the connection.
 * Statuses -5 and -6 start a re-authentication loop on ChatManager's work handler: it clears the
 * cached auth, disconnects, requests fresh credentials over HTTP and reconnects with them. The
 * fields connected, needRequestGroups, sendtime, userId and retryCount carry state between status
 * callbacks, so the order in which statuses arrive decides what gets reported and requested.
 */
package com.ixriza.im.chat.connect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.GetGdprUserListApi;
import com.ixriza.im.chat.net.api.ImAuthCache;
import com.ixriza.im.chat.net.api.RequestMapFactory;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ConnectDector implements OnConnectionStatusChangeListener {

  /**
   * Counts successive status-1 events since the last reset. It starts at -1, so the first connect
   * brings it to 0 and counts as a first connect; statuses -2 and -7 put it back to -1.
   */
  private int connected = -1;
  /**
   * Lets a status -1 be reported only once after each successful connect; status 1 sets it and the
   * first -1 report clears it.
   */
  private boolean isSupportReportUnConnect = false;
  /**
   * Makes the group list be requested only once per connection cycle; statuses -2, -4 and -7 set
   * it again.
   */
  private boolean needRequestGroups = true;

  public void addReloadConversationListListener(IReloadConversationListListener reloadConversationListListener) {
    mReloadConversationListListeners.add(reloadConversationListListener);
  }

  public void removeReloadConversationListListener(IReloadConversationListListener reloadConversationListListener) {
    mReloadConversationListListeners.remove(reloadConversationListListener);
  }

  /**
   * The flag is read only by reportDisConnected: true reports ischange 0 and false reports 1. The
   * re-auth path and status -7 set it to false, so their disconnects report 1.
   */
  public void setDisConnect(boolean disconnectFromCommunity) {
    this.disconnectFromCommunity = disconnectFromCommunity;
  }

  /**
   * Stores a timestamp for the next connection report to use in place of the current time; status
   * 1 and a successful auth response reset it to 0.
   */
  public void start(long sendtime) {
    this.sendtime = sendtime;
  }

  /**
   * The holder class is initialised, and the instance built, only on the first getInstance call,
   * and the JVM's class initialisation makes that happen once across threads.
   */
  private static final class SingletonHolder {
    private static final ConnectDector INSTANCE = new ConnectDector();
  }

  public static ConnectDector getInstance() {
    return ConnectDector.SingletonHolder.INSTANCE;
  }

  ImAuthCache imAuthCache;

  /**
   * Registration with ChatManager happens here, so status callbacks start as soon as the singleton
   * exists.
   */
  private ConnectDector() {
    addConnectListener();
  }

  public void addConnectListener() {
    ChatManager.Instance().addConnectionChangeListener(this);
  }

  /**
   * Resets the re-auth retry budget and drops the cache helper, which is then rebuilt on next use.
   */
  public void remove() {
    retryCount = 0;
    imAuthCache = null;
  }

  private long sendtime = 0;
  private boolean disconnectFromCommunity = true;

  @Override
  public void onConnectionStatusChange(int connectionStatus) {
    IMLogUtil.xlogD("onConnectionStatusChange:" + connectionStatus);
    switch(connectionStatus) {
      // A successful connect resets the re-auth retry budget, so a later token failure gets a
      // fresh set of attempts.
      case 1:
        retryCount = 0;
        connected++;
        // Only the first status 1 after a reset runs this. For example, from -1 one connect gives
        // 0 and this block runs; a second connect with no -2 or -7 between gives 1 and it is
        // skipped.
        if (connected <= 0) {
          UserInfoConfig.getInstance().updateUserInfo();
          handGdprUserList();
          PushImManager.getInstance().handlePushContent();
        }
        // An account switch always requests the group list and ends the switch, whatever
        // needRequestGroups holds.
        if (SwitchAccountInstance.getInstance().isSwitching()) {
          TopicManager.getInstance().getRequestGroupList();
          SwitchAccountInstance.getInstance().notifySwitchConnected();
          SwitchAccountInstance.getInstance().setSwitchAccount(false);
        } else {
          if (needRequestGroups) {
            TopicManager.getInstance().getRequestGroupList();
            needRequestGroups = false;
          }
        }
        // Saved so that the status -2 report can use the id from the last connect instead of
        // querying ChatManager again.
        userId = ChatManager.Instance().getUserId();
        reportConnect(connectionStatus, ChatManager.Instance().getUserId());
        isSupportReportUnConnect = true;
        // Clears the start timestamp after it has been reported once, so later reports use the
        // current time.
        sendtime = 0;
        break;
      case -1:
        if (isSupportReportUnConnect) {
          reportConnect(connectionStatus, ChatManager.Instance().getUserId());
          isSupportReportUnConnect = false;
        }
        break;
      case -2:
        // Resets the counter so the next status 1 counts as a first connect and runs the
        // first-connect work again.
        connected = -1;
        reportDisConnected(connectionStatus, userId);
        needRequestGroups = true;
        break;
      case -4:
        // Unlike -2, this path leaves connected as it is, so the next connect report may carry
        // ischange 1.
        reportConnect(connectionStatus, ChatManager.Instance().getUserId());
        needRequestGroups = true;
        break;
      case -5:
      case -6:
        reportConnect(connectionStatus, ChatManager.Instance().getUserId());
        // The re-auth sequence runs on ChatManager's work handler and not on the thread that
        // delivered the status.
        ChatManager.Instance().getWorkHandler().post(() -> {
          handle();
        });
        break;
      case -7:
        // Marks the disconnect as not from the community, then forces a disconnect through
        // ChatManager with true.
        connected = -1;
        getInstance().setDisConnect(false);
        ChatManager.Instance().disconnect(true);
        needRequestGroups = true;
        break;
      default:
        break;
    }
  }

  int retryCount = 0;

  /**
   * 进行token 失效重连
   */
  private void handle() {
    try {
      // With retryCount at 0 to 3 a new auth request is made and the count goes up. Once it passes
      // 3 the cache is cleared and the client disconnected with no new request, until status 1 or
      // remove() resets the count.
      if (retryCount > 3) {
        if (imAuthCache == null) {
          imAuthCache = new ImAuthCache();
        }
        imAuthCache.clean(UIKit.getApplication().getApplicationContext(), IMParameter.getInstance().getSessionId(), IMParameter.getInstance().getGameUid());
        setDisConnect(false);
        ChatManager.Instance().disconnect(true);
        return;
      }
      retryCount++;
      if (imAuthCache == null) {
        imAuthCache = new ImAuthCache();
      }
      // The cached credentials are cleared before disconnecting so that a reconnect cannot reuse
      // the token that just failed.
      imAuthCache.clean(UIKit.getApplication().getApplicationContext(), IMParameter.getInstance().getSessionId(), IMParameter.getInstance().getGameUid());
      setDisConnect(false);
      ChatManager.Instance().disconnect(true);
      // Reconnection happens only from this request's success callback, which calls
      // ChatManager.connect with the new token.
      requestIMAuth();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every failed auth outcome ends here and resets the retry budget through remove(); the code and
   * message are not used.
   */
  private void over(String code, String rtnmessage) {
    remove();
  }

  private void reportConnect(int connectionStatus, String userId) {
    int ischange = 0;
    // ischange is 1 only when this is at least the second connect since the last reset, meaning
    // connected is above 0 after the status-1 increment.
    if (connected > 0) {
      ischange = 1;
    } else {
      ischange = 0;
    }
    // A value stored through start() takes precedence. With sendtime 0 the report uses the current
    // time.
    long sendtime = this.sendtime == 0 ? System.currentTimeMillis() : this.sendtime;
    DataReportUtil.reportLongconnection(ischange, connectionStatus, sendtime, userId);
  }

  private String userId = "";

  private void reportDisConnected(int connectionStatus, String userId) {
    // ischange here comes from who caused the disconnect, not from the connect counter.
    int ischange = disconnectFromCommunity ? 0 : 1;
    long sendtime = System.currentTimeMillis();
    DataReportUtil.reportLongconnection(ischange, connectionStatus, sendtime, userId);
  }


  private void requestIMAuth() {
    OKHttpHelper.post(ApiConstants.API_IMAUTH,
                      RequestMapFactory.genMap(UIKit.getApplication().getApplicationContext(), null),
                      new Callback<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult result) {
                          if (result != null && result.isSuccess()) {
                            try {
                              String timeRsp = result.getRspData();
                              String rspData;
                              // An empty rspData makes Gson return null, which falls through to
                              // the null-result branch and ends the retries.
                              if (TextUtils.isEmpty(timeRsp)) {
                                rspData = "";
                              } else {
                                rspData = URLDecoder.decode(timeRsp, "UTF-8");
                              }
                              ImAuthResult imAuthResult = new Gson().fromJson(rspData, ImAuthResult.class);
                              if (imAuthResult != null) {
                                // The line from the response is set globally before connect is
                                // called with the new uid and token.
                                Config.setLine(imAuthResult.getLine());
                                String token = imAuthResult.getToken();
                                String uid = imAuthResult.getUid();
                                String serverId = IMParameter.getInstance().getConnectServerId();
                                // Clears sendtime so the connect report that follows uses the
                                // current time.
                                sendtime = 0;
                                // New credentials are cached only after connect is called. The retry
                                // budget is reset by status 1, not here: a server that keeps refusing
                                // the new token ends the retries after four requests.
                                ChatManager.Instance().connect(uid, token, serverId);
                                if (imAuthCache == null) {
                                  imAuthCache = new ImAuthCache();
                                }
                                imAuthCache.putString(UIKit.getApplication().getApplicationContext(),
                                                      IMParameter.getInstance().getSessionId(),
                                                      IMParameter.getInstance().getGameUid(),
                                                      uid,
                                                      token,
                                                      imAuthResult.getLine());
                              } else {
                                ConnectDector.this.over("-3", "server back ImAuthResult exception");
                              }
                            } catch (Exception e) {
                              e.printStackTrace();
                              ConnectDector.this.over("-3", "server back ImAuthResult exception");
                            }
                          } else {
                            if (result != null) {
                              ConnectDector.this.over(result.getRtnCode(), result.getRtnMsg());
                            } else {
                              ConnectDector.this.over("-3", "server back ImAuthResult exception");
                            }
                          }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                          ConnectDector.this.over(code, message);
                        }

                        @Override
                        public void onServerFailure(String code, String message) {
                          ConnectDector.this.over(code, message);
                        }
                      });
  }

  private void handGdprUserList() {
    // Runs only on a first connect. A non-empty uid list goes to the conversation dispatcher, and
    // request failures are ignored.
    GetGdprUserListApi.getGdprUserList(UIKit.getApplication().getApplicationContext(), new Callback<GdprUserListResult>() {
      @Override
      public void onSuccess(GdprUserListResult result) {
        if (result == null || result.uidList == null || result.uidList.isEmpty()) {
          return;
        }
        // Throwable is caught so that a failure inside the dispatcher does not escape into the
        // network callback.
        try {
          ConversationHandlerDispatcher.INSTANCE.handleGdpr(result.uidList);
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }

      @Override
      public void onFailure(String code, String message) {

      }

      @Override
      public void onServerFailure(String code, String message) {

      }
    });
  }

  /**
   * Listeners are held strongly until removed through removeReloadConversationListListener.
   */
  private List<IReloadConversationListListener> mReloadConversationListListeners = new ArrayList<>();

  public interface IReloadConversationListListener {
    void reloadConversationList();
  }

}
