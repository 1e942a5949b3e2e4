package com.ixriza.im.chat.repository

import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo

/**
 * The conversation list held in memory.
 */
interface ConversationListRepository {

    fun getConversationListFromMem(): List<ConversationInfo>

    fun getConversationInfo(conversation: Conversation): ConversationInfo?

    fun clear()
}
