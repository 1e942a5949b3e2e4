/*
 * Caches text per URI in an android LruCache, each URI mapping a Long id to a string. The cache is
 * bounded in bytes to one fifth of the memory the runtime held when the singleton was built.
 * sizeOf counts the key plus all texts at two bytes per char.
 */
package com.ixriza.im.chat.cache;

import android.util.LruCache;

import java.util.HashMap;

public class ShareParseLruCache {
    private int mTotalSize;
    private LruCache<String, HashMap<Long, String>> mLruCache;

    private ShareParseLruCache() {
        // totalMemory returns a long, and the cast keeps only its low 32 bits.
        mTotalSize = (int) Runtime.getRuntime().totalMemory();// 获取当前进程已分配的内存
        mLruCache = newCache(mTotalSize / 5);
    }

    public static ShareParseLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSharePareseContent(String uri, Long rawResId, String text) {
        // Any error is swallowed, and the text is then simply not stored.
        try {
            HashMap<Long, String> rawValue = mLruCache.get(uri);
            if (rawValue != null) {
                // Adds to a copy of the inner map and stores the copy again, so the LruCache
                // measures the entry's new size.
                rawValue = new HashMap<>(rawValue);
                rawValue.put(rawResId, text);
                mLruCache.put(uri, rawValue);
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
        // Swaps in an empty cache with the same limit; the limit is not recomputed from current
        // memory.
        mLruCache = newCache(mTotalSize / 5);
    }

    public String getSharePareseContent(String uri, Long rawResId) {
        // Gives null when the URI or the id is absent, or on any error.
        try {
            HashMap<Long, String> rawValue = mLruCache.get(uri);
            if (rawValue != null) {
                return rawValue.get(rawResId);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private static LruCache<String, HashMap<Long, String>> newCache(int maxSize) {
        return new LruCache<String, HashMap<Long, String>>(maxSize) {
            @Override
            protected int sizeOf(String key, HashMap<Long, String> value) {
                // Example: key "ab" with texts "xyz" and null counts 2 + 3 = 5 chars, so 10 bytes.
                int chars = key.length();
                for (String text : value.values()) {
                    if (text != null) {
                        chars += text.length();
                    }
                }
                return chars * (Character.SIZE / Byte.SIZE);
            }
        };
    }

    private static final class SingletonHolder {
        private static final ShareParseLruCache INSTANCE = new ShareParseLruCache();

    }
}
