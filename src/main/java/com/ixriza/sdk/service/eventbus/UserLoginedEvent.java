package com.ixriza.sdk.service.eventbus;

/**
 * A user logged in (LoginManager).
 */
public class UserLoginedEvent {
    private final String userId;
    private final String sessionId;

    public UserLoginedEvent(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }
}
