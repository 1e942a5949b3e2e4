/*
 * Serves the conversation list from the local client. Most methods pass their arguments unchanged
 * to the ChatManager singleton from Instance() and return its result. The class keeps no state of
 * its own, so each call reflects what ChatManager holds at that moment.
 */
package com.ixriza.im.chat.repository.db

import androidx.lifecycle.LiveData
import com.ixriza.im.chat.repository.ConversationListDataSource
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.remote.ChatManager

internal class ConversationListLocalDataSource : ConversationListDataSource {
    override suspend fun init() {
        TODO("Not yet implemented")
    }

    override fun getTotalUnreadCount(): Int {
        TODO("Not yet implemented")
    }

    override fun getConversationInfo(conversation: Conversation): ConversationInfo?{
        // The result is nullable, so callers must handle the case where ChatManager returns no
        // info for this conversation.
        return ChatManager.Instance().getConversation(conversation)
    }

    override fun setupConversation(conversationInfo: ConversationInfo) {
        // Only the Conversation inside the info is passed on; no other field of conversationInfo
        // is forwarded.
        ChatManager.Instance().setProtoConversation(conversationInfo.conversation)
    }

    override fun insertConversation(type: Int, targetId: String, line: Int, timestamp: Long) {
        // The type is a raw Int here, not a ConversationType, and is handed over with the line and
        // timestamp as given.
        ChatManager.Instance().insertConversationToConverationList(type, targetId, line, timestamp)
    }

    override fun removeConversation(conversation: Conversation, clearDbMsg: Boolean) {
        // ChatManager decides from clearDbMsg whether stored messages are removed along with the
        // list entry.
        ChatManager.Instance().removeConversation(conversation, clearDbMsg)
    }

    override fun setConversationTop(conversationInfo: ConversationInfo, conversation: Conversation, isTop: Boolean) {
        // Both the info and the conversation are passed along with the flag, so callers must
        // supply a matching pair.
        ChatManager.Instance().setConversationTop(conversationInfo, conversation, isTop)
    }

    override fun clearUnreadStatus(
        conversationInfo: ConversationInfo,
        conversation: Conversation
    ) {
        ChatManager.Instance().clearUnReadStatus(conversationInfo, conversation)
    }

    override fun gdprDeleteFriend(uid: String) {
        ChatManager.Instance().gdprDeleteFriend(uid)
    }

    override fun deleteMessageWithUserIds(gdprList: MutableList<String>) {
        ChatManager.Instance().deleteMessageWithUserIds(gdprList)
    }

    override fun getConversationListAsync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): LiveData<List<ConversationInfo>> {
        TODO("Not yet implemented")
    }

    override fun getConversationListSync(
        conversationTypes: List<Conversation.ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo> {
        // Runs on the caller's thread and returns ChatManager's list filtered by the given types
        // and lines.
        return ChatManager.Instance().getConversationList(conversationTypes, lines)
    }

    override fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo? {
        // The refresh flag is passed through; this class adds no caching of its own.
        return ChatManager.Instance().getGroupInfo(groupId, refresh)
    }
}
