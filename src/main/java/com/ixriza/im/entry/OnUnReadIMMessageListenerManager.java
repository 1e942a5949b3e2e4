package com.ixriza.im.entry;

import com.ixriza.im.chat.event.NewMessagesArrivedEvent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.game.CallGameProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Passes the unread count and the newest messages on to the game.
 */
public class OnUnReadIMMessageListenerManager {
    private static final OnUnReadIMMessageListenerManager INSTANCE = new OnUnReadIMMessageListenerManager();

    public static OnUnReadIMMessageListenerManager getOnUnReadIMMessageListenerInstance() {
        return INSTANCE;
    }

    private OnUnReadIMMessageListenerManager() {
    }

    public void notifyUnread(int unread) {
        CallGameProxy.getInstance().onUnreadMessageCount(unread);
    }

    /**
     * Hands the messages to the preview (MessagePreviewManager), which tells the game the latest.
     */
    public void notifyLastMessages(List<Message> messages) {
        EventBus.getDefault().post(new NewMessagesArrivedEvent(messages));
    }
}
