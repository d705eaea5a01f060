/*
 * Declares one factory method that produces a Bitmap of the requested width and height.
 */
package com.motorola.cgallery.imagecache;

import android.graphics.Bitmap;

public interface BitmapFactory {
    Bitmap createBitmap(int width, int height);
}
