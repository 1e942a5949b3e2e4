/*
 * Tracks one current conversation and pushes the newest message from it to the game about once per
 * second through CallGameProxy.onLatestMessage. EventBus handlers on the main thread choose the
 * current target from conversation changes or the default group. New and outgoing messages are
 * screened by FilterMessageTask on the handler taken in start(). PreviewTask polls on that handler
 * and sends the held message once. start() must run first: before it the handler is null, so
 * messages and polling are ignored. A shared lock guards the held message and target between the
 * main thread and the handler thread.
 */
package com.ixriza.im.game;

import android.os.Handler;
import android.text.TextUtils;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.event.ConversationChangeEvent;
import com.ixriza.im.chat.event.GroupListUpdateEvent;
import com.ixriza.im.chat.event.NewMessagesArrivedEvent;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnSendMessageListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 游戏会话列表的最新一条消息预览
 * 这个接口只会做推送
 */
public class MessagePreviewManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile MessagePreviewManager mInstance;
    /**
     * Polling period in milliseconds between PreviewTask runs.
     */
    private static long INTERVAL = 1000;
    /**
     * Taken by onConversationChanged and by both tasks; onGroupListUpdated synchronizes on the
     * class monitor instead.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Stays null until start(), so executeTask and onNewMessageArrived do nothing before then.
     */
    private Handler handler;
    /**
     * Set by start() and cleared by exit(); both tasks check it first, so clearing it stops the
     * polling loop at its next tick.
     */
    private boolean isRunning;
    private Runnable previewTask = new PreviewTask();
    /**
     * Target id of the conversation being previewed, persisted under "last_conversation" so
     * start() can restore it.
     */
    private volatile String currentTargetId;
    /**
     * Candidate message for the next push; its previewed flag keeps it from being sent twice.
     */
    private volatile Message latestMessage;
    /**
     * Raised when the active target changes or the account or language switches. It is sent once
     * with the next pushed preview and then reset.
     */
    private AtomicBoolean needClear = new AtomicBoolean(false);

    private MessagePreviewManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Posts a single delayed run; PreviewTask calls this again at its end, which makes a
     * self-rescheduling loop.
     */
    private void executeTask() {
        if (handler != null) {
            handler.postDelayed(previewTask, INTERVAL);
        }
    }

    public static MessagePreviewManager getInstance() {
        if (mInstance == null) {
            synchronized (MessagePreviewManager.class) {
                if (mInstance == null) {
                    mInstance = new MessagePreviewManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Posted tasks are not removed; the next PreviewTask sees the flag and returns without
     * rescheduling.
     */
    void exit() {
        isRunning = false;
    }

    /**
     * Drops the held message and the target, and flags the next preview so the game clears what it
     * shows.
     */
    public void handleSwitchAccountOrLanguage() {
        latestMessage = null;
        currentTargetId = null;
        needClear.set(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationChangeEvent event) {
        if (event.conversation == null || event.conversation.conversation == null) {
            return;
        }
        // When the private preview switch is off, opening a private chat leaves the current target
        // and held message as they are.
        if (!SwitchManager.getInstance().getPrivateChatPreview() && !event.conversation.conversation.isGroup()) { // 无开关，点击私聊之后，不要设置活跃窗口，否则会清除上一条消息
            return;
        }
        Conversation conversation = event.conversation.conversation;
        lock.lock();
        try {
            // For example, if the target is A and group B is opened, needClear is set and the
            // target becomes B. Reopening A sets nothing.
            if (!TextUtils.isEmpty(currentTargetId) && !TextUtils.equals(currentTargetId, conversation.target)) { // 设置有效的活跃窗口，表示清除了消息，需要通知Java
                needClear.set(true);
            }
            currentTargetId = conversation.target;
            if (!TextUtils.isEmpty(currentTargetId)) {
                // A held message is dropped only when the conversation's own last message has a
                // different uid; if the event carries no last message, the held one is kept.
                if (latestMessage != null && event.conversation.lastMessage != null && latestMessage.messageUid != event.conversation.lastMessage.messageUid) {
                    latestMessage = null; // 如果两条消息不一致，清除上一条消息
                }
                SpManager.getInstance().putStringCommit("last_conversation", currentTargetId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fills in a target only when none was restored or set, taking the first group marked default
     * and persisting it. It stops at that group even if its target is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupListUpdated(GroupListUpdateEvent event) {
        synchronized (MessagePreviewManager.class) {
            if (!TextUtils.isEmpty(currentTargetId)) { // 有上次拉的活跃窗口，只取1个
                return;
            }
            if (event.groupInfoList == null) { // 没有群
                return;
            }
            for (GroupInfo groupInfo : event.groupInfoList) {
                if (groupInfo.isDefault) {
                    currentTargetId = groupInfo.target;
                    if (!TextUtils.isEmpty(currentTargetId)) {
                        SpManager.getInstance().putStringCommit("last_conversation", currentTargetId);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageArrived(NewMessagesArrivedEvent event) {
        // Screening happens on the handler thread; messages that arrive before start() are
        // ignored.
        if (handler != null) {
            handler.post(new FilterMessageTask(event.messages));
        }
    }

    /**
     * A second call while running does nothing. The first call restores the saved target, takes
     * the handler, and registers a send listener. It then begins polling.
     */
    public void start() {
        if (!isRunning) {
            currentTargetId = SpManager.getInstance().getValue("last_conversation");
            isRunning = true;
            handler = ChatManager.Instance().getGameWordHandler();
            ChatManager.Instance().addSendMessageListener(new OnSendMessageListener() {
                @Override
                public void onSendPrepare(Message message, long savedTime) {
                    // Outgoing messages become candidates at prepare time, before the send result
                    // is known.
                    handler.post(new FilterMessageTask(Collections.singletonList(message)));
                }

                @Override
                public void onSendSuccess(Message message) {

                }

                @Override
                public void onSendFail(Message message, int errorCode) {

                }
            });
            executeTask();
        }
    }

    private class PreviewTask implements Runnable {

        /**
         * Returns an empty string if the resource cannot be read, so a voice preview can carry
         * empty content.
         */
        private String getDoc(int resId) {
            String str = "";
            try {
                str = IxriZaCore.getApplication().getString(resId);
            } catch (Exception e) {
            }
            return str;
        }

        /**
         * Builds {"message":{content,name,targetId,chatUIType},"needClear":bool}. Unsupported
         * content types, and share messages with an empty title, return before needClear is read,
         * so the flag waits for the next sent preview.
         */
        private void sendLatestMessage(Message message) {
            if (message == null) {
                return;
            }
            try {
                JSONObject returnData = new JSONObject();
                MessageContent messageContent = message.content;
                JSONObject data = new JSONObject();
                String fromUserName = (message.messageExtra != null) ? message.messageExtra.name : "";
                if (messageContent instanceof TextMessageContent) {
                    String content = ((TextMessageContent) messageContent).getContent();
                    // Text content passes through sensitive-word replacement before it reaches the
                    // game.
                    data.put("content", SensitiveManager.getInstance().replaceSensitiveWord(content));
                } else if (messageContent instanceof SoundMessageContent) {
                    data.put("content", getDoc(R.string.sdk_im_voice_info));
                } else if (messageContent instanceof StickerMessageContent) {
                    data.put("content", messageContent.digest(message));
                } else if (messageContent instanceof ShareMessageContent) {
                    String title = ((ShareMessageContent) messageContent).getContent();
                    if (!TextUtils.isEmpty(title)) {
                        data.put("content", title);
                    } else {
                        return;
                    }
                } else if (messageContent instanceof SystemShareMessageContent) {
                    String title = ((SystemShareMessageContent) messageContent).getContent();
                    if (!TextUtils.isEmpty(title)) {
                        data.put("content", title);
                    } else {
                        return;
                    }
                } else { // 不关注的消息，丢弃
                    return;
                }

                data.put("name", (fromUserName != null) ? fromUserName : "");
                data.put("targetId", message.conversation.target);
                // The game's UI type is the conversation type value plus one, for example 0
                // becomes 1.
                data.put("chatUIType", message.conversation.type.getValue() + 1);
                returnData.put("message", data);
                // Reading and then resetting ties the clear signal to exactly one pushed preview;
                // an exception before the reset leaves it raised.
                returnData.put("needClear", needClear.get());
                needClear.set(false);
                CallGameProxy.getInstance().onLatestMessage(returnData);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            lock.lock();
            try {
                if (latestMessage != null && !latestMessage.isPreviewed()) {
                    sendLatestMessage(latestMessage);
                    latestMessage.setPreviewed(true);
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                lock.unlock();
            }

            executeTask(); // 执行下一个
        }
    }

    /**
     * Replaces the held message only with one from the current target that is strictly newer by
     * serverTime. For example, a held time of 100 is kept against a new 100 and replaced by 101.
     * Because the comparison uses the message just stored, the newest message in a batch wins
     * whatever its position.
     */
    private class FilterMessageTask implements Runnable {

        private List<Message> messages;

        public FilterMessageTask(List<Message> newMessages) {
            this.messages = newMessages;
        }

        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            lock.lock();
            try {
                if (messages != null) {
                    for (Message message : messages) {
                        if (message.conversation == null) {
                            continue;
                        }
                        boolean isPreview = TextUtils.equals(message.conversation.target, currentTargetId);
                        if (isPreview) {
                            IMLogUtil.xlogD("MsgPreview" + "target相同");
                            if (latestMessage == null) {
                                IMLogUtil.xlogD("MsgPreview" + "上条消息为空，则替换");
                                isPreview = true;
                            } else {
                                isPreview = message.serverTime > latestMessage.serverTime;
                                if (isPreview) {
                                    IMLogUtil.xlogD("MsgPreview" + "本条消息比上条消息新，则替换");
                                }
                                IMLogUtil.xlogD("MsgPreview" + "本条消息不比上条消息新，b不替换");
                            }

                            // This check runs after the newness test, so a newer private message
                            // is still refused while the switch is off.
                            if (!SwitchManager.getInstance().getPrivateChatPreview() && message.conversation.isPrivate()) { // 无开关时，不预览私聊消息
                                isPreview = false;
                            }
                        }

                        IMLogUtil.xlogD("MsgPreview" + "是否替换：" + isPreview);
                        if (isPreview) {
                            latestMessage = message;
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                lock.unlock();
            }
        }
    }
}
