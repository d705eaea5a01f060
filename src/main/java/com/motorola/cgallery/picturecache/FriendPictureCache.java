/*
 * Caches decoded contact photos keyed by raw contact id, using the ContactPictureCache load path.
 * Its batch hook calls getPhoto for each missing id, scales the result and stores it as a soft
 * reference. getPhoto runs one contacts-provider query per id. singleton hands out one shared
 * instance bound to the application context.
 */
package com.motorola.cgallery.picturecache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.ContactsContract;

import com.motorola.motgallery.R;

import java.util.ArrayList;

public class FriendPictureCache extends ContactPictureCache<Long> {
    private static FriendPictureCache sCache = null;
    
    /**
     * Uses the ContactPictureCache defaults: 30 photos cached, a batch after 8 keys, and a 350 ms
     * delay.
     */
    private FriendPictureCache(Context context, Looper workerLooper, int defaultPhotoResourceId) {
        super(context, workerLooper, defaultPhotoResourceId);
    }
    
    @Override
    protected Bitmap getPhoto(Long key) {
        Bitmap photo = null;
        // While paused, it returns null without querying, so the batch hook counts no photo. The
        // base handler also keeps the queued keys, because it only clears them when ready.
        if(ready){
            Cursor c = null;
            try {
                ContentResolver cr = this.mContext.getContentResolver();
                // The raw contact id is bound as a selection argument. Only photo-MIME rows with a
                // non-null PHOTO blob match.
                c = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
                        ContactsContract.Contacts.Photo.PHOTO }, ContactsContract.Contacts.Photo.RAW_CONTACT_ID
                        + "=? AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' AND "
                        + ContactsContract.Contacts.Photo.PHOTO + " is not null", new String[] {
                        String.valueOf(key) }, null);

                // Only the first matching row is decoded.
                if (c != null && c.moveToFirst()) {
                    byte[] photoBytes = c.getBlob(c.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO));
                    if (photoBytes != null) {
                        photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    }
                }

            } catch (Exception e) {
                // Any failure yields a null photo; the finally block still closes the cursor.
                return photo;

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return photo;
    }

    /**
     * Boxes the primitive ids into a list for clearValues. A null array is ignored, and an empty
     * array produces an empty list, which clearValues ignores.
     */
    public void clearValues(long[] friendIds) {
    	if (friendIds != null) {
    		ArrayList<Long> friendIdList = new ArrayList<Long>(friendIds.length);
    		for (long id : friendIds) {
    			friendIdList.add(Long.valueOf(id));
    		}
    		clearValues(friendIdList);
    	}
    }

    public static FriendPictureCache singleton(Context context, Looper workerLooper) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        if(sCache == null) {
        	// The first call fixes the looper and the default photo resource id for the life of
        	// the shared instance.
        	sCache = new FriendPictureCache(context, workerLooper, R.drawable.sharedlib_utilities_ic_thb_contact_photo);
        } else if (sCache.mContext == null || !sCache.mContext.equals(context)) {
        	sCache.mContext = context;
        }
        return sCache;
    }
}
