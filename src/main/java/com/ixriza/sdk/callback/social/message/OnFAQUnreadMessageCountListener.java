package com.ixriza.sdk.callback.social.message;

/**
 * Receives the number of unread messages of the FAQ (support replies), on the main thread, each time it is polled.
 */
public interface OnFAQUnreadMessageCountListener {
    void onUnreadMessageCountReceived(int count);
}
