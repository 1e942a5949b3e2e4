/*
 * Trims stored messages for one conversation on a worker thread, by age for single chats (time)
 * and by count for other types. currentTarget records which conversation to trim, and
 * onBackGroundClear trims it when the app returns to the foreground.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;

public class ClearDBMessageManager {
    public long time;
    public int count;
    private Conversation mCurrentTarget;

    private ClearDBMessageManager() {
        // 7 days in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000, which still fits in int
        // before widening.
        time = 7 * 24 * 3600 * 1000;
        // 1000 / 5 = 200, passed as the count to clearDbGroupMessage for non-single conversations.
        count = 1000 / 5;
        mCurrentTarget = null;
    }

    public static ClearDBMessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void currentTarget(Conversation conversation) {
        // Builds a new Conversation from type, target and line instead of keeping the caller's
        // object.
        this.mCurrentTarget = new Conversation(conversation.type, conversation.target, conversation.line);
    }

    /**
     * 后台进入前台触发
     */
    public void onBackGroundClear() {
        // If currentTarget was never called, the target is null and clear returns at once.
        clear(mCurrentTarget);
    }


    /**
     * 清除
     *
     * @param conversation
     */
    public void clear(final Conversation conversation) {
        if (conversation == null || TextUtils.isEmpty(conversation.target)) {
            return;
        }
        // Runs on ChatManager's work handler; errors from the database calls are caught there and
        // never reach the caller.
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                if (conversation.type == Conversation.ConversationType.Single) {
                    ChatManager.Instance().clearDbMessage(conversation.target, time);
                } else {
                    ChatManager.Instance().clearDbGroupMessage(conversation.target, count);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private static final class SingletonHolder {
        private static final ClearDBMessageManager INSTANCE = new ClearDBMessageManager();
    }
}
