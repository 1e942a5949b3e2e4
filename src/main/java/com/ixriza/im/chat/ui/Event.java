package com.ixriza.im.chat.ui;

/**
 * A value handed through LiveData once, as one event (for example "show the group alias").
 */
public class Event<T> {

    private final T content;

    public Event(T content) {
        this.content = content;
    }
}
