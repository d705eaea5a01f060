package com.motorola.motgallery.cache;

/**
 * Interface for a class that converts from a key to a cache key
 */
public interface HashStrategy<K> {

    /**
     * Creates a cache key from an object key
     *
     * @param key the object key
     * @return the cache key
     */
    public String hashKey(K key);

}
