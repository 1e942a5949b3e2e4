/*
 * Declares the internal contract that keeps conversation data in step with user and group info
 * changes, message send-status changes, additions, updates, removals and GDPR deletions, and that
 * answers unread-count queries. Only the two info-update handlers carry @WorkerThread, which marks
 * them for calls off the main thread. handleConversationChanged defaults
 * createConversationIfNotExist to true, so a caller that omits it asks for a missing conversation
 * to be created.
 */
package com.ixriza.im.chat.repository

import androidx.annotation.WorkerThread
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo

/**
 * Being internal, it is visible only inside its own module; getTotalUnreadCountExclude returns the
 * same kind of UnreadCount total as getTotalUnreadCount, minus the given conversation.
 */
internal interface ConversationHandler {

    fun init(callback: () -> Unit)

    /**
     * UserInfoMgr通知用户信息变更
     */
    @WorkerThread
    fun handleUserInfoUpdate(userInfoList: List<UserInfo>)

    /**
     * GroupInfoMgr通知群组信息变更
     */
    @WorkerThread
    fun handleGroupInfoUpdate(groupInfoList: List<GroupInfo>)

    /**
     * 会话变更
     *
     * @param conversationInfo             变更的会话数据
     * @param createConversationIfNotExist 会话不存在时是否创建
     */
    fun handleConversationChanged(
        conversationInfo: ConversationInfo,
        createConversationIfNotExist: Boolean = true
    )

    /**
     * 新增会话
     *
     * @param conversationInfo 新增的会话数据
     */
    fun handleAddConversation(conversationInfo: ConversationInfo)

    /**
     * 更新会话
     *
     * @param conversationInfo 更新的会话数据
     */
    fun handleUpdateConversation(conversationInfo: ConversationInfo)

    /**
     * 删除会话
     */
    fun handleConversationRemoved(conversation: Conversation)

    /**
     * 消息发送状态更新
     */
    fun handleSendStatusChanged(message: Message)

    /**
     * 获取总未读数
     */
    fun getTotalUnreadCount(): UnreadCount

    /**
     * 除该会话外的总未读数
     */
    fun getTotalUnreadCountExclude(conversationInfo: ConversationInfo): UnreadCount

    /**
     * 删除GDPR用户的会话
     *
     * @param gdprList 需删除数据的用户id
     */
    fun handleGdpr(gdprList: List<String>)
}
