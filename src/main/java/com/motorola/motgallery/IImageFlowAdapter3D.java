/*
 * Contract for an adapter that returns bitmaps by position, either directly or through a callback,
 * and reports its item count and emptiness.
 */
package com.motorola.motgallery;

import android.graphics.Bitmap;

public interface IImageFlowAdapter3D {
    Bitmap getThumbBitmap(int actual, int width, int height, boolean renew);
    Bitmap getMiniBitmap(int actual, int width, int height, boolean renew);
    boolean getThumbBitmapAsync(int position, int mipmapLevel, int xOffset, Runnable onResult, boolean immediate);
    boolean getMiniBitmapAsync(int position, int mipmapLevel, int xOffset, Runnable onResult, boolean immediate);

    int getCount();
    boolean isEmpty();

}
