package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.Conversation;

public interface OnAddConversationListener {
    void onConversationAdd(Conversation conversation);
}
