/*
 * Builds decoders by reflection: each make() call creates a new instance of the stored class
 * through its no-argument constructor, passing any access or instantiation failure to the caller.
 */
package com.ixriza.picture.lib.widget.longimage;

import androidx.annotation.NonNull;

public class ReflectiveDecoderFactory<T> implements DecoderFactory<T> {
    private Class<? extends T> type;

    public ReflectiveDecoderFactory(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T make() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
