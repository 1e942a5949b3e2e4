package com.ixriza.im.client.model;

public class ConversationSearchResult {
    public Conversation conversation;
}
