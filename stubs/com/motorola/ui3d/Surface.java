/*
 * Stand-in for the platform's com.motorola.ui3d.Surface: a flat bitmap placed in the world by its
 * Locator (e.g. a background), the part given by the source rectangle (all of it when null). The
 * flags choose engine-side treatment; NONE, the only one used, asks for none.
 */
package com.motorola.ui3d;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Surface extends Widget {
    public static final int NONE = 0;

    public Surface(Bitmap bitmap, Rect source, int flags) {
        if (source != null) {
            bitmap = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
        }
        setDimensions(bitmap.getWidth(), bitmap.getHeight());
        setCache(bitmap);
    }
}
