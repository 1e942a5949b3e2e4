package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.ConversationInfo;

/**
 * A conversation became the active one.
 */
public class ConversationChangeEvent {
    public ConversationInfo conversation;

    public ConversationChangeEvent(ConversationInfo conversation) {
        this.conversation = conversation;
    }
}
