package com.ixriza.stubs.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the chat stand-in: the tokens the chat HTTP API issues (issue) and the long-connection
 * server accepts (check). Shared in memory by both.
 */
public final class ChatAccounts {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private ChatAccounts() {
    }

    /** A new token for uid; it replaces the one issued before. */
    public static String issue(String uid) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(uid, token);
        return token;
    }

    public static boolean check(String uid, String token) {
        return uid != null && token != null && token.equals(TOKENS.get(uid));
    }
}
