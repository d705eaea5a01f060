package com.motorola.connectedgallery.model;

import android.graphics.Bitmap;

import com.motorola.connectedgallery.utilities.ImageDecoder;

/** One of the viewer's three slots (previous, current, next): the decoders of the item shown. */
public class ImageCacheItem {
    public ImageDecoder imageDecoder;
    public ImageDecoder thumbDecoder;
    public Bitmap mThumbnail;
    public int imageIndex = -1;
    public boolean isVideo;
    public boolean isAnimatedGif;
    /** Id of the pending file request; 0 when idle. */
    public long asyncTaskId;
    public boolean isLoading;
    public int rotated;

    /** The full image's decoder once it is there, else the thumbnail's. */
    public ImageDecoder getDecoder() {
        return imageDecoder != null ? imageDecoder : thumbDecoder;
    }

    public void cleanUp() {
        if (imageDecoder != null) {
            imageDecoder.release();
        }
        if (thumbDecoder != null) {
            thumbDecoder.release();
        }
        if (mThumbnail != null) {
            mThumbnail.recycle();
        }
        imageDecoder = null;
        thumbDecoder = null;
        mThumbnail = null;
        imageIndex = -1;
        isVideo = false;
        isAnimatedGif = false;
        asyncTaskId = 0;
        isLoading = false;
        rotated = 0;
    }
}
