package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnSendMessageListener {
    void onSendSuccess(Message message);

    void onSendFail(Message message, int errorCode);

    void onSendPrepare(Message message, long savedTime);
}
