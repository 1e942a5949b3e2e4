package com.ixriza.im.client.model;

public class UnreadCount {
    public int unread;

    public UnreadCount() {
    }
}
