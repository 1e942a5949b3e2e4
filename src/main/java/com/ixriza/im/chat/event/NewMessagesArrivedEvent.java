package com.ixriza.im.chat.event;

import com.ixriza.im.client.message.Message;

import java.util.List;

/**
 * Messages that have just arrived from the chat server.
 */
public class NewMessagesArrivedEvent {
    public List<Message> messages;

    public NewMessagesArrivedEvent(List<Message> messages) {
        this.messages = messages;
    }
}
