package com.ixriza.sdk.service.eventbus;

/**
 * A push message with an action for a module to handle (PushDispatcher).
 */
public class PushHandleEvent {
    private final String action;
    private final String data;

    public PushHandleEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
