package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.im.IMCallback;

/**
 * The chat module's actions (implementation: "/omt_sdk_im/action").
 */
public interface IMProviderService extends IProvider {

    void init(IMCallback callback);

    void openAllConversations();

    void openSingleConversation(String userName, IMCallback callback);

    /**
     * Hands the extra of a chat push to the chat module.
     */
    void push(String extra);

    void close();
}
