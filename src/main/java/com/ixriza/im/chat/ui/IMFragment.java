package com.ixriza.im.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.audio.AutoPlayManager;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.event.ConversationChangeEvent;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.conversation.ConversationMessageAdapter;
import com.ixriza.im.chat.ui.conversation.ConversationViewModel;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.widget.DeleteCovnversationDialogFragment;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.ShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener;
import com.ixriza.im.client.remote.OnRecallMessageListener;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.client.remote.OnSendMessageListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main chat screen: the list of conversations and groups, and the open conversation with its
 * messages and input. The callers name the conversation to open in the bundle: "target" (a user
 * or group id; empty opens the list), "chatUIType" ("1" private, "2" group, anything else looks
 * the target up among the conversations) and "shareContent" (sent to it as a share). It links to
 * the user settings and, while the user is muted, to the mute notice.
 */
public class IMFragment extends IMBaseFragment implements ForbidInstance.IForbidListener {

    private View conversationListPanel;
    private View conversationPanel;
    private TextView conversationTitle;
    private View forbidNotice;
    private RecyclerView messageListView;
    private ConversationInputPanel inputPanel;
    private final ConversationListAdapter conversationListAdapter = new ConversationListAdapter();
    private ConversationMessageAdapter messageAdapter;
    private ConversationViewModel conversationViewModel;
    private Conversation conversation;

    public IMFragment() {
    }

    @Override
    protected int contentLayout() {
        return R.layout.im_fragment_main;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageAdapter = new ConversationMessageAdapter(this);
        conversationViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ConversationViewModel.class);
        conversationViewModel.messageUpdateLiveData().observe(this, message -> messageAdapter.updateMessage(message));
        // Through the dispatcher, so the conversation list is up to date when the message arrives.
        ConversationHandlerDispatcher.INSTANCE.addOnReceiveMessageListener(receiveMessageListener);
        ChatManager.Instance().addSendMessageListener(sendMessageListener);
        ChatManager.Instance().addRecallMessageListener(recallMessageListener);
        ChatManager.Instance().addGroupInfoUpdateListener(groupInfoUpdateListener);
        ForbidInstance.getInstance().addForbidListener(this);
        ForbidInstance.getInstance().getOnlyOnceForbid();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        conversationListPanel = view.findViewById(R.id.ll_im_conversation_list);
        conversationPanel = view.findViewById(R.id.ll_im_conversation);
        conversationTitle = view.findViewById(R.id.tv_im_conversation_title);
        forbidNotice = view.findViewById(R.id.tv_im_forbid);
        inputPanel = view.findViewById(R.id.im_input_panel);
        RecyclerView conversationListView = view.findViewById(R.id.rv_im_conversation_list);
        conversationListView.setLayoutManager(new LinearLayoutManager(getContext()));
        conversationListView.setAdapter(conversationListAdapter);
        messageListView = view.findViewById(R.id.rv_im_messages);
        messageListView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageListView.setAdapter(messageAdapter);
        view.findViewById(R.id.tv_im_setting).setOnClickListener(v -> IMIntentUtil.startUserSettingFragment(getActivity(), null));
        forbidNotice.setOnClickListener(v -> IMIntentUtil.startForbidFragment(getActivity(), null));
        view.findViewById(R.id.tv_im_conversation_back).setOnClickListener(v -> closeConversation());
        updateForbidUI();
        refreshConversationList();
        if (conversation == null) {
            setBundle(getArguments());
        } else {
            showConversationPanel(true);
        }
        return view;
    }

    /**
     * Opens the conversation the bundle names; the list when it names none.
     */
    @Override
    public void setBundle(Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("target"))) {
            closeConversation();
            return;
        }
        String target = bundle.getString("target");
        String chatUIType = bundle.getString("chatUIType");
        Conversation.ConversationType type;
        if ("1".equals(chatUIType)) {
            type = Conversation.ConversationType.Single;
        } else if ("2".equals(chatUIType)) {
            type = Conversation.ConversationType.Group;
        } else {
            type = findConversationType(target);
        }
        openConversation(new Conversation(type, target, Config.getLine()));
        String shareContent = bundle.getString("shareContent");
        if (!TextUtils.isEmpty(shareContent)) {
            // sent once, also when the page's view is made again from its arguments
            bundle.remove("shareContent");
            ShareMessageContent content = new ShareMessageContent();
            content.content = shareContent;
            content.extra = shareContent;
            ChatManager.Instance().sendMessage(conversation, content);
        }
    }

    /**
     * The type of the listed conversation with this target; a known group, or else a private
     * chat, when none is listed.
     */
    private Conversation.ConversationType findConversationType(String target) {
        for (ConversationInfo info : ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem()) {
            if (TextUtils.equals(info.conversation.target, target)) {
                return info.conversation.type;
            }
        }
        return ChatManager.Instance().getGroupInfo(target, false) != null ? Conversation.ConversationType.Group : Conversation.ConversationType.Single;
    }

    void openConversation(Conversation conversation) {
        this.conversation = conversation;
        // the chat whose old messages are dropped when the game goes to the background
        ClearDBMessageManager.getInstance().currentTarget(conversation);
        ChatManager.Instance().setProtoConversation(conversation);
        // the game's message preview follows the opened chat
        EventBus.getDefault().post(new ConversationChangeEvent(ChatManager.Instance().getConversation(conversation)));
        List<UiMessage> messages = new ArrayList<>();
        List<UiMessage> voices = new ArrayList<>();
        for (Message message : ChatManager.Instance().getMessages(conversation)) {
            UiMessage uiMessage = new UiMessage(message);
            messages.add(uiMessage);
            if (message.content instanceof SoundMessageContent) {
                voices.add(uiMessage);
            }
        }
        AutoPlayManager.getInstance().clear(voices);
        messageAdapter.setMessages(messages);
        conversationTitle.setText(displayName(conversation));
        inputPanel.setConversation(conversation);
        ChatManager.Instance().clearUnreadStatus(conversation);
        showConversationPanel(true);
        scrollToBottom();
    }

    void closeConversation() {
        if (conversation != null) {
            AutoPlayManager.getInstance().clear();
            if (inputPanel != null) {
                inputPanel.closeInput();
            }
        }
        conversation = null;
        showConversationPanel(false);
        refreshConversationList();
    }

    private void showConversationPanel(boolean show) {
        if (conversationPanel != null) {
            conversationPanel.setVisibility(show ? View.VISIBLE : View.GONE);
            conversationListPanel.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void scrollToBottom() {
        if (messageAdapter.getItemCount() > 0) {
            messageListView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private void refreshConversationList() {
        conversationListAdapter.setConversations(ConversationListRepoFactory.INSTANCE.get().getConversationListFromMem());
    }

    String displayName(Conversation conversation) {
        if (conversation.type == Conversation.ConversationType.Group) {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(conversation.target, false);
            return groupInfo == null || TextUtils.isEmpty(groupInfo.name) ? conversation.target : groupInfo.name;
        }
        return ChatManager.Instance().getUserDisplayName(ChatManager.Instance().getUserInfo(conversation.target, false));
    }

    /**
     * Back inside a conversation goes back to the list.
     */
    @Override
    public boolean isOnBackHandle() {
        return conversation != null;
    }

    @Override
    public void handleBack() {
        closeConversation();
    }

    @Override
    public void updateForbidUI() {
        if (forbidNotice != null) {
            forbidNotice.setVisibility(ForbidInstance.getInstance().isForbid() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AutoPlayManager.getInstance().stopPlay();
            if (inputPanel != null) {
                inputPanel.closeInput();
            }
        } else {
            refreshConversationList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationHandlerDispatcher.INSTANCE.removeOnReceiveMessageListener(receiveMessageListener);
        ChatManager.Instance().removeSendMessageListener(sendMessageListener);
        ChatManager.Instance().removeRecallMessageListener(recallMessageListener);
        ChatManager.Instance().removeGroupInfoUpdateListener(groupInfoUpdateListener);
        ForbidInstance.getInstance().removeForbidListener(this);
    }

    private final OnReceiveMessageListener receiveMessageListener = new OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(List<Message> messages, boolean hasMore) {
            if (messages != null) {
                for (Message message : messages) {
                    if (conversation != null && conversation.equals(message.conversation)) {
                        UiMessage uiMessage = new UiMessage(message);
                        messageAdapter.addMessage(uiMessage);
                        if (message.content instanceof SoundMessageContent) {
                            AutoPlayManager.getInstance().addPlay(uiMessage);
                        }
                        scrollToBottom();
                        if (!isHidden()) {
                            ChatManager.Instance().clearUnreadStatus(conversation);
                        }
                    }
                }
            }
            refreshConversationList();
        }
    };

    private final OnSendMessageListener sendMessageListener = new OnSendMessageListener() {
        @Override
        public void onSendPrepare(Message message, long savedTime) {
            if (conversation != null && conversation.equals(message.conversation)) {
                messageAdapter.addMessage(new UiMessage(message));
                scrollToBottom();
            }
            refreshConversationList();
        }

        @Override
        public void onSendSuccess(Message message) {
            messageAdapter.updateMessage(new UiMessage(message));
        }

        @Override
        public void onSendFail(Message message, int errorCode) {
            messageAdapter.updateMessage(new UiMessage(message));
        }
    };

    private final OnRecallMessageListener recallMessageListener = new OnRecallMessageListener() {
        @Override
        public void onRecallMessage(Message message) {
            messageAdapter.removeMessage(new UiMessage(message));
            refreshConversationList();
        }
    };

    // A group's name shows once its info arrives.
    private final OnGroupInfoUpdateListener groupInfoUpdateListener = groupInfos -> refreshConversationList();

    /**
     * The conversation rows: name, last message and unread count. A tap opens the conversation,
     * a long press offers to delete it.
     */
    class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {
        private final List<ConversationInfo> conversations = new ArrayList<>();

        void setConversations(List<ConversationInfo> list) {
            conversations.clear();
            conversations.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_conversation_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ConversationInfo info = conversations.get(position);
            holder.name.setText(displayName(info.conversation));
            holder.lastMessage.setText(info.lastMessage == null || info.lastMessage.content == null ? "" : info.lastMessage.content.digest(info.lastMessage));
            int unread = info.unreadCount.unread;
            holder.unread.setText(String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> openConversation(info.conversation));
            holder.itemView.setOnLongClickListener(v -> {
                new DeleteCovnversationDialogFragment()
                        .itemsCallback(dialog -> {
                            dialog.dismiss();
                            ChatManager.Instance().removeConversation(info.conversation, true);
                            conversations.remove(info);
                            notifyDataSetChanged();
                        })
                        .build()
                        .show(IMFragment.this);
                return true;
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView lastMessage;
            final TextView unread;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_conversation_name);
                lastMessage = itemView.findViewById(R.id.tv_conversation_last_message);
                unread = itemView.findViewById(R.id.tv_conversation_unread);
            }
        }
    }
}
