package com.motorola.cgallery.picturecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.motorola.blur.util.Logger;

import java.util.Set;

public abstract class ContactPictureCache<K> extends BatchLoadedSoftCache<K, Bitmap> {
    private static final String TAG = ContactPictureCache.class.getSimpleName();
    
    /**
     * Largest number of contact photos that will be cached.
     */
    private static final int DEFAULT_MAX_PHOTOS_CACHED = 30;
    private static final int NUM_PICSREQUESTED_BEFORE_BATCHLOAD = 8;
    private static final long MILLIS_BEFORE_FORCE_BATCHLOAD = 350;
    
    /**
     * Largest length of a contact photo image.
     */
    private static final int DEFAULT_MAX_PHOTO_LENGTH_PX = 60;
    
    public static final int NO_SCALING = 0;

    protected Context mContext;
    protected int mMaxPhotoLength;
    protected int mDefaultPhotoResourceId;
    
    protected ContactPictureCache(Context context, int maxCapacity,
            int numKeysCollectedBeforeBatchLoad,
            long millisDelayBeforeLoad, Looper workerLooper,
            int defaultPhotoResourceId) {
        super(maxCapacity, numKeysCollectedBeforeBatchLoad, millisDelayBeforeLoad, workerLooper);
        // Keeps the application context so the cache does not hold the caller's context alive.
        this.mContext = context.getApplicationContext();
        this.mMaxPhotoLength = DEFAULT_MAX_PHOTO_LENGTH_PX;
        this.mDefaultPhotoResourceId = defaultPhotoResourceId;
    }
    
    protected ContactPictureCache(Context context, Looper workerLooper, int defaultPhotoResourceId) {
        this(context, DEFAULT_MAX_PHOTOS_CACHED, NUM_PICSREQUESTED_BEFORE_BATCHLOAD,
                MILLIS_BEFORE_FORCE_BATCHLOAD, workerLooper, defaultPhotoResourceId);
    }
    
    @Override
    public int batchLoadValuesHook(Set<K> keys) {
        int numPicsLoaded = 0;
        // Runs on the worker looper. Photos that fail to load are neither stored nor counted, so
        // the next getValue enqueues them again.
        for (K key : keys) {
            Bitmap pic = getPicture(key);
            if (pic != null) {
                setValue(key, pic);
                numPicsLoaded++;
            }
        }
        return numPicsLoaded;
    }
    
    /**
     * The length in pixels of the longest side that loaded photos are scaled to;
     * {@link #NO_SCALING} keeps the original size.
     * @param maxPhotoLength
     */
    public void setMaxPhotoLengthPixels(int maxPhotoLength) {
        this.mMaxPhotoLength = maxPhotoLength;
    }
    
    /**
     * Loads the contact photo and scales it unless scaling is disabled.
     * @param key
     * @return bitmap of contact photo, or null if it could not be loaded
     */
    protected final Bitmap getPicture(K key) {
        Bitmap bitmap = null;
        try {
            bitmap = getPhoto(key);
            // createScaledBitmap returns a null input unchanged and ignores lengths of zero or
            // less, so a missing photo stays null.
            if (this.mMaxPhotoLength != ContactPictureCache.NO_SCALING) {
                /*
                 * Try scaling the photo for a reasonable request.
                 */
                bitmap = BitmapUtil.createScaledBitmap(bitmap, this.mMaxPhotoLength);
            }
        } catch (Exception e) {
            Logger.w(TAG, e, "Unable to load picture for key, " + key);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Loads from contact
     * @param key
     * @return bitmap of contact photo
     */
    protected abstract Bitmap getPhoto(K key);
}
