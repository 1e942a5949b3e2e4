package com.ixriza.sdk.component.imageloader;

import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * 图片加载策略接口. IxriZaImageLoader hands every request and cache call to one implementation.
 */
public interface ILoader {

    void init(Context context, int diskCacheSize);

    void request(ImageLoaderOptions options);

    /**
     * Blocks the calling thread until the result is ready, so it must not run on the main thread.
     */
    Object requestWithSync(ImageLoaderOptions options);

    void clearDiskCache();

    void clearMemoryCache();

    void clearCacheByUrl(String url);

    void clearMemoryCacheByUrl(String url);

    void clearMemoryCacheByView(View view);

    File getCacheFromDisk(String url);

    void getCacheFromDisk(String url, OnDiskCacheListener listener);

    long getMemoryCacheSize();

    boolean isCached(String url);

    void onTrimMemory(int level);

    void onLowMemory();

    void onPause();

    void onResume();
}
