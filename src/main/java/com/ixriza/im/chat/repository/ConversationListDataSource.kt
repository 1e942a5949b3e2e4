package com.ixriza.im.chat.repository

import androidx.lifecycle.LiveData
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo

/**
 * Where the conversation list and its groups are kept.
 */
internal interface ConversationListDataSource {

    suspend fun init()

    fun getTotalUnreadCount(): Int

    fun getConversationInfo(conversation: Conversation): ConversationInfo?

    fun setupConversation(conversationInfo: ConversationInfo)

    fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long)

    fun removeConversation(conversation: Conversation, clearDbMsg: Boolean)

    fun setConversationTop(conversationInfo: ConversationInfo, conversation: Conversation, isTop: Boolean)

    fun clearUnreadStatus(conversationInfo: ConversationInfo, conversation: Conversation)

    fun gdprDeleteFriend(uid: String)

    fun deleteMessageWithUserIds(gdprList: MutableList<String>)

    fun getConversationListAsync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): LiveData<List<ConversationInfo>>

    fun getConversationListSync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo>

    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo?
}
