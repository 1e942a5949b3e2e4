/*
 * Singleton registry that maps each message content type to the view holder class and the layouts
 * that render it. Construction registers six built-in holders. registerMessageViewHolder reads the
 * holder's MessageContentType annotation and files the entry under the ContentTag type of every
 * content class listed there. getMessageContentViewHolder falls back to an unknown-message holder
 * when a type has no usable entry. A layout value of -1 marks it as unused: an entry uses either a
 * send and receive pair or a single layoutRes.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.util.SparseArray;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.client.message.core.ContentTag;

/**
 * 用于注册MessageViewHolder
 */
public class MessageViewHolderManager {
    /**
     * Created eagerly when the class loads, so init runs exactly once before any lookup.
     */
    private static MessageViewHolderManager instance = new MessageViewHolderManager();


    public static MessageViewHolderManager getInstance() {
        return instance;
    }

    /**
     * 发送出去的和接收的消息ViewHolder
     */
    public static class MessageViewHolderClassSendAndMessage {
        public Class<? extends MessageContentViewHolder> aClass;
        public int sendLayout;
        public int recevieLayout;
        /**
         * Single layout for rows that do not depend on direction; -1 when the send and receive
         * pair is used.
         */
        public int layoutRes;

        public MessageViewHolderClassSendAndMessage(Class<? extends MessageContentViewHolder> aClass, int sendLayout, int recevieLayout, int layoutRes) {
            this.aClass = aClass;
            this.sendLayout = sendLayout;
            this.recevieLayout = recevieLayout;
            this.layoutRes = layoutRes;
        }
    }

    /**
     * Keyed by the int from each content class's ContentTag type; the first registration for a key
     * wins.
     */
    private SparseArray<MessageViewHolderClassSendAndMessage> messageViewHolders = new SparseArray<>();

    private MessageViewHolderManager() {
        init();
    }

    private void init() {
        // Registration order matters: if two holders list the same content class, the earlier line
        // keeps the key. The text and share holders share the same text layouts.
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(TextMessageContentViewHolder.class, R.layout.conversation_item_text_send, R.layout.conversation_item_text_receive, -1));
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(StickerMessageContentViewHolder.class, R.layout.conversation_item_sticker_send, R.layout.conversation_item_sticker_receive, -1));
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(AudioMessageContentViewHolder.class, R.layout.conversation_item_audio_send, R.layout.conversation_item_audio_receive, -1));
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(ShareMessageContentViewHolder.class, R.layout.conversation_item_text_send, R.layout.conversation_item_text_receive, -1));
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(SystemShareMessageContentViewHolder.class, -1, -1, R.layout.conversation_item_system_notice));
        registerMessageViewHolder(new MessageViewHolderClassSendAndMessage(SimpleNotificationMessageContentViewHolder.class, -1, -1, R.layout.conversation_item_notification));

    }

    /**
     * 根据消息类型获取messageViewHolders的某一项实例
     */
    public MessageViewHolderClassSendAndMessage getMessageContentViewHolder(int messageType) {
        MessageViewHolderClassSendAndMessage messageViewHolderClassSendAndMessage = messageViewHolders.get(messageType);
        // The fallback is a new object on each call, with the unknown holder and its send and
        // receive layouts.
        if (messageViewHolderClassSendAndMessage == null || messageViewHolderClassSendAndMessage.aClass == null) {
            return new MessageViewHolderClassSendAndMessage(UnkownMessageContentViewHolder.class, R.layout.conversation_item_unknown_send, R.layout.conversation_item_unknown_receive, -1);

        }
        return messageViewHolderClassSendAndMessage;
    }

    /**
     * 注册消息展示
     */
    public void registerMessageViewHolder(MessageViewHolderClassSendAndMessage viewHolder) {
        // The holder class must carry MessageContentType, and every class it lists must carry
        // ContentTag; a missing annotation ends in a NullPointerException.
        Class<? extends MessageContentViewHolder> aClass = viewHolder.aClass;
        MessageContentType annotation = aClass.getAnnotation(MessageContentType.class);
        int sendLayout = viewHolder.sendLayout;
        int recevieLayout = viewHolder.recevieLayout;
        int layoutRes = viewHolder.layoutRes;
        // An entry with all three layouts negative is dropped without registering anything.
        if (sendLayout < 0 && recevieLayout < 0 && layoutRes < 0) {
            return;
        }


        Class<?>[] value = annotation.value();
        for (Class<?> clazz : value) {
            ContentTag contentTag = clazz.getAnnotation(ContentTag.class);
            // A type that is already registered keeps its existing entry; later holders for it are
            // ignored.
            if (messageViewHolders.get(contentTag.type()) == null) {
                messageViewHolders.put(contentTag.type(), viewHolder);
            } else {
                String s = "re-register message view holder " + aClass.getSimpleName();
            }
        }
    }


}
