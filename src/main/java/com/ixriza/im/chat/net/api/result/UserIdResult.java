package com.ixriza.im.chat.net.api.result;

/**
 * The chat user id found for a game user.
 */
public class UserIdResult {
    private String id;

    public String getId() {
        return id;
    }
}
