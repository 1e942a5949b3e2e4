package com.ixriza.im.chat.repository

/**
 * Hands out the conversation list repository.
 */
object ConversationListRepoFactory {

    fun get(): ConversationListRepository = DefaultConversationListRepository
}
