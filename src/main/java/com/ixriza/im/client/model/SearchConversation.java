package com.ixriza.im.client.model;

/**
 * A conversation whose target's name matched a search.
 */
public class SearchConversation {
    public Conversation conversation;
    public String targetId;
}
