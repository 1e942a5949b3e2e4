package com.ixriza.im.chat.cache;

import android.util.LruCache;

import java.util.HashMap;

/**
 * Two-level cache: uri maps to a map of rawResId to parsed text.
 */
public class ShareParseLruCache {
    private int mTotalSize;
    private LruCache<String, HashMap<Long, String>> mLruCache;

    private ShareParseLruCache() {
        // Read once at construction. clear() reuses it, so capacity never changes afterward.
        mTotalSize = (int) Runtime.getRuntime().totalMemory();// 获取当前进程已分配的内存
        mLruCache = new LruCache<String, HashMap<Long, String>>(mTotalSize / 5);
    }

    public static ShareParseLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSharePareseContent(String uri, Long rawResId, String text) {
        try {
            HashMap<Long, String> rawValue = mLruCache.get(uri);
            if (rawValue != null) {
                // Adds to the existing inner map in place. The LruCache entry for the uri stays
                // the same object.
                rawValue.put(rawResId, text);
            } else {
                rawValue = new HashMap<>();
                rawValue.put(rawResId, text);
                mLruCache.put(uri, rawValue);
            }
        } catch (Throwable e) {
        }
    }


    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }
        // Replaces the cache with an empty one of the same capacity.
        mLruCache = new LruCache<String, HashMap<Long, String>>(mTotalSize / 5);
    }

    public String getSharePareseContent(String uri, Long rawResId) {
        try {
            HashMap<Long, String> rawValue = mLruCache.get(uri);
            if (rawValue != null) {
                return rawValue.get(rawResId);
            }
        } catch (Throwable e) {
        }
        // Returns null when the uri is missing or the inner lookup fails.
        return null;
    }

    private static final class SingletonHolder {
        private static final ShareParseLruCache INSTANCE = new ShareParseLruCache();

    }
}
