package com.ixriza.sdk.component.imageloader;

/**
 * Observes a load into a target view. The result still reaches the view.
 */
public interface OnResourceInterceptListener {

    void onLoadFailed();

    void onResourceReady(Object resource);
}
