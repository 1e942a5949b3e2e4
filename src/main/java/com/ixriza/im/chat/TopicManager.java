/*
 * Keeps the locally held group conversations in step with the server's group list and reacts to
 * join, quit, ban, info-update and send-failure notices from ChatManager. It is a lazily created
 * singleton. setAddChatManagerListener must be called to register it before any of the on
 * callbacks can fire. getRequestGroupList fetches the groups, posts them on EventBus and passes
 * their targets to handleGroupList, which refreshes, inserts or removes group conversations on
 * ChatManager's work handler. Ban and send-failure handling runs on the main handler, since it
 * shows toasts and sets ForbidInstance.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SharedPrefRepository;
import com.ixriza.im.chat.event.GroupListUpdateEvent;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GeneralCallback2;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TopicManager implements OnReceiveInfoUpdateListener {

   private AtomicBoolean isLanChannel = new AtomicBoolean(false);
   /**
    * create runs through Singleton, the only caller of the private constructor.
    */
   private static final Singleton<TopicManager> ITopicManagerSingleton = new Singleton<TopicManager>() {
      @Override
      protected TopicManager create() {
         return new TopicManager();
      }
   };

   public static TopicManager getInstance() {
      return ITopicManagerSingleton.get();
   }

   private void notifyGroupInfoUpdate(List<GroupInfo> groupInfos) {
      // Subscribers receive the full server list before the local reconciliation, which runs later
      // on the work handler.
      EventBus.getDefault().post(new GroupListUpdateEvent(groupInfos));
   }

   private void handleGroupList(List<String> targets) {
      // The in-memory conversation list is read and changed on ChatManager's work handler, not on
      // the thread that delivered the server result.
      ChatManager.Instance().getWorkHandler().post(() -> {
         try {
            List<ConversationInfo> convlist = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();

            for (String item : targets) {
               IMLogUtil.xlogD("handleGroupList:" + item);
            }
            List<ConversationInfo> toUpdate = new ArrayList<>();
            List<ConversationInfo> toRemoves = new ArrayList<>();
            if (convlist != null && convlist.size() > 0) {
               for (ConversationInfo info : convlist) {

                  String target = info.conversation != null ? info.conversation.target : "";
                  if (info.conversation != null && info.conversation.isGroup() && !TextUtils.isEmpty(target)) {
                     // Only group conversations with a non-empty target are compared, and others
                     // are never touched. With server {g1, g2} and local groups {g1, g3}: g1 is
                     // refreshed, g3 is removed, and g2 is left in targets to be inserted.
                     if (targets.contains(target)) {
                        // Matched targets are taken out of the list, so whatever remains
                        // afterwards has no local conversation. remove drops only the first copy,
                        // so a target listed twice would be both refreshed and inserted.
                        targets.remove(target);
                        toUpdate.add(info);
                     } else {
                        toRemoves.add(info);
                     }
                  }
               }
            }
            for (String item : targets) {
               IMLogUtil.xlogD("handleGroupList toAdd:" + item);
            }
            for (ConversationInfo info : toRemoves) {
               IMLogUtil.xlogD("handleGroupList toRemove:" + info.conversation.target);
            }

            for (ConversationInfo info : toUpdate) {
               IMLogUtil.xlogD("OneMTIM updateConversation " + info.conversation.target);
               ChatManager.Instance().getGroupInfo(info.conversation.target, true);
            }
            for (String item : targets) {
               IMLogUtil.xlogD("OneMTIM insertNewConversation " + item);
               insertNewConversation(item);
            }
            // Unread state is cleared before each removal. The saved last conversation is cleared
            // on every removal, whichever conversation it pointed to.
            for (ConversationInfo info : toRemoves) {
               if (info.conversation != null) {
                  ChatManager.Instance().clearUnreadStatusNoNotify(info.conversation, true);
                  IMLogUtil.xlogD("OneMTIM removeConversation " + info.conversation.target);
                  ChatManager.Instance().removeConversation(info.conversation, true);
                  SharedPrefRepository.clearLastConversation();
               }
            }
         } catch (Exception e) {
            IxriZaLogger.logError(e);
         }
      });
   }

   public void getRequestGroupList() {
      GeneralCallback2 callback2 = new GeneralCallback2() {

         @Override
         public void onFail(int errorCode) {
            IMLogUtil.xlogD("OneMTIM_groups: faile " + errorCode);
         }

         @Override
         public void onSuccess(List<GroupInfo> groupInfos) { // 群列表
            List<String> targets = new ArrayList<>();
            IMLogUtil.xlogD("OneMTIM_groups:result=" + groupInfos);
            if (groupInfos != null) {
               notifyGroupInfoUpdate(groupInfos);
               for (GroupInfo item : groupInfos) {
                  targets.add(item.target);
               }
            }

            handleGroupList(targets);
         }
      };
      ChatManager.Instance().getRequestGroupList(callback2);
   }

   /**
    * Removes only the first group conversation with this target, and only its own stored record is
    * cleared. If none matches, nothing changes. Errors, including a null list, are caught and
    * printed.
    */
   public void hanldeRemoveGroupid(final String groupid) {
      ChatManager.Instance().getWorkHandler().post(() -> {
         try {
            List<ConversationInfo> convlist = ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem();

            ConversationInfo ifd = null;
            for (ConversationInfo info : convlist) {

               String target = info.conversation != null ? info.conversation.target : "";
               if (TextUtils.isEmpty(target)) {
                  continue;
               }
               if (TextUtils.equals(target, groupid)
                     && info.conversation.isGroup()) {
                  ifd = info;
                  break;
               }
            }
            if (ifd == null) {
               return;
            }
            Conversation conversation = ifd.conversation;
            SharedPrefRepository.clearConversation(conversation);
            ChatManager.Instance().clearUnreadStatusNoNotify(conversation, true);
            ChatManager.Instance().removeConversation(conversation, true);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      });
   }

   /**
    * The conversation is created for the current Config line, requested with getGroupInfo, pinned
    * to the top, and announced to add-listeners last.
    */
   private void insertNewConversation(String item) {
      // 插入会话
      int type = Conversation.ConversationType.Group.getValue();
      int line = Config.getLine();
      // The current time is passed as the fourth argument of the insert call.
      long defaultType = System.currentTimeMillis();
      ChatManager.Instance().insertConversationToConverationList(type, item, line, defaultType);
      Conversation conversation = new Conversation(Conversation.ConversationType.Group , item, line);
      ChatManager.Instance().getGroupInfo(item, true);
      ChatManager.Instance().setConversationTop(conversation, true);
      ChatManager.Instance().notifyAddConversationListener(conversation);
   }

   public void setAddChatManagerListener() {
      ChatManager.Instance().addOnReceiveInfoUpdateListenerListener(this);
   }

   @Override
   public void onReceiveJoinGroup(final String groupid) {
      if (TextUtils.isEmpty(groupid)) {
         return;
      }
      ChatManager.Instance().getWorkHandler().post(() -> {
         ConversationInfo ifd = null;
         for (ConversationInfo info : ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()) {
            Conversation conversation = info.conversation;
            String target = conversation != null ? conversation.target : "";
            if (TextUtils.isEmpty(target)) {
               continue;
            }
            if (TextUtils.equals(target, groupid)) {
               ifd = info;
               break;
            }
         }
         if (ifd != null) {
            return;
         }
         insertNewConversation(groupid);
      });
   }

   @Override
   public void onReceiveQuitGroup(final String groupid) {
      if (TextUtils.isEmpty(groupid)) {
         return;
      }
      hanldeRemoveGroupid(groupid);
   }

   private TopicManager() {

   }

   @Override
   public void onBannedStatus(String status) {
      ChatManager.Instance().getMainHandler().post(() -> {
         try {
            Integer code = 0;
            if (!TextUtils.isEmpty(status)) {
               code = Integer.valueOf(status);
            }
            ForbidInstance.getInstance().setForbid(code);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      });
   }

   @Override
   public void onReceivePullGroupMember(String groupid) {
      if (TextUtils.isEmpty(groupid)) {
         return;
      }
      // Requests the current user's own info within that group.
      ChatManager.Instance().getUserInfo(ChatManager.Instance().getUserId(), groupid, true);
   }

   @Override
   public void onReceiveInfoUpdate(int type, String groupid) {
      if (0 == type) {//刷新用户信息
         UserInfoConfig.getInstance().updateUserInfo();
      } else if (1 == type) { //刷新群聊
         //更新群聊信息
         if (!TextUtils.isEmpty(groupid)) {
            ChatManager.Instance().getGroupInfo(groupid, true);
         }
      }
   }

   @Override
   public void onShareMessageSendFailure(final int errorcode, String targetId, final int type) {
      ChatManager.Instance().getMainHandler().post(() -> {
         try {
            if (errorcode == 100) {
               ToastUtil.showToastShort(ChatManager.getgContext(),
                     ChatManager.getgContext().getResources().getString(R.string.sdk_im_server_busy));
            } else if (errorcode == 103 || errorcode == 107) {
               GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(targetId, false);
               String ret = "";
               if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
                  ret = groupInfo.name;
               }
               // The group name replaces "${1}" in the message, or an empty string when no name is
               // known.
               String clearToast = ChatManager.getgContext().getResources().getString(R.string.sdk_im_not_group_exit_info).replace("${1}", ret);
               ToastUtil.showToastShort(ChatManager.getgContext(), clearToast);
               // The conversation is rebuilt from the int type and Config.getLine() instead of
               // being looked up in the in-memory list.
               Conversation conv = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
               ChatManager.Instance().clearUnreadStatus(conv);
               ChatManager.Instance().removeConversation(conv, true);
            } else if (errorcode == 9) {
               ToastUtil.showToastShort(ChatManager.getgContext(),
                     ChatManager.getgContext().getResources().getString(R.string.sdk_im_not_in_group_info));

               Conversation conv = new Conversation(Conversation.ConversationType.type(type), targetId, Config.getLine());
               ChatManager.Instance().clearUnreadStatus(conv);
               ChatManager.Instance().removeConversation(conv, true);
            } else if (errorcode == 246) {
               ToastUtil.showToastShort(ChatManager.getgContext(),
                     ChatManager.getgContext().getResources().getString(R.string.sdk_im_black_self_tooltip));
            } else if (errorcode == 101) {
               UIUtils.postTaskSafely(() -> ForbidInstance.getInstance().setForbid(1));
            } else if (errorcode == 106) {
               String clearToast = ChatManager.getgContext().getResources().getString(R.string.sdk_im_low_level_info);
               ToastUtil.showToastShort(ChatManager.getgContext(), clearToast);
            } else if (errorcode == 104) {
               String clearToast = ChatManager.getgContext().getResources().getString(R.string.sdk_im_low_level_info);
               ToastUtil.showToastShort(ChatManager.getgContext(), clearToast);
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      });
   }
}
