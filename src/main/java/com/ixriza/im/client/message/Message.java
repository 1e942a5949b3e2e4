package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;

public class Message {
    // Local id, given by ChatManager when the message is stored.
    public long messageId;
    // Server id, given by the chat server.
    public long messageUid;
    public Conversation conversation;
    public String sender;
    public MessageContent content;
    public MessageDirection direction;
    public MessageStatus status;
    public long serverTime;
    public String sensContent;
    public GameExtra messageExtra;
    private boolean previewed;

    public boolean isPreviewed() {
        return previewed;
    }

    public void setPreviewed(boolean previewed) {
        this.previewed = previewed;
    }
}
