package com.ixriza.im.chat;

/**
 * Makes the instance on the first {@link #get()} and hands out that one from then on.
 */
public abstract class Singleton<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
