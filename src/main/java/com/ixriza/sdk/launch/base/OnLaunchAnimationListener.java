package com.ixriza.sdk.launch.base;

/**
 * 启动画面回调
 */
public interface OnLaunchAnimationListener {

    /**
     * The launch screen has been shown and taken away.
     */
    void onCompleted();
}
