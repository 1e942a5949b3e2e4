package com.ixriza.sdk.callback.social.message;

/**
 * Receives the number of unread messages of the community, on the main thread, each time it is polled.
 */
public interface OnCommunityUnreadMessageCountListener {
    void onUnreadMessageCountReceived(int count);
}
