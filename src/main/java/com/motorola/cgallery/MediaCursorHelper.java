/*
 * Abstract base for cursor-backed media sources. It holds one cursor plus a context and content
 * resolver, and offers per-index getters that return null, -1 or 0 by default, so subclasses
 * override only what their source supplies; getRemoteKey, getLocalMediaId and getRotation must be
 * implemented. Static helpers build SQL WHERE fragments for date range, bucket and MIME type, and
 * compute bucket ids from folder paths for the camera and screenshot folders on primary and
 * alternate storage. The expected order is constructor, then createCursor, then getters and
 * observer calls on that cursor, then closeCursor to release it.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.android.storage.MotoEnvironment;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;

import java.io.File;
import java.util.ArrayList;

public abstract class MediaCursorHelper {

    private static final String TAG = BGUtils.getCGTag("MedaCrsrHlpr");
    /**
     * Newest first by DATE_TAKEN; _ID breaks ties so items with equal timestamps keep a stable
     * order.
     */
    static final String SortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC," + MediaStore.Images.Media._ID + " DESC";
    /**
     * Oldest-first counterpart of SortOrder, with the same _ID tie-break.
     */
    static final String SortOrderAsc = MediaStore.Images.Media.DATE_TAKEN + " ASC," + MediaStore.Images.Media._ID + " ASC";

    // Constants
    public final static String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()
            + "/dcim/Camera";
    /**
     * Computed with getBucketId so it can be passed to whereClauseBucket and compared against the
     * BUCKET_ID column.
     */
    public final static String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
    /**
     * Null when there is no alternate storage, and getBucketId then gives null for
     * CAMERA_IMAGE_ALT_BUCKET_ID as well.
     */
    public final static String CAMERA_IMAGE_ALT_BUCKET_NAME = getExternalAltStorageDirectory();
    public final static String CAMERA_IMAGE_ALT_BUCKET_ID = getBucketId(CAMERA_IMAGE_ALT_BUCKET_NAME);
    public final static String DOWNLOAD_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()
            + "/download";
    public final static String SCREENSHOT_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()
    			+ "/Pictures/Screenshots";
    public static final String SCREENSHOT_IMAGE_BUCKET_ID = getBucketId(SCREENSHOT_IMAGE_BUCKET_NAME);
    public static final String SCREENSHOT_IMAGE_ALT_BUCKET_NAME = getScreenshotExternalAltStorageDirectory();
    public static final String SCREENSHOT_IMAGE_ALT_BUCKET_ID = getBucketId(SCREENSHOT_IMAGE_ALT_BUCKET_NAME);
	

    // Video MIME types.
    private static final String VIDEO_MIME_TYPES = " 'video/3gpp','video/mp4', 'video/3gpp2'";
    /**
     * LIKE pattern matching every MIME type that starts with video/, used by whereClauseMimeType
     * for types 2 and 3.
     */
    private static final String NEW_VIDEO_MIME_TYPES = " 'video/%'";

    // IMAGE MIME types.
    private static final String IMAGE_MIME_TYPES = "'image/jpeg', 'image/webp', 'image/png', 'image/bmp', 'image/bitmap', 'image/gif', 'image/x-ms-bmp', 'image/vnd.wap.wbmp'";

	
    /**
     * The cursor that all index-based getters, observer registration, requery and isClosed work
     * on; createCursor(Cursor) sets it and closeCursor releases it.
     */
    protected Cursor mainCursor = null;
    protected ContentResolver mContentResolver = null;
    protected Context mContext = null;

	/**
	 * Builds the Screenshots path under alternate external storage. It returns null when no
	 * alternate storage exists, which makes the alt screenshot bucket id null too.
	 */
	public static String getScreenshotExternalAltStorageDirectory() {
		String SCREENSHOT_IMAGE_ALT_BUCKET_NAME = null;
		if (MotoEnvironment.getExternalAltStorageDirectory() != null) {
			SCREENSHOT_IMAGE_ALT_BUCKET_NAME = MotoEnvironment.getExternalAltStorageDirectory().toString()
						+ "/pictures/Screenshots";
		}
	        return SCREENSHOT_IMAGE_ALT_BUCKET_NAME;
		
	}

	
	
	/**
	 * Same pattern as the screenshot variant but for the camera folder; null means there is no
	 * alternate storage.
	 */
	public static String getExternalAltStorageDirectory() {
		String CAMERA_IMAGE_ALT_BUCKET_NAME = null;
		if (MotoEnvironment.getExternalAltStorageDirectory() != null) {
			CAMERA_IMAGE_ALT_BUCKET_NAME = MotoEnvironment.getExternalAltStorageDirectory().toString() + "/dcim/Camera";
		}
	        return CAMERA_IMAGE_ALT_BUCKET_NAME;
		
	}
	
	/**
	 * The base factories return null, so subclasses must override the one they use to get a
	 * cursor.
	 */
	public Cursor createCursor(Uri uri){
        return null;
    }
    
    public Cursor createCursor(int groupType, String id, String provider, long startTimeMS, long endTimeMS){
        return null;
    }
  
    public Cursor getCursor(){
        return mainCursor;
    }       
    
    /**
     * Adopts an open cursor as mainCursor. A null or closed cursor is rejected with null, and any
     * earlier mainCursor stays in place.
     */
    public Cursor createCursor(Cursor cursor){
        if(cursor == null || cursor.isClosed()){
            return null;
        }
        mainCursor = cursor;
        return mainCursor;    
    }
    
    /**
     * Calling this twice is harmless because mainCursor is nulled after closing. Afterwards every
     * method that reads mainCursor except getCount and getCursor needs a new createCursor first.
     */
    public void closeCursor(){
        if(mainCursor != null){
            // Release the cursor 
            mainCursor.close();
            mainCursor = null;
        }
        // Pending DripManager calls tied to this context are cleared here, before the context
        // reference is dropped.
        if(mContext != null){
            DripManager.singleton().clearContextCalls(mContext);
        }
        mContext = null;
        mContentResolver = null;
    }

    /**
     * Drops only the context and resolver; unlike closeCursor it leaves mainCursor open and does
     * not touch DripManager.
     */
    public void cleanCursorHelper() {
        mContext = null;
        mContentResolver = null;
    }


    protected MediaCursorHelper(Context context) {
        mContext = context;
        // The resolver comes from the application context rather than the one passed in; a null
        // context throws here.
        mContentResolver = mContext.getApplicationContext().getContentResolver();
    }

    /**
     * Returns null when startTime is not positive or equals endTime, and callers then add no time
     * filter. For example, startTime 1000 and endTime 2000 give " (datetaken BETWEEN 1000 AND
     * 2000)", and BETWEEN includes both ends.
     */
    static public String whereClauseTimeline(long startTime, long endTime) {
        String where = null;
        if ((startTime > 0) && (startTime != endTime)) {
            where = " (" + MediaStore.Images.ImageColumns.DATE_TAKEN + " BETWEEN " + startTime + " AND " + endTime + ")";
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i(TAG, "whereClauseTimeline()", where);
            }
        }
        return where;
    }

    /**
     * The id is quoted as a string literal; a null id yields a null clause.
     */
    static public String whereClauseBucket(String bucketId) {
        String where = null;
        if (bucketId != null) {
            where = " (" + MediaStore.Images.ImageColumns.BUCKET_ID + " = '" + bucketId + "')";
        }
        return where;
    }

    /**
     * ORs two bucket ids, for example the primary and alternate camera buckets. Only bucketId
     * decides whether a clause is built.
     */
    static public String whereClauseBucket(String bucketId, String bucketIdAlt) {
        String where = null;
        if (bucketId != null) {
            where = " (( " + MediaStore.Images.ImageColumns.BUCKET_ID + " = '" + bucketId + "' ) or "
            					   + "( " + MediaStore.Images.ImageColumns.BUCKET_ID + " = '" + bucketIdAlt + "'))";
        }
        return where;
    }

    // mediaType: 1 = image, 2 = video, 3 = image or video
    static public String whereClauseMimeType(int mediaType) {
        String where = null;
        switch(mediaType){
            case 1:
                where = " ( " + MediaStore.Images.Media.MIME_TYPE + " IN ( " + IMAGE_MIME_TYPES + " ) )";
                break;
            case 2:
                where = " ( " + MediaStore.Images.Media.MIME_TYPE + " LIKE ( " + NEW_VIDEO_MIME_TYPES + " ) )";
                break;
            case 3:
                where = " ( " + MediaStore.Images.Media.MIME_TYPE + " IN ( " + IMAGE_MIME_TYPES + ") or "
                        + MediaStore.Images.Media.MIME_TYPE + " LIKE ( " + NEW_VIDEO_MIME_TYPES + ") )";
        }
        return where;
    }

    /**
     * Lower-cases the path, then takes String.hashCode as a decimal string, which may be negative.
     * For example, "/A" becomes "/a", whose hash is 31*47+97 = 1554, so the id is "1554".
     */
    static public String getBucketId(String bucketPath) {
        String bucketId = null;
        if (bucketPath != null) {
            bucketId = String.valueOf(bucketPath.toLowerCase().hashCode());
        }
        return bucketId;
    }

    /***
     * @param index
     *            The position within the cursor.
     * @return True if either the source is not writable or not existing.
     */
    public boolean isReadonlyFromCursor(final int index) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        }
        // Starts as true, so a null path (the base getDataPathFromCursor always returns null) or a
        // missing or unwritable file counts as read-only.
        boolean readOnly = true;
        String image_path = getDataPathFromCursor(index);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        }
        if (image_path != null) {
            File file = new File(image_path);
            if (file.exists() && file.canWrite()) {
                readOnly = false;
            }
        }
        return readOnly;
    }

    /***
     * @param index
     *            The position within the cursor.
     * @return True whether the item should be treated as drm protected.
     */
    public boolean isDrmFromCursor(final int index) {
        // The base class treats no item as DRM-protected.
        return false;
    }

    // Common interface to obtain information for an individual item

    public String getMediaIDFromCursor(int index){
        return null;
    }

    // Methods related to Albums
    public String getAlbumIDFromCursor(int index){
        return null;
    }

    public String getDataPathFromCursor(int index){
        return null;
    }

    public long getDateModifiedFromCursor(int index){
        return -1;
    }

    public long getDateAddedFromCursor(int index){
        return -1;
    }

    public long getDateTakenFromCursor(int index){
        return -1;
    }

    public int getOrientation(int index) {
        return 0;
    }

    public long getDateAccessedFromCursor(int index){
        return -1;
    }

    public double getLatitudeFromCursor(int index){
        return -1;
    }

    public double getLongitudeFromCursor(int index){
        return -1;
    }

    public int getMimeTypeIntFromCursor(int index){
        return -1;
    }

    public int getShootingModeIntFromCursor(int index){
        return -1;
    }

    public String getBurstModeGroupIdFromCursor(int index){
        return null;
    }

    public String getProviderFromCursor(int index){
        return null;
    }

    /**
     * Every concrete subclass must implement these three; they have no default.
     */
    public abstract long getRemoteKey(int index);

    public abstract String getLocalMediaId(int index);

    public abstract int getRotation(int index);

    public String getDescription(int index){
        return null;
    }

    public String getTitle(int index){
        return null;
    }

    public String getCaption(int index){
        return null;
    }

    public Uri getMediaSmallUriFromCursor(int index){
        return null;
    }

    public Uri getMediaLargeUriFromCursor(int index){
        return null;
    }

    public String getMimeTypeFromCursor(int index){
        return null;
    }

    public Uri getUriFromCursor(int index){
        return null;
    }

    public Uri getThumbUriFromCursor(int index){
        return null;
    }

    public int getImageRotationDegree(int index){
        return -1;
    }

    public String getThumbImageFilename(int index){
        return null;
    }

    public ImageDisplayInfo getImageDescriptionTitle(int index){
        return null;
    }

    /**
     * This, unregisterContentObserver, requery and isClosed call mainCursor directly. Unlike
     * getCount they have no null check, so a cursor must already be set.
     */
    public void registerContentObserver(ContentObserver observer){
        mainCursor.registerContentObserver(observer);
    }

    public void unregisterContentObserver(ContentObserver observer){
        mainCursor.unregisterContentObserver(observer);
    }

    /**
     * Synchronized on the helper instance, so concurrent requery calls on the same helper run one
     * at a time.
     */
    synchronized public boolean requery(){
        return mainCursor.requery();
    }

    public boolean isClosed(){
        return mainCursor.isClosed();
    }

    /**
     * Returns 0 when no cursor is set, including after closeCursor.
     */
    public int getCount(){
        return (mainCursor != null) ? mainCursor.getCount() : 0;
    }

    public int[] getImageIds(int[] listIds) {
        return null;
    }

    /**
     * The type codes 1, 2 and 3 passed to getUris match those of whereClauseMimeType; the base
     * getUris returns null.
     */
    public ArrayList<Uri> getImageUris(long[] listIds) {
        return getUris(listIds, 1);
    }

    public ArrayList<Uri> getVideoUris(long[] listIds) {
        return getUris(listIds, 2);
    }

    public ArrayList<Uri> getMediaUris(long[] listIds) {
        return getUris(listIds, 3);
    }

    protected ArrayList<Uri> getUris(long[] listIds, int mediaType) {
        return null;
    }

    public TagsList getTagsListFromCursor(int index){
        return null;
    }

    public TagsList getAggregatedTagsListFromCursor(int index){
        return null;
    }

    public Bitmap getImageThumbBitmap(int index, int thumbsize, int width, int height){
        return null;
    }

    public CursorHelper.StackGroupInfo getStackGroupInfo(int index, int type, int width, int height){
        return null;
    }

    public int getCommentCountForMedia(int index){
        return 0;
    }

    public String getLocation(int index){
        return null;
    }

    public String getLatitude(int index) {
        return null;
    }

    public String getLongitude(int index) {
        return null;
    }

    public String getUidForTag(int index, String name){
        return null;
    }

    public long getSize(int index) {
        return -1;
    }

    public long getMagic(int index) {
        return -1;
    }

    public Dimensions getDimensions(int index) {
        return null;
    }

    public long getDuration(int index) {
        return 0;
    }

    public void deleteTag(int index, String tagId, String tagType, String tagData) {
    }

    /**
     * Immutable width and height pair; only code in this package can construct it.
     */
    public static class Dimensions {
        public final int width;
        public final int height;

        Dimensions(int _width, int _height) {
            width = _width;
            height = _height;
        }
    }

    /**
     * Tag record whose type defaults to the keyword tag content type when none is given.
     */
    public static class TagInfo {
        String tagId, tagData, tagType;

        TagInfo(String id, String data, String type) {
            tagId = id;
            tagData = data;
            if (type == null) {
                tagType = MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE;
            } else {
                tagType = type;
            }
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i("TagInfo", "tagId=", tagId, " tagData=", tagData, "tagType=", tagType);
        }
    }

    /**
     * A null type becomes the area tag content type before super runs, so the keyword default in
     * TagInfo never applies to location tags.
     */
    public static class LocationTagInfo extends TagInfo {
        double lat, lon;

        LocationTagInfo(String id, String data, String type, double lt, double ln) {
            super(id, data, type == null ? MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE : type);
            lat = lt;
            lon = ln;
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i("TagInfo", "tagId=", tagId, " tagData=", tagData, " lat=",lat, " lon=",lon);
            }
        }
    }

    public static class FaceTagInfo extends TagInfo {
        int x, y, width, height;
        /**
         * Starts false, and nothing in this class sets it.
         */
        boolean valid = false;
        long friendId;

        FaceTagInfo(String id, String name, String type, long friendid, int _x, int _y, int w, int h) {
            // As with LocationTagInfo, a null type becomes the area tag type, and the name is
            // stored as tagData.
            super(id, name, type == null ? MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE : type);
            x = _x;
            y = _y;
            friendId = friendid;
            width = w;
            height = h;
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i("FaceTagInfo", "tagId =", tagId ,"x=", x, " y=",y,"w=",width,"h=",height," name=",tagData, "friendId=",friendId);
            }
        }
    }

    /**
     * Groups normal, face and location tags for one item; the lists are stored as given, not
     * copied.
     */
    public static class TagsList {
        ArrayList<TagInfo> normalTagsList;
        ArrayList<FaceTagInfo> faceTagsList;
        ArrayList<LocationTagInfo> locationTagsList;

        TagsList(ArrayList<TagInfo> nTags, ArrayList<FaceTagInfo> fTags, ArrayList<LocationTagInfo> lTags) {
            normalTagsList = nTags;
            faceTagsList = fTags;
            locationTagsList = lTags;
        }
    }

    public static class ImageOnlineConnectionInfo {
        public boolean mUploadedOnline;
        public int mCommentcount;
        public String[] mProviderNameList;

        ImageOnlineConnectionInfo(boolean uploadedStatus, int commentcount, String[] providerNameList) {
            mUploadedOnline = uploadedStatus;
            mCommentcount = commentcount;
            mProviderNameList = providerNameList;
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i("ImageOnlineConnectionInfo", "mCommentcount=", mCommentcount);
            }
        }

        /**
         * The no-argument form leaves the upload flag false, the comment count 0 and the provider
         * list null.
         */
        ImageOnlineConnectionInfo() {
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i("ImageOnlineConnectionInfo", "");
            }
        }
    }

    /**
     * Holds the text fields shown for an image, as returned by getImageDescriptionTitle.
     */
    public static class ImageDisplayInfo {
        public String mDescription;
        public String mTitle;
        public String mDisplayName;

        public ImageDisplayInfo(final String description, final String title, final String display_name) {
            mDescription = description;
            mTitle = title;
            mDisplayName = display_name;
            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.i("ImageDisplayInfo", "mDescription=", mDescription, " title=", title, " mDisplayName=", mDisplayName);
            }
        }
    }
}
