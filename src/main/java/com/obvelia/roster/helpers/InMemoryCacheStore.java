/*
 * Keeps ADAL token cache items in one HashMap behind a single process-wide instance. Every read
 * and write is synchronized on that instance, so lookups, updates and the snapshot taken by getAll
 * never interleave.
 */
package com.obvelia.roster.helpers;

import com.microsoft.aad.adal.ITokenCacheStore;
import com.microsoft.aad.adal.TokenCacheItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Token cache kept in memory only, shared by the whole process.
 */
public class InMemoryCacheStore implements ITokenCacheStore {

    /**
     * Created when the class loads. getInstance returns this same object every time, so all
     * callers share one map.
     */
    private static final InMemoryCacheStore INSTANCE = new InMemoryCacheStore();

    /**
     * Each key maps to at most one item, so setItem with a key already present replaces the
     * earlier item.
     */
    private final HashMap<String, TokenCacheItem> mCache = new HashMap<>();

    public static InMemoryCacheStore getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized TokenCacheItem getItem(String key) {
        return mCache.get(key);
    }

    /**
     * Iterates over a copy, so the cache may change meanwhile.
     */
    @Override
    public synchronized Iterator<TokenCacheItem> getAll() {
        return new ArrayList<>(mCache.values()).iterator();
    }

    @Override
    public synchronized boolean contains(String key) {
        return mCache.containsKey(key);
    }

    @Override
    public synchronized void setItem(String key, TokenCacheItem item) {
        mCache.put(key, item);
    }

    @Override
    public synchronized void removeItem(String key) {
        mCache.remove(key);
    }

    @Override
    public synchronized void removeAll() {
        mCache.clear();
    }
}
