/*
 * Base class for media query helpers. It holds one main cursor plus the context and content
 * resolver used for queries. It supplies defaults such as null, -1 and Long.MIN_VALUE, which
 * subclasses replace with real queries. Its working logic covers adopting an open cursor, closing
 * and releasing it, registering one observer, null-guarded count and requery, and building cover
 * thumbnails and stack info from the per-position cover accessors. A cursor must be set before the
 * observer methods or isClosed are called. closeCursor ends use of the helper by dropping the
 * context and the resolver.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.DripManager;

import java.util.ArrayList;

/**
 * This class ensapsulates various APIs and query mechanism to retrive relevent
 * media contents. Subclasses provide the actual queries.
 */
public class CursorHelper {
 
    private static final String TAG = "CursorHelper";

    protected Cursor mainCursor = null;
    protected ContentResolver mContentResolver = null;
    protected Context mContext = null;
    private boolean isRegistered = false;
    
    public CursorHelper(Context context) {
        mContext = context;
        mContentResolver = mContext.getApplicationContext().getContentResolver();
    }

    public Cursor createCursor(int groupType, int imageBucket, int option) {
        return null;
    }
    
    public Cursor createCursor( int mediaGroupType, int mediaType, long startTimeMS, long endTimeMS){
        return null;
    }
    
    public Cursor createFilterCursor(String searchWord) {
        return null;
    }
    
    public Cursor getCursor() {
        return mainCursor;
    }
    
    /**
     * Adopts the cursor only if it is non-null and open; otherwise mainCursor keeps its old value
     * and null is returned.
     */
    public Cursor createCursor(Cursor cursor) {
        Cursor toReturn = null;

        if (cursor != null && cursor.isClosed() == false) {
            mainCursor = cursor;
            toReturn = mainCursor;
        }
        return toReturn;        
    }
    
    /**
     * Closes the cursor, clears this context's calls in DripManager, then drops the context and
     * resolver. A second call finds everything null and does nothing.
     */
    public synchronized void closeCursor() {
        if (mainCursor != null) {
            mainCursor.close();
            mainCursor = null;
        }
        if (mContext != null) {
            DripManager.singleton().clearContextCalls(mContext);
        }
        mContext = null;
        mContentResolver = null;
    }
    
    /**
     * Unlike closeCursor, this leaves mainCursor open and skips the DripManager cleanup.
     */
    public synchronized void cleanCursorHelper() {
        mContext = null;
        mContentResolver = null;
    }
    
    public int getPositionFromId(int position) {
        return -1;
    }
    
    public String getId(int position) {
        return null;
    }
    
    public String getData(int position) {
        return null;
    }
    
    public int getMediaCount(int position) {
        return -1;
    }
    
    public Uri getCoverMediaUri(int position) {
        return null;
    }
    
    public long getCoverMagic(int position) {
        return -1;
    }
    
    public String getCoverMediaId(int position) {
        return null;
    }
    
    public String getCoverMediaType(int position) {
        return null;
    }

    public String getAlbumDateCreated(int position) {
        return null;
    }

    public String getAlbumDateModified(int position) {
        return null;
    }

    public String getOldestMediaDateInAlbum(String albumTitle) {
        return null;
    }
    
    public void registerContentObserver(ContentObserver imageObserver) {
        // The flag allows one registration at a time, so a second call before unregistering is
        // ignored even with a different observer. mainCursor must be non-null.
        if(!isRegistered) {
           mainCursor.registerContentObserver(imageObserver);
           isRegistered = true;
        }
    }
        
    public void unregisterContentObserver(ContentObserver imageObserver) {
        if(isRegistered) {
           mainCursor.unregisterContentObserver(imageObserver);
           isRegistered = false;
        }
    }
    
    public boolean requery() {       
    	// Avoid NULL Pointer exception mainCursor is null.
        return (mainCursor != null) ? mainCursor.requery() : false;
    }
    
    public boolean isClosed() {
        // Needs mainCursor to be set, unlike requery and getCount, which handle null.
        return mainCursor.isClosed();
    }
    
    public int getCount() {
        return mainCursor != null ? mainCursor.getCount() : 0;
    }
    
    public int[] getImageIds(int[] imageId) {
        return null;
    }
    
    public ArrayList<Uri> getImageUris(String[] imageId) {
        // These three differ only in the filter mode they pass to getUris, which returns null
        // unless a subclass overrides it.
        return getUris(imageId, GlobalConfig.MEDIA_TYPE_IMAGE);
    }
    
    public ArrayList<Uri> getVideoUris(String[] imageId) {
        return getUris(imageId, GlobalConfig.MEDIA_TYPE_VIDEO);
    }
    
    public ArrayList<Uri> getMediaUris(String[] imageId) {
        return getUris(imageId, GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
    }
    
    public ArrayList<String> getMediaTitles(ArrayList<Uri> uriList) {
        return getTitles(uriList);
    }
    
    public ArrayList<String> getMediaCaptions(ArrayList<Uri> uriList) {
        return getCaptions(uriList);
    }
    
    protected ArrayList<Uri> getUris(String[] imageId, int filter_mode) {
        return null;
    }
    
    protected ArrayList<String> getTitles(ArrayList<Uri> uriList) {
        return null;
    }
    
    protected ArrayList<String> getCaptions(ArrayList<Uri> uriList) {
        return null;
    }
    
    public Bitmap getCoverMediaThumbBitmap(int position, int kind, int width, int height) {
        Bitmap bm = null;
        String mediaType = getCoverMediaType(position);
        // getCoverMediaId must return a numeric string; the base class's null makes Long.parseLong
        // throw NumberFormatException.
        long mediaId = Long.parseLong(getCoverMediaId(position));
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.outHeight = width;
        mOptions.outWidth = height;
        
        if(Logger.isLoggable(TAG, Log.DEBUG )){
            Logger.i(TAG,
                    new Object[] { "getCoverMediaThumbBitmap()::mediaType =", mediaType, " mediaId=",
                            mediaId });
        }

        // Media typed as video use the video thumbnail table; any other type, including null,
        // falls back to images.
        if (MediaStoreMotExtensions.Video.TYPE.equals(mediaType)) {
            bm = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, mediaId, kind, mOptions);
        } else {
            bm = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, mediaId, kind,
                    mOptions);
        }
        
        return bm;
    }
    
    public StackGroupInfo getStackGroupInfo(int position, int kind, int width, int height) {
        StackGroupInfo stackGroupInfo = new StackGroupInfo();
        // The count comes from getMediaCount, which is -1 unless a subclass overrides it.
        stackGroupInfo.mBitmap = getCoverMediaThumbBitmap(position, kind, width, height);
        stackGroupInfo.count = getMediaCount(position);
        return stackGroupInfo;
    }
    
    public static class StackGroupInfo {
        public Bitmap mBitmap;
        public int count;

        StackGroupInfo(Bitmap bitmap, int count) {
            this.mBitmap = bitmap;
            this.count = count;
        }

        StackGroupInfo() {
        }
    }

	public Cursor createCursor(String provider, String mProviderAccountId,
			int mTimeFilterTag, int sortId) {
		return null;
	}

	public long getRemoteKey(int position) {
		return Long.MIN_VALUE;
	}
}
