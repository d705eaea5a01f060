/*
 * Caches provider icon bitmaps keyed by a provider id and an icon size suffix. getPhoto reads each
 * icon from the DeviceSetup providers content URI and turns any load failure into a null bitmap.
 * getIcon asks the base cache through getValue. getIconSync fetches with getPicture on a miss and
 * stores only a non-null result, so a failed load is tried again on the next call. A single shared
 * instance comes from the synchronized singleton method, which keeps the application context
 * current. Keys hash by OR-ing a per-size constant from sSizeMap with the provider id.
 */
package com.motorola.cgallery.picturecache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ProviderIconCache extends ContactPictureCache<ProviderIconCache.ProviderIconKey> {
	 /** The Constant LIST_SIZE. */
   private static final int LIST_SIZE = 0xF0000000;
   
   /** The Constant THUMB_SIZE. */
   private static final int THUMB_SIZE = 0xE0000000;
   
   /** The Constant STATUS_SIZE. */
   private static final int STATUS_SIZE = 0xD0000000;

   /** The Constant MENU_SIZE. */
   private static final int MENU_SIZE = 0xC0000000;   
	
    private static final String TAG = "ProviderIconCache";
    private ProviderIconCache(Context context, Looper serviceLooper,
            int defaultPhotoId) {
        super(context, serviceLooper, defaultPhotoId);
        mMaxPhotoLength = 0;
    }
    @Override
    protected Bitmap getPhoto(ProviderIconKey mProviderIconKey) {
        ContentResolver cr = mContext.getContentResolver();
        // For provider 7 and size "_thumb.png", the URI is the providers CONTENT_URI followed by
        // "/7/image/_thumb.png".
        Uri.Builder builder = DeviceSetup.Providers.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, mProviderIconKey.id);
        builder.appendPath("image");
        builder.appendPath(mProviderIconKey.size);
        InputStream iconStream = null;
        Bitmap b = null;
        try {
            Uri uri = builder.build();
            iconStream = cr.openInputStream(uri);
            // If the resolver yields no stream, b stays null.
            if (iconStream != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Purgeable decoding lets the system reclaim the bitmap's pixel memory when memory
                // runs low.
                opts.inPurgeable = true;
                b = BitmapFactory.decodeStream(iconStream, null, opts);
            }
        } catch (FileNotFoundException e) {
            Logger.w(TAG, e, "Could not locate provider Image: ", 
                    Long.toString(mProviderIconKey.id));
        } catch (OutOfMemoryError err) {
            Logger.w(TAG, err, "Could not load provider image.");
        } finally {
            // Runs on success and on every caught failure, so the stream is closed on each path.
            closeStream(iconStream);
        }
        return b;
    }
    /**
     * A failed close is printed rather than thrown, so it cannot replace the bitmap result.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public Bitmap getIcon(long providerId, String size) {
    	final ProviderIconKey key = new ProviderIconKey();
    	key.id = providerId;
    	key.size = size;
        return getValue(key);
    }
    
    public Bitmap getIconSync(long providerId, String size) {
        ProviderIconKey key = new ProviderIconKey();
        key.id = providerId;
        key.size = size;
        Bitmap pic;
        // Only a non-null picture is stored, so a missing icon is not cached and is looked up
        // again next time.
        if (!hasValue(key)) {
            pic = getPicture(key);
            if (pic != null) {
                setValue(key, pic);
            }
        } else {
            pic = getValue(key);
        }
        return pic;
    }
    
    /** A static instance of the cache. */
    private static ProviderIconCache sSingleton = null;
    /** Returns the singleton instance of this class. */
    public static synchronized ProviderIconCache singleton(Context context, Looper looper) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        if (sSingleton == null) {
            // A default photo id of 0 is passed to the base cache.
            sSingleton = new ProviderIconCache(context, looper, 0);
        } else {
            if (sSingleton.mContext == null || !sSingleton.mContext.equals(context)) {
                sSingleton.mContext = context;
            }
        }
        return sSingleton;
    }
    
    /**
     * Fields are public and mutable; a key must not change after it is stored, or its hash no
     * longer finds the entry.
     */
    public static class ProviderIconKey {
    	public long id;
    	public String size;
    	
		@Override
		public boolean equals(Object o) {
	        boolean result = false;
	        if (o instanceof ProviderIconKey) {
	        	ProviderIconKey other = (ProviderIconKey) o;
	            // size must be non-null here, since its equals is called directly.
	            result = size.equals(other.size) && id == other.id;
	        } else {
	            result = super.equals(o);
	        }
	        return result;
	    }
	    @Override
	    public int hashCode() {
	        // size must be one of the four suffixes in sSizeMap, because an unmapped size yields
	        // null and unboxing it throws. For example, "_list.png" with id 5 gives LIST_SIZE | 5,
	        // which is the size bits in the top nibble with 5 in the low bits.
	        return sSizeMap.get(size) | (int) id;
	    }
    }
    
    @Override
    public synchronized void setValue(ProviderIconKey t, Bitmap b) {
    	super.setValue(t, b);
    }
    
    
    private static final HashMap<String, Integer> sSizeMap = new HashMap<String, Integer>(4);
    static {
    	// Maps icon size suffixes to the high bits used in key hash codes.
    	sSizeMap.put("_list.png", LIST_SIZE);
    	sSizeMap.put("_thumb.png", THUMB_SIZE);
    	sSizeMap.put("_status.png", STATUS_SIZE);
    	sSizeMap.put("_menu.png", MENU_SIZE);
    }	
}
