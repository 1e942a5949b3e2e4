package com.ixriza.sdk.callback.social.message;

/**
 * Receives the number of unread messages of the event notices, on the main thread, each time it is polled.
 */
public interface OnEventNoticeUnreadMessageCountListener {
    void onUnreadMessageCountReceived(int count);
}
