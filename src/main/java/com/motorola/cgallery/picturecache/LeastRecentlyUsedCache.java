package com.motorola.cgallery.picturecache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A custom Map class for implementing LRU cache.<br>
 * The eviction process is governed by {@link #removeEldestEntry(java.util.Map.Entry)}.<br>
 * Based on <b>accessOrder</b> ordering mode of {@link LinkedHashMap} it is possible to override
 * the eviction process while maintaining the LRU order of the cache.
 *
 * @param <K> The key to be used by for the map's key-values.
 * @param <V> The value type of the map entries.
 */
public class LeastRecentlyUsedCache<K,V> extends LinkedHashMap<K,V> {
    private static final long serialVersionUID = 1L;
    private int mMaxCacheSize;
    public LeastRecentlyUsedCache(int maxCacheSize) {
        // Passing true selects access order, so each get moves the entry to the tail and the head
        // is the least recently used. The capacity of 100 is only an initial size and is unrelated
        // to mMaxCacheSize.
        super(100, .75F, true);
        mMaxCacheSize = maxCacheSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each insertion and drops one eldest entry once the size exceeds the maximum.
        // With a maximum of 0, every entry is removed right after it is put.
        return size() > mMaxCacheSize;
    }
}
