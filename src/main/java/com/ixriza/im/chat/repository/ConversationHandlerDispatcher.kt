package com.ixriza.im.chat.repository

import android.text.TextUtils
import com.ixriza.im.DebugUtil
import com.ixriza.im.chat.ui.ConversationUpdateCallback
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.notification.DismissGroupNotificationContent
import com.ixriza.im.client.message.notification.KickoffGroupMemberNotificationContent
import com.ixriza.im.client.message.notification.QuitGroupNotificationContent
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.ChatManager
import com.ixriza.im.client.remote.OnAddConversationListener
import com.ixriza.im.client.remote.OnConversationInfoUpdateListener
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.client.remote.OnRecallMessageListener
import com.ixriza.im.client.remote.OnReceiveMessageListener
import com.ixriza.im.client.remote.OnRemoveConversationListener
import com.ixriza.im.client.remote.OnSendMessageListener
import com.ixriza.im.client.remote.OnSettingUpdateListener
import com.ixriza.im.client.remote.OnUserInfoUpdateListener
import com.ixriza.im.client.remote.RemoveMessageListener
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.OnUnReadIMMessageListenerManager
import com.ixriza.sdk.component.logger.IxriZaLogger

/**
 * Single receiver for ChatManager events that forwards them to the conversation handlers, then
 * notifies the UI callbacks and unread listeners.
 */
object ConversationHandlerDispatcher :
    OnReceiveMessageListener, OnSettingUpdateListener, OnGroupInfoUpdateListener,
    OnConversationInfoUpdateListener, OnRemoveConversationListener, OnAddConversationListener,
    OnUserInfoUpdateListener, OnSendMessageListener, OnRecallMessageListener,
    RemoveMessageListener {

    private val conversationHandlers = ArrayList<ConversationHandler>()

    private val conversationUpdateCallbacks = ArrayList<ConversationUpdateCallback>()

    private val userInfoUpdateCallbacks = ArrayList<OnUserInfoUpdateListener>()

    private val onReceiveMessageListeners = ArrayList<OnReceiveMessageListener>()

    private val conversationListRepository = ConversationListRepoFactory.get()

    //处理会话修改（不包含发送消息的状态）
    private fun handleConversationChanged(
        conversation: ConversationInfo?,
        createConversationIfNotExist: Boolean = true
    ) {
        // A handler exception skips the remaining handlers and the list notification; it is logged
        // and not rethrown.
        try {
            conversation?.apply {
                conversationHandlers.forEach {
                    it.handleConversationChanged(
                        this,
                        createConversationIfNotExist
                    )
                }
            }
            // Runs even when conversation is null, so the list is refreshed without any handler
            // update.
            notifyConversationListUpdate()
        } catch (e: Exception) {
            IxriZaLogger.logError(e)
        }
    }

    private fun handleGameLatestMessages(messages: List<Message>?) {
        ChatManager.Instance().gameWordHandler.post {
            // Read when the posted task runs, not at post time, so listeners added or removed in
            // between change whether notifyUnread fires.
            val sizeBeforeFilter: Int = onReceiveMessageListeners.size
            messages?.let { messages ->
                if (messages.isNotEmpty()) {
                    OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance().notifyLastMessages(messages)
                    // Unread is pushed from here only when no receive listeners are registered.
                    if (sizeBeforeFilter == 0) {
                        notifyUnread()
                    }
                }
            }
        }
    }

    private fun handleMessageStatusChanged(message: Message?) {
        // Posted to workHandler, so handlers see status changes after the caller returns and in
        // post order.
        ChatManager.Instance().workHandler.post {
            message?.apply {
                conversationHandlers.forEach {
                    it.handleSendStatusChanged(this)
                }
            }
            // A null message still triggers a list refresh.
            notifyConversationListUpdate()
        }
    }

    internal fun notifyConversationListUpdate() {
        conversationUpdateCallbacks.forEach {
            it.onConversationListUpdate()
        }
    }

    internal fun notifyUnread() {
        var totalUnreadCount = UnreadCount()
        conversationHandlers.forEach {
            totalUnreadCount = it.getTotalUnreadCount()
        }
        OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance().notifyUnread(totalUnreadCount.unread)
    }

    private fun registerListeners() {
        try {
            // Unregistering first keeps a repeated init from adding this object to ChatManager
            // twice; any failure here is ignored so registration still proceeds.
            reset()
        } catch (e: Exception) {
        }
        IMLogUtil.xlogD("ConversationHandlerDispatcher registerListeners ${DebugUtil.stackTrace(this)}")
        ChatManager.Instance().addOnReceiveMessageListener(this)
        ChatManager.Instance().addConversationInfoUpdateListener(this)
        ChatManager.Instance().addSettingUpdateListener(this)
        ChatManager.Instance().addGroupInfoUpdateListener(this)
        ChatManager.Instance().addRemoveConversationListener(this)
        ChatManager.Instance().addAddConversationListener(this)
        ChatManager.Instance().addUserInfoUpdateListener(this)
        ChatManager.Instance().addSendMessageListener(this)
        ChatManager.Instance().addRecallMessageListener(this)
        ChatManager.Instance().addRemoveConversationListener(this)
    }

    fun addOnReceiveMessageListener(listener: OnReceiveMessageListener?) {
        // Null listeners are ignored; the same listener added twice is stored twice.
        listener?.apply {
            onReceiveMessageListeners.add(this)
        }
    }

    fun handleGdpr(gdprList: List<String>) {
        // Runs on gameWordHandler, so handlers apply the list after this call returns.
        ChatManager.Instance().gameWordHandler.post {
            conversationHandlers.forEach {
                it.handleGdpr(gdprList)
            }
            notifyConversationListUpdate()
        }
    }

    fun init() {
        // Listeners are registered before the handler is added, so events arriving meanwhile reach
        // an empty handler list.
        registerListeners()
        conversationHandlers.add(DefaultConversationListRepository)
        conversationHandlers.forEach {
            // The list-init callbacks and the first unread push happen only once the handler
            // reports its initial load.
            it.init {
                IMLogUtil.xlogD("getConversationListSync init")
                conversationUpdateCallbacks.forEach {
                    it.onConversationListInit()
                }
                notifyUnread()
            }
        }
    }

    override fun onConversationAdd(conversation: Conversation?) {
        conversation?.apply {
            // The event carries only the conversation key; the full info is fetched from
            // ChatManager before handlers see it.
            val conversationInfo = ChatManager.Instance().getConversation(this)
            handleConversationChanged(conversationInfo)
        }
    }

    override fun onConversationDraftUpdate(conversationInfo: ConversationInfo?, draft: String?) {
        // False so a draft change does not create a conversation that isn't already listed.
        handleConversationChanged(conversationInfo, false)
    }

    override fun onConversationRemove(conversation: Conversation?) {
        // Unlike handleConversationChanged, a null conversation notifies nothing.
        conversation?.apply {
            conversationHandlers.forEach {
                it.handleConversationRemoved(this)
            }
            notifyConversationListUpdate()
        }
    }

    override fun onConversationSilentUpdate(conversationInfo: ConversationInfo?, silent: Boolean) {
        handleConversationChanged(conversationInfo)
    }

    override fun onConversationTopUpdate(conversationInfo: ConversationInfo?, top: Boolean) {
        handleConversationChanged(conversationInfo)
    }

    override fun onConversationUnreadStatusClear(
        conversationInfo: ConversationInfo?,
        originalUnread: UnreadCount?
    ) {
        handleConversationChanged(conversationInfo)
        // The game's unread count goes down as the user reads; a conversation already read changes
        // nothing, and the game heard its count already.
        if (originalUnread != null && originalUnread.unread > 0) {
            notifyUnread()
        }
    }

    override fun onGroupInfoUpdate(groupInfos: List<GroupInfo>?) {
        ChatManager.Instance().workHandler.post {
            val conversationList = conversationListRepository.getConversationListFromMem()
            val groupConversationList = ArrayList<ConversationInfo>()
            conversationList.forEach {
                // Group targets are collected from the in-memory list only; conversations not yet
                // loaded are not matched.
                if (it.conversation.type == Conversation.ConversationType.Group) {
                    groupConversationList.add(it)
                }
            }
            val groupTargetList = ArrayList<String>(groupConversationList.size)
            groupConversationList.forEach {
                groupTargetList.add(it.conversation.target)
            }
            groupInfos?.let { groupInfos ->
                val effectiveConversationInfoList = ArrayList<GroupInfo>()
                groupInfos.forEach {
                    if (groupTargetList.contains(it.target)) {
                        effectiveConversationInfoList.add(it)
                    }
                }

                conversationHandlers.forEach {
                    it.handleGroupInfoUpdate(groupInfos)
                }
            }
            notifyConversationListUpdate()
        }
    }

    override fun onMessagedRemove(message: Message?) {
        handleMessageStatusChanged(message)
    }

    override fun onRecallMessage(message: Message?) {
        handleMessageStatusChanged(message)
    }

    override fun onReceiveMessage(messages: List<Message>?, hasMore: Boolean) {
        if (!messages.isNullOrEmpty()) {
            // LinkedHashMap keeps targets in first-seen order, so the log lists senders in arrival
            // order; the grouping feeds only this log.
            val targetMessageMap = LinkedHashMap<String, ArrayList<Message>>()
            messages.forEach {
                val target = it.conversation.target
                var list = targetMessageMap[target]
                if (list == null) {
                    list = ArrayList()
                    targetMessageMap[target] = list
                }
                list.add(it)
            }
            targetMessageMap.keys.forEach { target ->
                IMLogUtil.xlogD("onReceiveMessage From:$target")
            }
        }

        if (!messages.isNullOrEmpty()) {
            // Quit/kickoff notifications operated by the current user and dismiss notifications remove the conversation
            val conversationsToRemove = ArrayList<Message>()
            messages.forEach { message ->
                val content = message.content
                // The current user's own quit or kickoff notifications remove the conversation,
                // while a dismiss notification removes it whoever operated it.
                val remove: Boolean = if (content is QuitGroupNotificationContent &&
                    TextUtils.equals(
                        content.operatorId,
                        ChatManager.Instance().userId
                    )
                ) true
                else if (content is KickoffGroupMemberNotificationContent && TextUtils.equals(
                        content.operatorId,
                        ChatManager.Instance().userId
                    )
                ) true
                else message.content is DismissGroupNotificationContent

                if (remove) {
                    conversationsToRemove.add(message)
                }
            }

            conversationsToRemove.forEach {
                IMLogUtil.xlogD("onReceiveMessage remove:${it.conversation.target}")
                conversationHandlers.forEach { handler ->
                    handler.handleConversationRemoved(it.conversation)
                }
            }

            // Kotlin's collection minus drops every message equal to one in conversationsToRemove,
            // so only the remaining messages update their conversations.
            val newMessages = messages - conversationsToRemove
            newMessages.forEach { message ->
                conversationHandlers.forEach { handler ->
                    val conversation = conversationListRepository.getConversationInfo(message.conversation)
                    // Messages whose conversation the repository can't resolve update no handler.
                    conversation?.let {
                        handler.handleConversationChanged(it)
                    }
                }
            }
        }
        // These run synchronously on the caller's thread, before the game handler post and before
        // the forwarded listeners see the batch.
        notifyUnread()
        notifyConversationListUpdate()
        handleGameLatestMessages(messages)
        onReceiveMessageListeners.forEach {
            // Listeners receive the original batch unfiltered, including removal notifications,
            // null or empty lists, and hasMore.
            it.onReceiveMessage(messages, hasMore)
        }
    }

    override fun onSendFail(message: Message?, errorCode: Int) {
        handleMessageStatusChanged(message)
    }

    override fun onSendPrepare(message: Message?, savedTime: Long) {
        handleMessageStatusChanged(message)
    }

    override fun onSendSuccess(message: Message?) {
        handleMessageStatusChanged(message)
    }

    override fun onSettingUpdate() {
        // A setting change recomputes unread only; the conversation list is not refreshed.
        notifyUnread()
    }

    override fun onUserInfoUpdate(userInfos: List<UserInfo>?) {
        ChatManager.Instance().workHandler.post {
            IMLogUtil.xlogD("skip onUserInfoUpdate")
            val conversationList = conversationListRepository.getConversationListFromMem()
            val singleConversationList = ArrayList<ConversationInfo>()
            conversationList.forEach {
                if (it.conversation.type == Conversation.ConversationType.Single) {
                    singleConversationList.add(it)
                }
            }

            val singleTargetList = ArrayList<String>(singleConversationList.size)
            singleConversationList.forEach {
                singleTargetList.add(it.conversation.target)
            }

            // Only users that are the target of an in-memory single conversation reach the
            // handlers; null input gives null here.
            val effectiveUserInfoList = userInfos?.let { userInfos ->
                val effectiveList = ArrayList<UserInfo>()
                userInfos.forEach {
                    if (singleTargetList.contains(it.uid)) {
                        effectiveList.add(it)
                    }
                }
                effectiveList
            }

            // Handlers are skipped when no user matches, but user callbacks and the list refresh
            // still run.
            if (!effectiveUserInfoList.isNullOrEmpty()) {
                conversationHandlers.forEach {
                    it.handleUserInfoUpdate(effectiveUserInfoList)
                }

            }

            userInfoUpdateCallbacks.forEach {
                // Callbacks receive the full unfiltered list, possibly null.
                it.onUserInfoUpdate(userInfos)
            }

            notifyConversationListUpdate()
        }
    }

    internal fun registerConversationUpdateCallback(conversationUpdateCallback: ConversationUpdateCallback) {
        conversationUpdateCallbacks.add(conversationUpdateCallback)
    }

    fun registerUserInfoUpdateCallback(userInfoUpdateListener: OnUserInfoUpdateListener) {
        userInfoUpdateCallbacks.add(userInfoUpdateListener)
    }

    fun removeOnReceiveMessageListener(listener: OnReceiveMessageListener?) {
        listener?.apply {
            onReceiveMessageListeners.remove(this)
        }
    }

    /**
     * Removes this object from every ChatManager listener list; handlers and registered callbacks
     * are kept.
     */
    fun reset() {
        IMLogUtil.xlogD("ConversationHandlerDispatcher reset")
        ChatManager.Instance().removeOnReceiveMessageListener(this)
        ChatManager.Instance().removeConversationInfoUpdateListener(this)
        ChatManager.Instance().removeSettingUpdateListener(this)
        ChatManager.Instance().removeGroupInfoUpdateListener(this)
        ChatManager.Instance().removeRemoveConversationListener(this)
        ChatManager.Instance().removeAddConversationListener(this)
        ChatManager.Instance().removeUserInfoUpdateListener(this)
        ChatManager.Instance().removeSendMessageListener(this)
        ChatManager.Instance().removeRecallMessageListener(this)
        ChatManager.Instance().removeRemoveConversationListener(this)
    }

    internal fun unRegisterConversationUpdateCallback(conversationUpdateCallback: ConversationUpdateCallback) {
        conversationUpdateCallbacks.remove(conversationUpdateCallback)
    }

    fun unRegisterUserInfoUpdateCallback(userInfoUpdateListener: OnUserInfoUpdateListener) {
        userInfoUpdateCallbacks.remove(userInfoUpdateListener)
    }
}
