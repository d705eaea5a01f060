/*
 * Keys cache entries by a non-null Uri, so equals and hashCode simply defer to the Uri. The nested
 * HashStrategy turns a key into a string by passing the Uri's string form to the inherited
 * hashMD5, so two keys with equal Uris get the same hash.
 */
package com.motorola.cgallery.imagecache;

import android.net.Uri;

import com.motorola.motgallery.cache.impl.MD5HashStrategy;

public class ImageCacheKey {
    private final Uri uri;

    /**
     * Null is rejected up front because equals, hashCode and the hash strategy all dereference uri
     * without checking it.
     */
    public ImageCacheKey(Uri uri) {
        if (null == uri) {
            throw new IllegalArgumentException("uri can't be null");
        }

        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return (null != o && o instanceof ImageCacheKey) ? ((ImageCacheKey) o).uri.equals(uri) :
                false;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "{uri=" + uri + "}";
    }

    public static class HashStrategy extends MD5HashStrategy<ImageCacheKey> {
        @Override
        public String hashKey(ImageCacheKey key) {
            return hashMD5(key.uri.toString());
        }
    }
}
