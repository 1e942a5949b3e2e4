package com.ixriza.im.chat.repository

import com.ixriza.im.chat.Config
import com.ixriza.im.chat.repository.db.ConversationListLocalDataSource
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.ChatManager

/**
 * The conversation list of the current line, loaded from the chat client and kept up to date in
 * memory by the events ConversationHandlerDispatcher hands on. Newest first, pinned ones on top.
 */
internal object DefaultConversationListRepository : ConversationHandler, ConversationListRepository {

    private val dataSource: ConversationListDataSource = ConversationListLocalDataSource()

    private val conversations = ArrayList<ConversationInfo>()

    override fun init(callback: () -> Unit) {
        ChatManager.Instance().workHandler.post {
            val list = dataSource.getConversationListSync(Config.types, Config.getLines())
            synchronized(conversations) {
                conversations.clear()
                conversations.addAll(list)
                sort()
            }
            callback()
        }
    }

    /**
     * The list holds no user data; names and avatars are looked up when shown.
     */
    override fun handleUserInfoUpdate(userInfoList: List<UserInfo>) {
    }

    /**
     * The list holds no group data; names and avatars are looked up when shown.
     */
    override fun handleGroupInfoUpdate(groupInfoList: List<GroupInfo>) {
    }

    override fun handleConversationChanged(
        conversationInfo: ConversationInfo,
        createConversationIfNotExist: Boolean
    ) {
        synchronized(conversations) {
            val index = indexOf(conversationInfo.conversation)
            if (index >= 0) {
                conversations[index] = conversationInfo
            } else if (createConversationIfNotExist) {
                conversations.add(conversationInfo)
            }
            sort()
        }
    }

    override fun handleAddConversation(conversationInfo: ConversationInfo) {
        handleConversationChanged(conversationInfo, true)
    }

    override fun handleUpdateConversation(conversationInfo: ConversationInfo) {
        handleConversationChanged(conversationInfo, false)
    }

    override fun handleConversationRemoved(conversation: Conversation) {
        synchronized(conversations) {
            val index = indexOf(conversation)
            if (index >= 0) {
                conversations.removeAt(index)
            }
        }
    }

    override fun handleSendStatusChanged(message: Message) {
        synchronized(conversations) {
            val index = indexOf(message.conversation)
            if (index >= 0) {
                val info = conversations[index]
                if (info.lastMessage == null || info.lastMessage.messageId == message.messageId
                    || info.timestamp <= message.serverTime) {
                    info.lastMessage = message
                    info.timestamp = maxOf(info.timestamp, message.serverTime)
                }
                sort()
            }
        }
    }

    override fun getTotalUnreadCount(): UnreadCount {
        val count = UnreadCount()
        synchronized(conversations) {
            conversations.forEach { count.unread += it.unreadCount.unread }
        }
        return count
    }

    override fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount {
        val count = UnreadCount()
        synchronized(conversations) {
            conversations.forEach {
                if (it.conversation != conversationInfo.conversation) {
                    count.unread += it.unreadCount.unread
                }
            }
        }
        return count
    }

    /**
     * Removes the private conversations with the listed users and their messages everywhere.
     */
    override fun handleGdpr(gdprList: List<String>) {
        gdprList.forEach { dataSource.gdprDeleteFriend(it) }
        dataSource.deleteMessageWithUserIds(gdprList.toMutableList())
        synchronized(conversations) {
            conversations.removeAll { it.conversation.isPrivate && gdprList.contains(it.conversation.target) }
        }
    }

    override fun getConversationListFromMem(): List<ConversationInfo> {
        synchronized(conversations) {
            return ArrayList(conversations)
        }
    }

    override fun getConversationInfo(conversation: Conversation): ConversationInfo? {
        synchronized(conversations) {
            val index = indexOf(conversation)
            if (index >= 0) {
                return conversations[index]
            }
        }
        return dataSource.getConversationInfo(conversation)
    }

    override fun clear() {
        synchronized(conversations) {
            conversations.clear()
        }
    }

    private fun indexOf(conversation: Conversation): Int =
        conversations.indexOfFirst { it.conversation == conversation }

    private fun sort() {
        conversations.sortWith(compareByDescending<ConversationInfo> { it.isTop }.thenByDescending { it.timestamp })
    }
}
