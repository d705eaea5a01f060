package com.motorola.cgallery.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.motorola.cgallery.CacheInterface;
import com.motorola.cgallery.CacheInterface.CacheKey;
import com.motorola.motgallery.cache.Cache;

/**
 * Loads a bitmap for a URI through the shared cache and shows it in an image view once it is
 * ready. Small images get a doubled minimum size.
 */
public class NetworkThumbnailUtil {
    public static void fetchThumbnailAsync(Uri uri, final ImageView iv) {
        Cache.Completion<CacheKey, Bitmap> cb = new Cache.Completion<CacheKey, Bitmap>() {
            @Override
            public void onReady(CacheKey key, Bitmap value) {
                int width = value.getWidth();
                int height = value.getHeight();
                // Small thumbnails are shown at double size
                if (width < 150 && height < 150) {
                    width *= 2;
                    height *= 2;
                }
                iv.setImageBitmap(value);
                iv.setMinimumWidth(width);
                iv.setMinimumHeight(height);
            }

            @Override
            public void onException(CacheKey key, Exception e) {
            }

            @Override
            public boolean isCallingOnReadyIfAvailable() {
                return true;
            }
        };

        // The completion holds the view strongly until the cache responds.
        CacheInterface.singleton().getObject(new CacheKey(uri, 0), cb);
    }

}
