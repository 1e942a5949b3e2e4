/*
 * Re-posts onSuccess and onFailure onto the main thread, so subclasses implement onUiSuccess and
 * onUiFailure and may touch views there. onServerFailure is not re-posted here.
 */
package com.ixriza.im.chat.net;

import android.os.Handler;
import android.os.Looper;

public abstract class SimpleCallback<T> implements Callback<T> {

    /**
     * Bound to the main Looper at construction, so an instance may be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(final String code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiFailure(code, msg);
            }
        });
    }

    @Override
    public void onSuccess(final T data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess(data);
            }
        });
    }

    abstract public void onUiSuccess(T data);

    abstract public void onUiFailure(String code, String msg);
}
