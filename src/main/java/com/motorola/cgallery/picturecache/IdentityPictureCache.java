/*
 * Loads contact photos into the ContactPictureCache base, keyed by PictureKey, by reading each
 * key's id as a contact id from the Android contacts provider. One process-wide instance is
 * created on the first singleton call and holds the application context when one exists. Later
 * singleton calls only swap in a different context, so the looper and the default photo are fixed
 * at creation. clearValues(long[]) drops every cached entry whose key id is in the given array.
 */
package com.motorola.cgallery.picturecache;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.motorola.motgallery.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * CallerIdentityPicture
 * A cache of contact photo based on {@link ContactPictureCache} class.
 */
public class IdentityPictureCache extends ContactPictureCache<PictureKey> {
    protected IdentityPictureCache(Context context, Looper serviceLooper,
            int defaultPhotoId) {
        super(context, serviceLooper, defaultPhotoId);
    }
    @Override
    protected Bitmap getPhoto(PictureKey mCallerID) {
        // The key's mId is appended as a contact id whatever the key's type, e.g. id 42 gives the
        // Contacts CONTENT_URI followed by "/42".
        Uri photoUri = ContentUris
                .withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        mCallerID.mId);
        InputStream input = ContactsContract.Contacts
                .openContactPhotoInputStream(mContext
                        .getContentResolver(), photoUri);
        return BitmapFactory.decodeStream(input);
    }
    /**
     * A null array is ignored, and an empty one clears nothing.
     */
    public void clearValues(long[] ids) {
        if (ids != null) {
            ArrayList<PictureKey> keys = new ArrayList<PictureKey>(ids.length);
            // binarySearch needs a sorted array, so the caller's array is sorted in place; e.g.
            // {9, 4} becomes {4, 9}, and then a key with mId 9 is found at index 1.
            Arrays.sort(ids);
            // Matching keys are gathered first and then cleared in one call to the base class
            // overload.
            for (PictureKey key : getKeys()) {
                if (Arrays.binarySearch(ids, key.mId) >= 0) {
                    keys.add(key);
                }
            }
            clearValues(keys);
        }
    }
    /** A static instance of the cache. */
    private static IdentityPictureCache sCache = null;
    /** Returns the singleton instance of this class. */
    public static IdentityPictureCache singleton(Context context, Looper looper) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        if (sCache == null) {
            sCache = new IdentityPictureCache(context, looper,
                    R.drawable.sharedlib_utilities_ic_thb_contact_photo);
        } else {
            // The cached context is replaced whenever it differs, so the newest caller's
            // application context is used from then on.
            if (sCache.mContext == null || !sCache.mContext.equals(context)) {
                sCache.mContext = context;
            }
        }
        return sCache;
    }

    /**
     * defaultPhotoId is ignored; the fixed contact drawable chosen in singleton(Context, Looper)
     * applies instead.
     */
    @Deprecated
    public static IdentityPictureCache singleton(Context context,
            int defaultPhotoId, Looper looper) {
        return singleton(context, looper);
    }

}
