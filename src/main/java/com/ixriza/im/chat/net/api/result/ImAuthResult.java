package com.ixriza.im.chat.net.api.result;

/**
 * The chat login the server grants: the chat user id, its token and the line to use.
 */
public class ImAuthResult {
    private String uid;
    private String token;
    private int line;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLine() {
        return line;
    }
}
