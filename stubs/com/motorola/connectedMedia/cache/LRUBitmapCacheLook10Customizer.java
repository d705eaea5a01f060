/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.LRUBitmapCacheLook10Customizer:
 * where the cache keeps downloaded pictures (the speed cache
 * of decoded pictures is the memory cache here) and how large each resolution is decoded.
 */
package com.motorola.connectedMedia.cache;

import java.io.File;

public class LRUBitmapCacheLook10Customizer {
    final File mOnlineCacheDir;

    public LRUBitmapCacheLook10Customizer(File onlineCacheDir, File speedCacheDir) {
        mOnlineCacheDir = onlineCacheDir;
    }

    /** The longest side, in pixels, a picture of this resolution is decoded to. */
    int getTargetSize(BitmapRequest.Resolution resolution) {
        return resolution == BitmapRequest.Resolution.HIGH_RES ? 1024
                : resolution == BitmapRequest.Resolution.AUTO_UPDATE ? 256 : 128;
    }
}
