package com.ixriza.im.chat.push;

/**
 * What a chat push opens: page 0 nothing, 1 the chat home, 2 the chat with targetId.
 */
public class PushContent {
    public int page;
    public String targetId;
}
