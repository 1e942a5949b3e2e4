package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.UnreadCount;

public interface OnConversationInfoUpdateListener {
    void onConversationDraftUpdate(ConversationInfo conversationInfo, String draft);

    void onConversationTopUpdate(ConversationInfo conversationInfo, boolean top);

    void onConversationSilentUpdate(ConversationInfo conversationInfo, boolean silent);

    void onConversationUnreadStatusClear(ConversationInfo conversationInfo, UnreadCount originalUnread);
}
