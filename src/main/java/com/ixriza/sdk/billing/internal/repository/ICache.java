package com.ixriza.sdk.billing.internal.repository;

import java.util.Set;

/**
 * One store of cached orders. PayCacheRepository passes encoded keys and encrypted values.
 */
interface ICache {

    void save(String key, String value);

    String query(String key);

    void delete(String key);

    Set<String> queryAllKeys();
}
