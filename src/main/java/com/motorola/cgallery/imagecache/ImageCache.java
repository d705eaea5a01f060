/*
 * Fixes the generic parameters of MemorySensitiveCache to ImageCacheKey and ImageCacheData without
 * adding any members.
 */
package com.motorola.cgallery.imagecache;

import com.motorola.motgallery.cache.impl.MemorySensitiveCache;

public class ImageCache extends MemorySensitiveCache<ImageCacheKey, ImageCacheData> {
}
