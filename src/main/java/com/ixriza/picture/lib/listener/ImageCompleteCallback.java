package com.ixriza.picture.lib.listener;

/**
 * Told when a picture starts and ends loading.
 */
public interface ImageCompleteCallback {

    void onShowLoading();

    void onHideLoading();
}
