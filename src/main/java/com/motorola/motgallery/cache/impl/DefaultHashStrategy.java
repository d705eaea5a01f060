package com.motorola.motgallery.cache.impl;

import com.motorola.motgallery.cache.HashStrategy;

/**
 * Class that converts from a key to a cache key using object.hashCode()
 */
public class DefaultHashStrategy<K> implements HashStrategy<K> {

    public DefaultHashStrategy() {
    }

    /**
     * Converts from a key object to a cache key from the object's hashCode
     *
     * @param key the object to use as a key to the cache
     * @return the resulting cache key, a hex string of the key's hashCode
     */
    @Override
    public String hashKey(K key) {
        // Keys with equal hashCode get the same name and share one file. For example, hashCode 255
        // gives "ff". A null key throws NullPointerException.
        return Integer.toHexString(key.hashCode());
    }

}
