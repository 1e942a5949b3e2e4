package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;

public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    public long timestamp;
    public boolean isTop;
    public UnreadCount unreadCount = new UnreadCount();
}
