/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.BitmapCache: a cache that answers
 * a request with its bitmap, or null while the bitmap is being made.
 */
package com.motorola.connectedMedia.cache;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap getBitmap(BitmapRequest request);
}
