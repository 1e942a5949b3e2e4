package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface RemoveMessageListener {
    void onMessagedRemove(Message message);
}
