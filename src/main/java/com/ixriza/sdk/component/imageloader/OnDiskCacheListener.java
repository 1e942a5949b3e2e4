package com.ixriza.sdk.component.imageloader;

/**
 * Listener for ILoader.getCacheFromDisk(String, OnDiskCacheListener).
 */
public interface OnDiskCacheListener {
}
