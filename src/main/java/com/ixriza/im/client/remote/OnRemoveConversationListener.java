package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.Conversation;

public interface OnRemoveConversationListener {
    void onConversationRemove(Conversation conversation);
}
