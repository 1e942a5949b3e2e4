/*
 * Wraps a Message with the per-row display state of a conversation list: download progress,
 * translation, playback, focus, scrolling and cached display text. Equality and hash code both
 * delegate to Conversation helpers on the wrapped message, so they stay consistent with each
 * other.
 */
package com.ixriza.im.chat.ui.conversation.message.model;

import android.text.SpannableString;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;

public class UiMessage {
    public Message message;
    public boolean isDownloading;
    public int progress;
    public boolean isTransNetApiing;
    public String translationContent;
    public int translationStatus;
    public boolean isPlaying;
    public SpannableString spannableString;
    public boolean isFocus;
    public boolean isSmoothScroll = false;
    public String name = "";
    public String role = "";
    public String displayExtra = "";

    public UiMessage(Message message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass never equals a UiMessage.
        if (o == null || UiMessage.class != o.getClass()) {
            return false;
        }

        UiMessage uiMessage = (UiMessage) o;
        return Conversation.isSame(message, uiMessage.message);
    }

    @Override
    public int hashCode() {
        return Conversation.hashCode(message);
    }
}
