package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

import java.util.List;

public interface OnReceiveMessageListener {
    void onReceiveMessage(List<Message> messages, boolean hasMore);
}
