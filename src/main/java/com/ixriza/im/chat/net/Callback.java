package com.ixriza.im.chat.net;

/**
 * Result of a chat HTTP request: success, a transport or HTTP failure, or a failure the server
 * reported.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(String code, String msg);

    void onServerFailure(String code, String msg);
}
