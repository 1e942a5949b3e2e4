package com.ixriza.im.chat.net;

/**
 * A {@link Callback} that ignores both failures.
 */
public abstract class BaseCallback<T> implements Callback<T> {
    @Override
    public void onFailure(String code, String msg) {
    }

    @Override
    public void onServerFailure(String code, String msg) {
    }
}
