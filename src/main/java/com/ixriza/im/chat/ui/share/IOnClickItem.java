package com.ixriza.im.chat.ui.share;

import com.ixriza.im.client.model.ConversationInfo;

/**
 * Told which conversation row was tapped (null when the row is gone).
 */
public interface IOnClickItem {
    void onClickItem(ConversationInfo item);
}
