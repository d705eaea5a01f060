/*
 * Keeps one lazily decoded default album bitmap shared by the whole process, plus a public map of
 * softly referenced bitmaps keyed by string.
 */
package com.motorola.cgallery.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.motorola.motgallery.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ThumbnailCache {

    private static Bitmap defaultBitmap = null;

    /**
     * The garbage collector may clear any entry's bitmap, so a lookup can return a reference whose
     * get() is null.
     */
    public static HashMap<String, SoftReference<Bitmap>> sPictureCache = new HashMap<String, SoftReference<Bitmap>>();

    synchronized public static Bitmap getDefaultBitmap(Resources res) {
        if (null == defaultBitmap) {
            defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.frame_gallery_preview_album);
        }
        return defaultBitmap;
    }
}
