package com.motorola.cgallery;

/**
 * constants used with batch-loaded caches
 */
public class BatchLoadedCacheConstants {
    /**
     * Message code for a cache that has new values; it must differ from other codes handled by the
     * same receiver.
     */
    public static final int MESSAGE_CACHE_HAS_NEW_VALUES = 1000;
}
