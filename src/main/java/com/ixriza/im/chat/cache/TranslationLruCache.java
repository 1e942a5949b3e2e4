/*
 * Caches translation results in memory, grouped first by conversation target and then by message
 * uid, so a translated message can be shown again without a new request. addTranslationContent and
 * getTranslationContent both walk through message.message to reach the two keys and swallow any
 * exception. A message with missing fields is therefore not cached on add and reads as null on
 * get. clear swaps in a fresh, empty cache of the same size.
 */
package com.ixriza.im.chat.cache;

import android.util.LruCache;

import com.ixriza.im.chat.net.api.result.TranslationResult.TranslationContent;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;

import java.util.HashMap;

public class TranslationLruCache {

    /**
     * Sampled once, when the singleton is built. LruCache counts each entry as size one unless
     * sizeOf is overridden, so the cap of a fifth of this figure limits how many conversation maps
     * are kept, not bytes.
     */
    private int mTotalSize = (int) Runtime.getRuntime().totalMemory();

    // key 为 会话 target，value 为 messageUid 到翻译内容的映射
    private LruCache<String, HashMap<Long, TranslationContent>> mLruCache = new LruCache<>(mTotalSize / 5);

    private static final class SingletonHolder {
        private static final TranslationLruCache INSTANCE = new TranslationLruCache();
    }

    public static TranslationLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TranslationLruCache() {
    }

    public void addTranslationContent(UiMessage message, TranslationContent translationContent) {
        try {
            // get also marks the conversation as most recently used, so adding to an active
            // conversation keeps its map from being evicted first.
            HashMap<Long, TranslationContent> targetMap = mLruCache.get(message.message.conversation.target);
            if (targetMap != null) {
                targetMap.put(message.message.messageUid, translationContent);
            } else {
                HashMap<Long, TranslationContent> newMap = new HashMap<>();
                newMap.put(message.message.messageUid, translationContent);
                mLruCache.put(message.message.conversation.target, newMap);
            }
        } catch (Throwable e) {
        }
    }

    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }
        mLruCache = new LruCache<>(mTotalSize / 5);
    }

    public TranslationContent getTranslationContent(UiMessage message) {
        TranslationContent content = null;
        try {
            HashMap<Long, TranslationContent> stringBooleanHashMap = mLruCache.get(message.message.conversation.target);
            if (stringBooleanHashMap != null) {
                content = stringBooleanHashMap.get(message.message.messageUid);
            }
        } catch (Throwable e) {
        }
        return content;
    }
}
