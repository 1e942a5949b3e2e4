package com.ixriza.im.chat.ui

import com.ixriza.im.client.model.Conversation

/**
 * List-wide, single-conversation and first-load updates are reported through separate methods.
 */
internal interface ConversationUpdateCallback {

    /**
     * Callback while conversation list update
     */
    fun onConversationListUpdate()

    /**
     * Callback while a conversation update
     * @param conversation the correspond conversation
     */
    fun onConversationUpdate(conversation: Conversation)

    /**
     * Callback conversation list first init
     */
    fun onConversationListInit()
}
