/*
 * Builds and reads a cursor of online media rows for gallery stacks. The stack group type chooses
 * an album, timeline or tag query, and the result is stored in the inherited mainCursor. Every
 * position-based getter then moves that shared cursor to a row and reads one column by its index
 * in ONLINE_MEDIA_PROJECTION, so createCursor must run first, and most getters are synchronized so
 * that a move and its read stay together. Comments, ratings and tags are read from provider caches
 * through ProviderUtils, and they are refreshed from the server through the DripManager user queue
 * when stored timestamps show they are stale. Tag lists merge provider tags with locally stored
 * tags, and a handler on a shared looper closes unused comment cursors away from the calling
 * thread.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DripManager;

import java.util.ArrayList;
import java.util.Map;

public class TimeLineOnlineCursorHelper extends MediaCursorHelper {

    /**
     * Built through BGUtils from a short label; every log call and every isLoggable check in the
     * class uses it.
     */
    private static final String TAG = BGUtils.getCGTag("TmLnOnlnCrsrHlpr");

    /**
     * Column positions in ONLINE_MEDIA_PROJECTION. ONLINE_TAGS_MEDIA_PROJECTION lists the same
     * columns in the same order with a table prefix, so these indices fit cursors built from
     * either array. Reordering either projection means updating these constants.
     */
    private static final int    PROVIDER_MEDIA_ID = 0;
    private static final int    PROVIDER = 1;
    private static final int    PROVIDER_USER_ID = 2;
    private static final int    PROVIDER_ALBUM_ID = 3;
    private static final int    MIME_TYPE = 4;
    private static final int    CREATED_TIME = 5;
    private static final int    MODIFIED_TIME = 6;
    private static final int    PROVIDER_MEDIA_LARGE_URL = 7;
    private static final int    PROVIDER_MEDIA_SMALL_URL = 8;
    private static final int    DESCRIPTION = 9;
    private static final int    TITLE = 10;
    private static final int    CAPTION = 11;
    private static final int    ACCESSED_TIME = 12;
    private static final int    LOCAL_MEDIA_ID = 13;
    private static final int    _ID = 14;

    // Message code for closing a cursor on the handler's looper
    public static final int closeDBCursor = 50000;



    /**
     * Per-media record of when details were last requested from the server, in
     * System.currentTimeMillis units, where -1 means never. fetchRatingsFromServerIfneeded and
     * fetchTagsFromServerIfneeded read and update the ratings and tags fields.
     */
    public static class OnlineDetailsFetchTimeInfo {
        long commentsLastAccessTime = -1;
        long tagsLastAccessTime = -1;
        long ratingsLastAccessTime = -1;
    }

    /**
     * Keyed by provider media id and supplied through setOnlineDetailsFetchTimeInfo. When it is
     * null, the fetch methods skip their five-minute throttle. The fetch methods put new entries
     * into this same map, so any holder of the map sees the updated times.
     */
    protected Map<String, OnlineDetailsFetchTimeInfo> mOnlineDetailsFetchTimeInfo;
    /**
     * Columns requested for every main cursor; their order defines the index constants above.
     * getCommentCountForMedia reuses this array for its own lookup, so the same indices apply to
     * that cursor too.
     */
    public static final String[] ONLINE_MEDIA_PROJECTION =
        {
            "provider_media_id",
            "provider",
            "provider_user_id",
            "provider_album_id",
            "mime_type",
            "created_time",
            "modified_time",
            "provider_media_large_url",
            "provider_media_small_url",
            "description",
            "title",
            "caption",
            "accessed_time",
            "local_media_id",
            "_id"
        };

    /**
     * Same columns in the same order as ONLINE_MEDIA_PROJECTION, each qualified with "media.". It
     * is used for tag-based queries, and the index constants still apply to the cursors it
     * produces.
     */
    public static final String[] ONLINE_TAGS_MEDIA_PROJECTION =
        {
            "media.provider_media_id",
            "media.provider",
            "media.provider_user_id",
            "media.provider_album_id",
            "media.mime_type",
            "media.created_time",
            "media.modified_time",
            "media.provider_media_large_url",
            "media.provider_media_small_url",
            "media.description",
            "media.title",
            "media.caption",
            "media.accessed_time",
            "media.local_media_id",
            "media._id"
        };

    /**
     * Columns for provider tag queries. NAME through PROVIDER_TAG_MEDIA_ID below are positions in
     * this array, and getTagList reads tag rows with them.
     */
    final String[] PROJECTION_FACE_TAGS = {
            "name",
            "type",
            "friend_provider_user_id",
            "location_x1",
            "location_x2",
            "location_y1",
            "location_y2",
            "longitude",
            "latitude",
            "provider_tag_id",
            "provider",
            "provider_media_id"
        };

    /**
     * Columns for local tag rows. getTagList reads them by raw position: 1 as the tag name, 2 to 5
     * as coordinates, and 6, attribute_mimetype, as the tag kind.
     */
    final String[] PROJECTION_LOCAL_FACE_TAGS = {
            "_id",
            "attribute_data1",
            "attribute_data2",
            "attribute_data3",
            "attribute_data4",
            "attribute_data5",
            "attribute_mimetype",
            "attribute_data6",
            "attribute_data7"
    };

    /**
     * Projection and column positions for the shared-media mapping query in
     * getCommentCountForMedia. Each index is the position of its column in
     * PROJECTION_ONLINE_MEDIA_CACHE.
     */
    private static class SharedMediaProjection {
        public static final int ID = 0;
        public static final int PROVIDER = 1;
        public static final int PROVIDER_USER_ID = 2;
        public static final int PROVIDER_ALBUM_ID = 3;
        public static final int PROVIDER_MEDIA_ID = 4;

        public static final String[] PROJECTION_ONLINE_MEDIA_CACHE = {
                "_id",
                "provider",
                "provider_user_id",
                "provider_album_id",
                "provider_media_id",
        };
    }

    final int TAG_ID = 0;
    final int TAG_NAME = 1;
    final int TAG_LOCATION_X1 = 2;
    final int TAG_LOCATION_X2 = 3;
    final int TAG_LOCATION_Y1 = 4;
    final int TAG_LOCATION_Y2 = 5;
    final int TAG_TYPE = 6;

    /**
     * Positions in PROJECTION_FACE_TAGS, used by getTagList to read provider tag rows.
     */
    final int NAME = 0;
    final int TYPE = 1;
    final int FRIEND_PROVIDER_USER_ID = 2;
    final int LOCATION_X1 = 3;
    final int LOCATION_X2 = 4;
    final int LOCATION_Y1 = 5;
    final int LOCATION_Y2 = 6;
    final int LONGITUDE = 7;
    final int LATITUDE = 8;
    final int PROVIDER_TAG_ID = 9;
    final int PROVIDER_TAG = 10;
    final int PROVIDER_TAG_MEDIA_ID = 11;

    /**
     * Columns requested from the comments cache; the callers here use only the number of rows
     * returned.
     */
    final String[] COMMENTS_PROJECTION = {
            "provider_comment_id",
            "provider_friend_id",
            "comment_text",
            "modified_time",
            "created_time",
            "provider_user_id"
    };

    /**
     * Providers whose media the album, tag and timeline queries cover; createCursor's album path
     * uses only the first entry. The one-argument constructor leaves this null. In that case the
     * timeline query returns null and the album path leaves mainCursor unchanged.
     */
    protected ArrayList <ProviderDetails> mProviderDetailsList = null;
    /**
     * Runs on the MyLooper singleton's thread; getCommentsCursorForMedia posts closeDBCursor
     * messages to it.
     */
    public Handler mHandler;

    /**
     * Sets up the cursor-closing handler but leaves mProviderDetailsList null.
     */
    public TimeLineOnlineCursorHelper (Context context) {
        super(context);
        mHandler = new Handler(MyLooper.singleton()) {

            @Override
            public void handleMessage(Message msg) {
                // Closes the cursor on the looper's thread rather than on the sender's; a null obj
                // is ignored.
                switch (msg.what) {
                case closeDBCursor:
                    Cursor c = (Cursor)msg.obj;
                    if(c != null) {
                        c.close();
                    }
                    break;
                }
            }
        };

    }

    /**
     * Keeps a reference to the given list for the album, tag and timeline queries. The list must
     * be non-null because its size is read here.
     */
    public TimeLineOnlineCursorHelper (Context context, ArrayList<ProviderDetails> providerDetailsList) {
        super(context);
        mHandler = new Handler(MyLooper.singleton()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case closeDBCursor:
                    Cursor c = (Cursor)msg.obj;
                    if(c != null) {
                        c.close();
                    }
                    break;
                }
            }
        };
        mProviderDetailsList = providerDetailsList;
        // An empty list is logged together with a fresh exception, so the log carries the creating
        // call stack; construction still succeeds.
        if (providerDetailsList.size() == 0 && Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "Zero list of providers", new Exception());
        }
    }

    /**
     * Runs the query that matches groupType, stores it in mainCursor and returns it. For album
     * groups, stackId is the album id; for tag and location groups it is the tag name. Only the
     * timeline path uses the time range; the album and tag helpers accept it but do not forward
     * it. An unmatched groupType leaves mainCursor as it was and returns it, or returns null if
     * there was none.
     */
    public Cursor createCursor(int groupType, String stackId, long startTimeMs, long endTimeMs) {
        switch (groupType) {
        case GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS:
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
            if (mProviderDetailsList != null) {
                int size = mProviderDetailsList.size();
                // With an empty list, provider is null, so the special case is skipped and the
                // else branch runs with a null user id and a null provider.
                String provider = size == 0 ? null : mProviderDetailsList.get(0).provider;
                // When the list holds exactly one provider and its name equals this string
                // ignoring case, the album id is passed as null instead of stackId. The album
                // query is then not given the stack's album.
                if (size == 1 && provider != null && provider.equalsIgnoreCase("youtube")) {
                    mainCursor = getMediaIdCursorFromOnlineAlbums(
                            (size == 0 ? null : mProviderDetailsList.get(0).providerUserId),
                            null,
                            (size == 0 ? null : mProviderDetailsList.get(0).provider),
                            startTimeMs, endTimeMs);

                }
                else {
                    mainCursor = getMediaIdCursorFromOnlineAlbums(
                            (size == 0 ? null : mProviderDetailsList.get(0).providerUserId),
                            stackId,
                            (size == 0 ? null : mProviderDetailsList.get(0).provider),
                            startTimeMs, endTimeMs);
                }
            }

            break;

        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
        {
            // Wall-clock timing of the timeline query, logged only at debug level.
            long startTime = System.currentTimeMillis();
            mainCursor = getOnlineMediaIdCursor(startTimeMs, endTimeMs);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "Time Taken to create the cursor = ", System.currentTimeMillis() - startTime);
        }
            break;

        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
            // Tag stacks ask ProviderUtils for every tag type with true; location stacks pass
            // false.
            mainCursor = getMediaIdCursorFromOnlineTags(stackId, startTimeMs, endTimeMs, true);
            break;

        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
            mainCursor = getMediaIdCursorFromOnlineTags(stackId, startTimeMs, endTimeMs, false);
            break;
        default:
            break;
        }

        if (mainCursor == null) {
            return null;
        }

        // A debug-only dump of each row. It moves mainCursor, so code after createCursor must not
        // rely on the cursor's position.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        for(int i=0; i < mainCursor.getCount(); i++){
            mainCursor.moveToPosition(i);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_ID= ",mainCursor.getString(PROVIDER_MEDIA_ID)," CREATED_TIME =",mainCursor.getString(CREATED_TIME));
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_LARGE_URL = ",mainCursor.getString(PROVIDER_MEDIA_LARGE_URL));
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_SMALL_URL = ",mainCursor.getString(PROVIDER_MEDIA_SMALL_URL));
        }
        }

        return mainCursor;
    }

    /**
     * Installs the map used to throttle server fetches. With null, ratings and tags requests skip
     * the five-minute check.
     */
    public void setOnlineDetailsFetchTimeInfo(Map<String, OnlineDetailsFetchTimeInfo> onlineDetailsFetchTimeInfo) {
        mOnlineDetailsFetchTimeInfo = onlineDetailsFetchTimeInfo;
    }

    /**
     * Closes any previous mainCursor before querying. The album path then uses the first
     * provider's stored album id rather than a stack id, so mProviderDetailsList must be non-null
     * and non-empty for album groups.
     */
    @Deprecated
    public Cursor createCursor(int groupType, long startTimeMs, long endTimeMs) {
        if (mainCursor != null) {
            mainCursor.close();
            mainCursor = null;
        }

        switch (groupType) {
        case GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS:
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
            mainCursor = getMediaIdCursorFromOnlineAlbums(mProviderDetailsList.get(0).providerUserId,
                mProviderDetailsList.get(0).providerAlbumId, mProviderDetailsList.get(0).provider, startTimeMs, endTimeMs);
            break;

        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
            mainCursor = getOnlineMediaIdCursor(startTimeMs, endTimeMs);
            break;

        default:
            break;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            for(int i=0; i < mainCursor.getCount(); i++){
                mainCursor.moveToPosition(i);
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_ID= ",mainCursor.getString(PROVIDER_MEDIA_ID)," CREATED_TIME =",mainCursor.getString(CREATED_TIME));
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_LARGE_URL = ",mainCursor.getString(PROVIDER_MEDIA_LARGE_URL));
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "PROVIDER_MEDIA_SMALL_URL = ",mainCursor.getString(PROVIDER_MEDIA_SMALL_URL));
            }
        }

        return mainCursor;
     }

    /**
     * Reads cached album media for one provider account through ProviderUtils with
     * ONLINE_MEDIA_PROJECTION. A null album id is passed through as it is, and startTimeMs and
     * endTimeMs are not used.
     */
    private Cursor getMediaIdCursorFromOnlineAlbums(String providerUserId, String providerAlbumId, String provider,
                            long startTimeMs, long endTimeMs) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMediaIdCursorFromOnlineAlbums()::albumId= ", providerAlbumId,
                    " provider=", (provider == null ? null :provider));
        }

        return ProviderUtils.getAlbumMediaCached(mContext.getApplicationContext().getContentResolver(),
                provider,
                providerUserId,
                providerAlbumId,
                ONLINE_MEDIA_PROJECTION);
    }

    /**
     * tagName comes from the stack id; the whole provider list and the tag-type flag are handed to
     * ProviderUtils, which builds the query.
     */
    private Cursor getMediaIdCursorFromOnlineTags(String tagName, long startTimeMs, long endTimeMs, boolean isAllTypesOfTagsRequired) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMediaIdCursorFromOnlineAlbums()::tagName= ", tagName);

        return ProviderUtils.getMediaColumnDataForTag(mContext.getApplicationContext().getContentResolver(),
                mProviderDetailsList,
                tagName,
                ONLINE_TAGS_MEDIA_PROJECTION,
                isAllTypesOfTagsRequired);
    }

    /**
     * Returns the timeline across all providers in mProviderDetailsList, limited to startTimeMs
     * through endTimeMs. It returns null when there is no provider list.
     */
    private Cursor getOnlineMediaIdCursor(long startTimeMs, long endTimeMs) {

        Cursor onlineAlbumCursor = null;

        if (mProviderDetailsList != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMediaIdCursorFromOnlineAlbums() provider::size=",
                        mProviderDetailsList.size());

            onlineAlbumCursor = ProviderUtils.getTimelineMediaCachedAll(mContext.getApplicationContext().getContentResolver(),
                        mProviderDetailsList,
                        true,
                        ONLINE_MEDIA_PROJECTION,
                        startTimeMs,
                        endTimeMs);
        }
        return onlineAlbumCursor;
    }

    /**
     * Comma-split provider media ids for the row. A value of "a,b" yields {"a","b"}, and null
     * means the row or the column could not be read.
     */
    synchronized public String[] getMediaIDsFromCursor(int position) {
        return getStringArray(position, PROVIDER_MEDIA_ID);
    }

    @Override
    public String getMediaIDFromCursor(int position) {
        String[] mediaIds = getMediaIDsFromCursor(position);
        return mediaIds != null && mediaIds.length > 0 ? mediaIds[0] : null;
    }


    @Override
    public String getAlbumIDFromCursor(int position) {
        return getProviderAlbumId(position);
    }

    @Override
    public int getShootingModeIntFromCursor(int position) {
        return -1;
    }


    /**
     * Case-sensitive prefix test on the stored type: "VIDEO..." matches, while "video/mp4" does
     * not. Null counts as not a video.
     */
    protected boolean isOnlineVideoMimeType(String mimeType){
        boolean isVideo = false;
        if(mimeType == null) {
            return false;
        }
        if(mimeType.startsWith("VIDEO")) {
            isVideo = true;
        }
        return isVideo;
    }
    /**
     * Same rule as the video test with the "IMAGE" prefix: case-sensitive, and null gives false.
     */
    protected boolean isOnlineImageMimeType(String mimeType){
        boolean isImage = false;
        if(mimeType == null) {
            return false;
        }
        if(mimeType.startsWith("IMAGE")) {
            isImage = true;
        }
        return isImage;
    }


    /**
    * @return 2 stands for video for online media
    */
    @Override
    public synchronized int getMimeTypeIntFromCursor(int position) {
        // Defaults to MIME_TYPE_NOT_KNOWN. The video prefix is tested before the image prefix, and
        // a value that matches neither stays unknown. mainCursor must be non-null and position
        // must be a valid row, because the move and read here are not guarded.
        int returnVal = GlobalConfig.MIME_TYPE_NOT_KNOWN;
        String  temp = null;
        mainCursor.moveToPosition(position);
        temp = mainCursor.getString(MIME_TYPE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMimeTypeIntFromCursor()::= ", temp);
        if(isOnlineVideoMimeType(temp)) {
            returnVal = GlobalConfig.MIME_TYPE_VIDEO;
        }else if (isOnlineImageMimeType(temp)) {
            returnVal = GlobalConfig.MIME_TYPE_IMAGE;
        }
        else {
            returnVal = GlobalConfig.MIME_TYPE_NOT_KNOWN;
        }
        return returnVal;
    }

    /**
     * Comma-split modified_time values for the row, or null when they cannot be read.
     */
    public synchronized String[] getDatesModifiedFromCursor(int position) {
        return getStringArray(position, MODIFIED_TIME);
    }


    @Override
    public long getDateModifiedFromCursor(int position) {
        long dateModified = -1;
        try {
            String[] dates = getDatesModifiedFromCursor(position);
            if (dates != null && dates.length > 0) {
                dateModified = Long.parseLong(dates[0]);
            }
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getDateModifiedFromCursor()::error = ", ex.getMessage(), ex);
        }finally {
            return dateModified;
        }
    }

    @Override
    synchronized public long getDateAddedFromCursor(int position) {
        long dateAdded = -1;
        try {
            mainCursor.moveToPosition(position);
            dateAdded = mainCursor.getLong(CREATED_TIME);
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getDateAddedFromCursor()::error = ", ex.getMessage(), ex);
        }finally {
            return dateAdded;
        }
    }

    /**
     * Comma-split accessed_time values for the row, or null.
     */
    public synchronized String[] getDatesAccessedFromCursor(int position) {
        return getStringArray(position, ACCESSED_TIME);
    }


    @Override
    public long getDateAccessedFromCursor(int position) {
        long dateAccessed = -1;
        try {
            String[] dates = getDatesAccessedFromCursor(position);
            if (dates != null && dates.length > 0) {
                dateAccessed = Long.parseLong(dates[0]);
            }
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getDateAccessedFromCursor()::error = ", ex.getMessage(), ex);
        }finally {
            return dateAccessed;
        }
    }

    /**
     * Comma-split provider names for the row; the lookups below use only the first.
     */
    synchronized public String[] getProvidersFromCursor(int position) {
        return getStringArray(position, PROVIDER);
    }

    synchronized public String[] getProviderUserIdsFromCursor(int position) {
        return getStringArray(position, PROVIDER_USER_ID);
    }

    synchronized public String[] getProviderAlbumIdsFromCursor(int position) {
        return getStringArray(position, PROVIDER_ALBUM_ID);
    }

    @Override
    public String getProviderFromCursor(int position) {
        String temp= null;
        try{
           String[] providers = getProvidersFromCursor(position);
           if (providers != null && providers.length > 0) {
                temp = providers[0];
            }
        }catch(Exception e){}
        return temp;
    }

    @Override
    public int getRotation(int position) {
        return 0;
    }

    @Override
    synchronized public String getMimeTypeFromCursor(int position) {
        String  temp;

        String mimeTypeName = "image/jpg";

        if(mainCursor == null || position < 0 || position >= mainCursor.getCount()) {
            return mimeTypeName;
        }
        mainCursor.moveToPosition(position);
        temp = mainCursor.getString(MIME_TYPE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMimeTypeFromCursor()::= ", temp);
        if(isOnlineVideoMimeType(temp)) {
            mimeTypeName = "video/3gp";
        }
        else if(isOnlineImageMimeType(temp)){
            mimeTypeName = "image/jpg";
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getMimeTypeFromCursor()::= ", mimeTypeName);

        return mimeTypeName;
    }

    @Override
    public synchronized String getLocalMediaId(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(LOCAL_MEDIA_ID);
    }


    /**
     * Central reader for multi-valued columns: it moves mainCursor, reads the string and splits it
     * on commas. A null value makes split throw; the exception is caught, so null means no value.
     * Synchronizing on this keeps another thread from moving mainCursor between the move and the
     * read.
     */
    synchronized public String[] getStringArray(int position, int columnNo) {
        String[] temp = null;
        try{
            mainCursor.moveToPosition(position);
            String tArray = mainCursor.getString(columnNo);

            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getUriFromCursor()::= ", tArray);
            temp = tArray.split(",");
        }catch(Exception e){}
        return temp;
    }

    /**
     * Unlike getStringArray, this returns the column unsplit, so a large URL containing commas
     * stays whole. Failures give null.
     */
    synchronized public String getLargeUriArray(int position, int columnNo) {
        String temp = null;
        try{
            mainCursor.moveToPosition(position);
            temp = mainCursor.getString(columnNo);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getUriFromCursor()::= ", temp);

        }catch(Exception e){
            temp = null;
        }
        return temp;
    }

    @Override
    public Uri getUriFromCursor(int position) {
        try {
            String uriStrings = getLargeUriArray(position, PROVIDER_MEDIA_LARGE_URL);
            if (uriStrings != null) {
                return Uri.parse(uriStrings);
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public Uri getMediaLargeUriFromCursor(int position) {
        // Same value as getUriFromCursor.
        return getUriFromCursor(position);
    }

    @Override
    public Uri getMediaSmallUriFromCursor(int position) {
        try{
            String uriStrings[] = getStringArray(position, PROVIDER_MEDIA_SMALL_URL);
            if (uriStrings != null && uriStrings.length > 0) {
                return Uri.parse(uriStrings[0]);
            }
        }catch(Exception e){}
        return null;
    }

    @Override
    public Uri getThumbUriFromCursor(int position) {
        Uri uri;

        int mimeTypeInt = getMimeTypeIntFromCursor(position);
        boolean isVideo = (GlobalConfig.MIME_TYPE_VIDEO == mimeTypeInt);

        if (isVideo) { // video: get small
            uri = getMediaSmallUriFromCursor(position);
        } else { // image: get large (fall back to small)
            uri = getMediaLargeUriFromCursor(position);
            if (uri == null) {
                uri = getMediaSmallUriFromCursor(position);
            }
        }
        return uri;
    }

    @Override
    public synchronized String getDescription(int position) {
        String  temp = null;
        try {
            mainCursor.moveToPosition(position);
            temp = mainCursor.getString(DESCRIPTION);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getImageDescription()::= ", temp);
        } catch (Exception e) { }
        return temp;
    }

    @Override
    public synchronized String getTitle(int position) {
        String  temp = null;
        mainCursor.moveToPosition(position);
        temp = mainCursor.getString(TITLE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getImageTitle()::= ", temp);
        return temp;
    }

    @Override
    public synchronized String getCaption(int position) {
        String  temp = null;
        mainCursor.moveToPosition(position);
        temp = mainCursor.getString(CAPTION);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getImageCaption()::= ", temp);
        return temp;
    }

    @Override
    public ImageDisplayInfo getImageDescriptionTitle(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getImageDescriptionTitle()");
        }

        ImageDisplayInfo imageDisplayInfo = null;

        if (mainCursor == null || position < 0 || position >= mainCursor.getCount()) {
            return imageDisplayInfo;
        }

        imageDisplayInfo = new ImageDisplayInfo(getDescription(position),getTitle(position),getCaption(position));

        return imageDisplayInfo;
    }


    /**
     * Same value as getProviderFromCursor.
     */
    public String getProvider(int position) {
        return getProviderFromCursor(position);
    }

    /**
     * Returns the first comma-separated provider user id, or null.
     */
    public String getProviderUserId(int position) {
        String[] pUserIds = getStringArray(position, PROVIDER_USER_ID);
        return pUserIds != null && pUserIds.length > 0 ? pUserIds[0] : null;
    }

    /**
     * Returns the first comma-separated provider album id, or null.
     */
    public String getProviderAlbumId(int position) {
        String[] pAlbumIds = getStringArray(position, PROVIDER_ALBUM_ID);
        return pAlbumIds != null && pAlbumIds.length > 0 ? pAlbumIds[0] : null;
    }

    //TODO: Not being used
    private void getCommentsLiveForAllMedias() {
        for(int i=0;i<mainCursor.getCount();i++){
            ProviderUtils.getMediaCommentsLive(mContext,
                    getProvider(i),
                    getProviderUserId(i),
                    getMediaIDFromCursor(i),
                    getProviderAlbumId(i));
        }
    }

    /**
     * Queues a live comments request on the user queue for this row's provider, user, media id and
     * album, instead of running it here.
     */
    private void getCommentsLiveForMedia(int position) {
        //Adding request in queue manager
        DripManager.singleton().getQueueManager(DripManager.QueueType.USER)
            .getBlurCallSubmitClient().getMediaCommentsLive(mContext,
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                true,
                getProviderAlbumId(position));
    }

    private void getRatingsLiveForAllMedias() {
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(mContext.getApplicationContext());
        for(int i=0;i<mainCursor.getCount();i++){
            SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(getProvider(i).toLowerCase());
            //make sure that the media provider has the read-rating capability
            if (capabilities != null &&
                    (capabilities.canReadContentRating() || capabilities.canReadContentLike())) {
                //Adding request in queue manager
                DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().
                        getMediaRatingsLive(mContext,
                                getProvider(i),
                                getProviderUserId(i),
                                getMediaIDFromCursor(i),
                                true);
            }

        }
    }

    /**
     * Looks up the provider's capabilities by its lower-cased name and queues a live ratings
     * request only when the provider can read ratings or likes. Otherwise nothing is sent. The row
     * must have a provider, because toLowerCase is called on it.
     */
    private void getRatingsLiveForMedia(int position) {
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(mContext.getApplicationContext());
        SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(getProvider(position).toLowerCase());
        //make sure that the media provider has the read-rating capability
        if (capabilities != null &&
                (capabilities.canReadContentRating() || capabilities.canReadContentLike())) {
            //Adding request in queue manager
            DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                    .getMediaRatingsLive(mContext,
                            getProvider(position),
                            getProviderUserId(position),
                            getMediaIDFromCursor(position),
                            true);
        }
    }

    /**
     * Requests tags for every row of mainCursor, one ProviderUtils call per row, rather than going
     * through the queue.
     */
    public void getTagsLiveForAllMedias() {
        for(int i=0;i<mainCursor.getCount();i++){
            ProviderUtils.getMediaTagsLive(mContext,
                  getProvider(i),
                  getProviderUserId(i),
                  getMediaIDFromCursor(i),
                  getProviderAlbumId(i),
                  false);
        }
    }

    /**
     * Queues a live tags request for one row on the user queue, passing the row's provider, user,
     * media id and album.
     */
    public void getTagsLiveForMedia(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsLiveForMedia()::position=", position);
        //Adding request in queue manager
        DripManager.singleton().getQueueManager(DripManager.QueueType.USER)
            .getBlurCallSubmitClient().getMediaTagsLive(mContext,
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                true,
                getProviderAlbumId(position),
                false);
    }


    @Override
    public long getRemoteKey(int position){

        long remoteKey = Long.MIN_VALUE;

        if ( mainCursor != null && mainCursor.getCount()>0 && mainCursor.moveToPosition(position) ) {
            remoteKey = mainCursor.getLong(_ID);
        }
        return remoteKey;


    }


    @Override
    public int getCommentCountForMedia(int position) {
        // Fetch local-media-id for the media id at this position

        String localMediaIDE = null;
        String whereClause = null;
        ArrayList<OnlineProviderDetails> providerList = new ArrayList<OnlineProviderDetails>();
        // Looks up the gallery media row by provider media id with the main projection, so
        // LOCAL_MEDIA_ID and the other index constants apply to lclMedCursor.
        whereClause = "provider_media_id = ?";
        Cursor lclMedCursor = mContext.getContentResolver().query(CMPGallery.Gallery.Media.CONTENT_URI,
                ONLINE_MEDIA_PROJECTION,
                whereClause,
                new String[] { String.valueOf(getMediaIDFromCursor(position)) },
                null);
        int cmtCountForSharedMedia=0;
        if(lclMedCursor != null && lclMedCursor.moveToFirst()) {
            localMediaIDE = lclMedCursor.getString(LOCAL_MEDIA_ID);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "lclMedCursor.getString(PROVIDER)=", lclMedCursor.getString(PROVIDER));
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getMediaIDFromCursor(position)=", getMediaIDFromCursor(position), " lclMedCursor.getString(PROVIDER_MEDIA_ID)=",lclMedCursor.getString(PROVIDER_MEDIA_ID));
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "localMediaIDE=", localMediaIDE, " provider=", getProviderFromCursor(position));
        // The lookup cursor is closed before any further queries run.
        if (lclMedCursor != null) {
            lclMedCursor.close();
        }
        // Every SD-card mapping of the local id is collected, and the cached comment counts of all
        // of them are summed. For example, two mappings holding 3 and 4 comments give 7.
        if(localMediaIDE != null && localMediaIDE.length() > 0) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "local media id is != not null");
            Cursor mediaMapping = ProviderUtils.getLocalAlbumMediaCached(mContext.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(),
                    localMediaIDE,
                    SharedMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE);
            // A null mapping cursor means no shared copies, so the count is 0.
            if(mediaMapping == null){
                cmtCountForSharedMedia = 0;
            }else{
            if(mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
               do{
                    providerList.add(new OnlineProviderDetails(
                            mediaMapping.getString(SharedMediaProjection.PROVIDER),
                            mediaMapping.getString(SharedMediaProjection.PROVIDER_USER_ID),
                            mediaMapping.getString(SharedMediaProjection.PROVIDER_ALBUM_ID),
                            mediaMapping.getString(SharedMediaProjection.PROVIDER_MEDIA_ID)));
               }while(mediaMapping.moveToNext());
           }
           mediaMapping.close();
           // Each shared copy is queried with its own provider, user and media id, and each cursor
           // is closed right after its rows are counted.
           if(providerList != null && providerList.size() > 0){
              for (OnlineProviderDetails sharedProviderDetails: providerList){
               Cursor cmtCursorForShareMedia = ProviderUtils.getMediaCommentsCached(mContext.getContentResolver(),
                    sharedProviderDetails.provider,
                    sharedProviderDetails.providerUserId,
                    sharedProviderDetails.providerMediaId,
                    "UNKNOWN", null,COMMENTS_PROJECTION);
               if(cmtCursorForShareMedia != null && cmtCursorForShareMedia.moveToFirst()
                  && cmtCursorForShareMedia.getCount() > 0){
                  cmtCountForSharedMedia+= cmtCursorForShareMedia.getCount();
                  }
               if (cmtCursorForShareMedia != null) {
                  cmtCursorForShareMedia.close();
               }
               }
            }
          }
        }else{
            // Without a local id, only this row's comments count. getCommentsCursorForMedia
            // returns null when there are none, which gives 0.
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "local media id is null");
            Cursor c = getCommentsCursorForMedia(position);
            if(c == null){
                cmtCountForSharedMedia = 0;
            }else{
                cmtCountForSharedMedia = c.getCount();
                if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCommentCountForMedia()::= count=", cmtCountForSharedMedia);
                c.close();
            }
        }
        return cmtCountForSharedMedia;
    }

    /**
     * Queues a ratings refresh for the row. With no fetch-time map, it queues every time. With a
     * map, it queues only if the media has no recorded ratings time or the last one is more than
     * five minutes (300,000 ms) old.
     */
    public void fetchRatingsFromServerIfneeded(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "fetchRatingsFromServerIfneeded()::= position=", position);

        if (mOnlineDetailsFetchTimeInfo == null) {
            getRatingsLiveForMedia(position);
        }else{

            String mediaId = getMediaIDFromCursor(position);
            long currentSystemTime = System.currentTimeMillis();
            OnlineDetailsFetchTimeInfo fetchTimeInfo = mOnlineDetailsFetchTimeInfo.get(mediaId);
            if (fetchTimeInfo == null) {
                fetchTimeInfo = new OnlineDetailsFetchTimeInfo();
            }

            //Call server getMediaRatingsLive if lastAccessTime > 5 min.
            long lastAccessTime = fetchTimeInfo.ratingsLastAccessTime;
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "lastAccessTime=", lastAccessTime);

            // For example, a last fetch at 1,000,000 and a current time of 1,250,000 give 250,000,
            // which is not above 300,000, so the request is skipped; at 1,400,000 it is sent. The
            // time is recorded when the request is queued.
            if(lastAccessTime == -1 || currentSystemTime - lastAccessTime > 300000L) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "calling getRatingsLiveForMedia() ");
                getRatingsLiveForMedia(position);

                fetchTimeInfo.ratingsLastAccessTime = currentSystemTime;
                mOnlineDetailsFetchTimeInfo.put(mediaId, fetchTimeInfo);


            }else{
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "Skipping getRatingsLiveForMedia() ");
            }
        }

    }


    /**
     * Applies two checks before queuing a tags refresh. First, the stored fetch_time for this
     * media's tags must be missing or at least eight hours (28,800,000 ms) old. Second, when a
     * fetch-time map is set, the five-minute per-media throttle must also have passed.
     */
    public void fetchTagsFromServerIfneeded(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "fetchTagsFromServerIfneeded()::= position=", position);

            //Call server getMediaTagsLive if server fetch time stamp is older than 8 hr.
           boolean isFetchNeeded = true;
           Cursor c = null;
           try {
               c = ProviderUtils.getFetchCount(mContext.getContentResolver(), getProvider(position), getProviderUserId(position), null, getMediaIDFromCursor(position), "tags");
               if (c != null && c.moveToFirst()) {
                   long fetchTime = c.getLong(c.getColumnIndex("fetch_time"));
                   long currTime = System.currentTimeMillis();
                   // For example, a fetch_time of 1,000,000 and a current time of 20,000,000
                   // differ by 19,000,000, which is under 28,800,000, so the fetch is not needed.
                   // A failed or empty lookup leaves isFetchNeeded true.
                   if (currTime - fetchTime < 8 * 60 * 60 * 1000) {
                       isFetchNeeded = false;
                   }
               }
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               if (c != null) {
                   c.close();
               }
           }

           // Without the map, the request is queued whatever the eight-hour check found.
           if (mOnlineDetailsFetchTimeInfo == null) {
               getTagsLiveForMedia(position);
           }else{
               String mediaId = getMediaIDFromCursor(position);
               long currentSystemTime = System.currentTimeMillis();
               OnlineDetailsFetchTimeInfo fetchTimeInfo = mOnlineDetailsFetchTimeInfo.get(mediaId);
               if (fetchTimeInfo == null) {
                   fetchTimeInfo = new OnlineDetailsFetchTimeInfo();
               }

            //Call server getMediaTagsLive if lastAccessTime > 5 min.
            long lastAccessTime = fetchTimeInfo.tagsLastAccessTime;
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "lastAccessTime=", lastAccessTime);

            if(lastAccessTime == -1 || currentSystemTime - lastAccessTime > 300000L) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "calling getTagsLiveForMedia() ");
                if (isFetchNeeded) {
                    getTagsLiveForMedia(position);
                }
                // The five-minute timestamp advances even when the eight-hour check held the
                // request back.
                fetchTimeInfo.tagsLastAccessTime = currentSystemTime;
                mOnlineDetailsFetchTimeInfo.put(mediaId, fetchTimeInfo);
            }else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "Skipping getTagsLiveForMedia() ");
            }
        }

    }

    /**
     * Decides whether to queue a comments refresh from the update time that BGUtils reports. A
     * value of 0 or less means none is recorded, and the request is queued at once. Otherwise the
     * request is queued only after two hours (7,200,000 ms).
     */
    public void fetchCommentsFromServerIfneeded(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "fetchCommentsFromServerIfneeded()::= position=", position);
        }

        String mediaId = getMediaIDFromCursor(position);
        long fetchTime = BGUtils.getCommentsUpdateTime(mContext.getContentResolver(), getProvider(position),
                getProviderUserId(position), getProviderAlbumId(position), mediaId);
        if(fetchTime > 0){
            long currTime = System.currentTimeMillis();
            // For example, a fetch at 1,000,000 and a current time of 8,300,000 differ by
            // 7,300,000, which is above 7,200,000, so a refresh is queued.
            if(currTime - fetchTime > 7200000L) {
                getCommentsLiveForMedia(position);
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "fetchCommentsFromServerIfneeded:: getting all albums for ", mediaId);
            }
        }else{
            getCommentsLiveForMedia(position);
        }
    }


    /**
     * Runs the staleness check, which may queue a server refresh, and then reads the comments
     * cache. A cursor with rows is returned positioned on its first row, and the caller must close
     * it. An empty cursor is handed to mHandler to be closed on the looper thread, and null is
     * returned.
     */
    private Cursor getCommentsCursorForMedia(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCommentsCursorForMedia()::= position=", position);
        }

        Cursor cursor = null;
        fetchCommentsFromServerIfneeded(position);

        Cursor c = ProviderUtils.getMediaCommentsCached(mContentResolver,
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null,COMMENTS_PROJECTION);

        if(c != null) {
            if(c.moveToFirst() && c.getCount()> 0){
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCommentsForMedia()::getColumnCount=", c.getColumnCount(),
                        " getCount=", c.getCount());
                }

                cursor = c;
            }else{
                // Message.obtain reuses a pooled message. The empty cursor travels in obj so that
                // the handler can close it.
                Message msg = Message.obtain();
                msg.what = closeDBCursor;
                msg.obj = c;
                mHandler.sendMessage(msg);
            }
        }
        return cursor;
    }

    public ArrayList<ImageCommentInfo> getCommentsForMedia(int position) {
        // Always returns a list and closes the cursor it obtains. The call still runs the comments
        // staleness check through getCommentsCursorForMedia.
        ArrayList<ImageCommentInfo> commentInfoList = new ArrayList<ImageCommentInfo>();
        Cursor cursor = getCommentsCursorForMedia(position);
        if(cursor != null){
            // Rows are walked but not read, so the returned list stays empty
            while (cursor.moveToNext()) {
            }
            cursor.close();
        }
        return commentInfoList;
    }

    @Override
    public String getUidForTag(int position, String name) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getUidForTag called");
        String uid = null;
        String[] PROJECTION_LOCATION_TAGS = {
                "friend_provider_user_id"
        };

        Cursor c = ProviderUtils.getMediaTagsCachedName(mContext.getContentResolver(),
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null, name, PROJECTION_LOCATION_TAGS);
        if(c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                uid = c.getString(0);
            }
            c.close();
        }
        else if (c != null) {
            c.close();
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "get uid for tag called= ", uid);
        return uid;
    }

    @Override
    public String getLocation(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getLocation called");
        String location = null;
        String[] PROJECTION_LOCATION_TAGS = {
                "type",
                "name"
        };

        Cursor c = ProviderUtils.getMediaTagsCached(mContext.getContentResolver(),
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null, PROJECTION_LOCATION_TAGS);
        if(c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // need to filter the tags of LOCATION type.
                    String type = c.getString(0);
                    if("LOCATION".equalsIgnoreCase(type)){
                        location = c.getString(1);
                        break; // we need the first possible LOCATION tag.
                    }
                } while(c.moveToNext());
            }
            c.close();
        }
        else if (c != null) {
            c.close();
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "getLocation called location=", location);
        return location;
    }

    @Override
    public String getLatitude(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG,"getLatitude called");

        String latitude = null;
        String[] PROJECTION_LOCATION_TAGS = {
                "type",
                "name",
                "latitude"
        };

        Cursor c = ProviderUtils.getMediaTagsCached(mContext.getContentResolver(),
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null, PROJECTION_LOCATION_TAGS);

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
            // need to filter the tags of LOCATION type.
                String type = c.getString(0);
                if ("LOCATION".equalsIgnoreCase(type)) {
                    c.getString(1);
                    latitude = c.getString(2);
                }
            }
            c.close();
        }
        else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "entered getLatitude latitude cursor is null means no LocationTag");
            if (c != null) {
                c.close();
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "entered getLatitude latitude returning is  :" + latitude);
        return latitude;
    }

    @Override
    public String getLongitude(int position){
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "entered getLongitude called");
        String longitude = null;
        String[] PROJECTION_LOCATION_TAGS = {
                "type",
                "name",
                "longitude"
        };

        Cursor c = ProviderUtils.getMediaTagsCached(mContext.getContentResolver(),
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null, PROJECTION_LOCATION_TAGS);
        if(c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // need to filter the tags of LOCATION type.
                    String type = c.getString(0);
                    if("LOCATION".equalsIgnoreCase(type)){
                        c.getString(1);
                        longitude = c.getString(2);
                        break;
                    }
                } while(c.moveToNext());
            }
            c.close();
        }
        else if (c != null) {
            c.close();
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "entered getLongitude ,returning longitude is "+longitude);

        return longitude;
    }

    @Override
    public MediaCursorHelper.TagsList getAggregatedTagsListFromCursor(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "getAggregatedTagsListFromCursor()::=position =", position);
        String localMediaId =  getLocalMediaId(position);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "localMediaId = ", localMediaId);

        MediaCursorHelper.TagsList mTagsList;
        if (!TextUtils.isEmpty(localMediaId)) {
            Cursor c = ProviderUtils.getMediaTagsCachedAggregated(mContext.getContentResolver(), localMediaId, false,
                    PROJECTION_FACE_TAGS);

            if (c.getCount() > 0) {
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG, "getColumnCount=", c.getColumnCount(), " getCount=", c.getCount());
            } else {
                // An empty aggregated cursor is closed and passed on as null, so that getTagList
                // works from local tags alone.
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsListFromCursor()::=NO Tags for you");
                c.close();
                c = null;
            }
            Cursor localTagCursor = OnlineLocalConnectionHelper.getTagsCursorForLocalMediaId(mContext, localMediaId, PROJECTION_LOCAL_FACE_TAGS);
            mTagsList = getTagList(c, localTagCursor);
        } else {
            mTagsList = getTagsListFromCursor(position);
        }
        return mTagsList;
    }


    @Override
    public MediaCursorHelper.TagsList getTagsListFromCursor(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsListFromCursor()::=position =", position);

        TagsList mTagList = null;
        Cursor c = ProviderUtils.getMediaTagsCached(mContext.getContentResolver(),
                getProvider(position),
                getProviderUserId(position),
                getMediaIDFromCursor(position),
                "UNKNOWN", null, PROJECTION_FACE_TAGS);

        if (c != null) {
            if (c.getCount() > 0) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getColumnCount=", c.getColumnCount(), " getCount=", c.getCount());
                mTagList = getTagList(c, null);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsListFromCursor()::=NO Tags for you");
                c.close();
            }
        }
        return mTagList;
    }

    /**
     * Sorts provider tag rows into face, keyword and location lists, then adds local tags that do
     * not duplicate them. Both cursors may be null, and both are closed before this method
     * returns.
     */
    private MediaCursorHelper.TagsList getTagList(Cursor tagCursor, Cursor localTagCursor) {
        MediaCursorHelper.TagsList mTagsList = null;
        ArrayList<MediaCursorHelper.FaceTagInfo> mfaceTagInfoList = new ArrayList<MediaCursorHelper.FaceTagInfo>();
        ArrayList<MediaCursorHelper.TagInfo> mTagInfoList = new ArrayList<MediaCursorHelper.TagInfo>();
        ArrayList<MediaCursorHelper.LocationTagInfo> mLocationTagInfoList = new ArrayList<MediaCursorHelper.LocationTagInfo>();

        if (tagCursor != null && tagCursor.moveToFirst()) {
            do {
                String type = tagCursor.getString(TYPE);

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "Tag Name = ", tagCursor.getString(NAME));
                    Logger.e(TAG, "Tag Provider = ", tagCursor.getString(PROVIDER_TAG));
                    Logger.e(TAG, "Tag media id = ", tagCursor.getString(PROVIDER_TAG_MEDIA_ID));
                }
                // Coordinates default to 0, and parsing stops at the first bad value, so earlier
                // values keep their parsed numbers. For example, x1 "10" and an empty y1 give x1
                // 10 with y1, x2 and y2 all 0.
                int x1 = 0;
                int y1 = 0;
                int x2 = 0;
                int y2 = 0;
                try {
                    x1 = Integer.parseInt(tagCursor.getString(LOCATION_X1));
                    y1 = Integer.parseInt(tagCursor.getString(LOCATION_Y1));
                    x2 = Integer.parseInt(tagCursor.getString(LOCATION_X2));
                    y2 = Integer.parseInt(tagCursor.getString(LOCATION_Y2));
                } catch (Exception e) {
                }

                // PEOPLE rows, and KEYWORD rows with a positive x1 or y1, become face tags; a
                // KEYWORD row at 0,0 becomes a plain tag. Types other than these and LOCATION are
                // dropped.
                if ("PEOPLE".equalsIgnoreCase(type) ||
                        ("KEYWORD".equalsIgnoreCase(type) && (x1 > 0 || y1 > 0)))
                {
                    MediaCursorHelper.FaceTagInfo faceTag = new MediaCursorHelper.FaceTagInfo(
                            tagCursor.getString(PROVIDER_TAG_ID),
                            tagCursor.getString(NAME),
                            type,
                            -1L, //tag_person_id
                             x1, y1, x2, y2);
                    mfaceTagInfoList.add(faceTag);
                }
                else if ("KEYWORD".equalsIgnoreCase(type) ){
                    MediaCursorHelper.TagInfo tag = new MediaCursorHelper.TagInfo(
                            tagCursor.getString(PROVIDER_TAG_ID),
                            tagCursor.getString(NAME),
                            type);
                    mTagInfoList.add(tag);
                }
                else if("LOCATION".equalsIgnoreCase(type)){
                    // A LOCATION tag is kept only when both latitude and longitude parse; NaN
                    // marks a value that is missing or does not parse.
                    Double latitude  = Double.NaN;
                    String latString = tagCursor.getString(LATITUDE);
                    if (!TextUtils.isEmpty(latString)){
                        try{
                            latitude = Double.parseDouble(latString);
                        } catch(NumberFormatException e){
                            if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsListFromCursor()::wrong latitude");
                        }
                    }

                    Double longitude = Double.NaN;
                    String lngString = tagCursor.getString(LONGITUDE);
                    if (!TextUtils.isEmpty(lngString)){
                        try{
                            longitude = Double.parseDouble(lngString);
                        }catch (NumberFormatException e){
                            if (Logger.isLoggable(TAG, Log.DEBUG)) if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getTagsListFromCursor()::wrong longitude");
                        }
                    }
                    if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                        MediaCursorHelper.LocationTagInfo tag = new MediaCursorHelper.LocationTagInfo(
                                tagCursor.getString(PROVIDER_TAG_ID),
                                tagCursor.getString(NAME),
                                type,latitude,longitude);
                        mLocationTagInfoList.add(tag);
                    }
                }
            } while (tagCursor.moveToNext());
        }
        if (tagCursor != null) {
            tagCursor.close();
        }

        // For local tags, a kind of "2" in attribute_mimetype is treated as a face tag. Any other
        // kind, or null, is treated as a plain tag.
        if (localTagCursor != null && localTagCursor.moveToFirst()) { // aggregated
            do {
                String ldType = localTagCursor.getString(6);
                String kName = localTagCursor.getString(1);
                boolean tagToBeAdded = true;
                if (ldType != null && 2 == Integer.parseInt(ldType)) {
                    int x1 = 0;
                    int y1 = 0;
                    // x1 and y1 are parsed only when data2 and data4 are both present; otherwise
                    // the duplicate test uses 0,0.
                    if ((localTagCursor.getString(2) != null) && (localTagCursor.getString(4) != null)) {
                        x1 = Integer.parseInt(localTagCursor.getString(2));
                        y1 = Integer.parseInt(localTagCursor.getString(3));
                    }
                    for(FaceTagInfo ft: mfaceTagInfoList){
                        // A local face tag is skipped when a provider face tag has the same name,
                        // ignoring case, or the same x and y. For example, a provider face at
                        // 10,20 and a local face at 10,20 with another name leave only the
                        // provider tag.
                        if(ft.tagData.equalsIgnoreCase(kName) || (ft.x == x1 && ft.y == y1)) {
                            tagToBeAdded = false;
                            break;
                        }
                    }
                    if(tagToBeAdded) {
                        // A new local face tag uses its name as both id and label, and its four
                        // coordinates come straight from columns 2 to 5.
                        FaceTagInfo faceTag = new FaceTagInfo(
                                kName,
                                kName,
                                ldType,
                                -1L,
                                localTagCursor.getInt(2),
                                localTagCursor.getInt(3),
                                localTagCursor.getInt(4),
                                localTagCursor.getInt(5));
                        mfaceTagInfoList.add(faceTag);
                    }
                } else {
                    // A local plain tag is added only if no existing plain tag has the same name,
                    // ignoring case.
                    for(TagInfo tagInfo: mTagInfoList){
                        if(tagInfo.tagData.equalsIgnoreCase(kName)) {
                            tagToBeAdded = false;
                            break;
                        }
                    }
                    if(tagToBeAdded) {
                        TagInfo tagInfo = new TagInfo(kName, kName, ldType);
                        mTagInfoList.add(tagInfo);
                    }
                }
                } while (localTagCursor.moveToNext());
            }
        // Both cursors are closed here, so callers must not use them after this call.
        if (localTagCursor != null) {
            localTagCursor.close();
        }

            // Returns null rather than an empty TagsList when no tag of any kind survived.
            if (mTagInfoList.size() > 0 || mfaceTagInfoList.size() > 0 || mLocationTagInfoList.size() > 0) {
            mTagsList = new MediaCursorHelper.TagsList(mTagInfoList, mfaceTagInfoList, mLocationTagInfoList);
            }
        return mTagsList;
    }


    @Override
    public void deleteTag(int position, String tagId, String tagType, String tagData) {
        String localMediaId =  getLocalMediaId(position);
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "localMediaId = ", localMediaId);

        if (TextUtils.isEmpty(localMediaId)) {

            String name;
            if (TextUtils.isEmpty(tagId)) {
                name = tagData;
            } else {
                name = tagId;
            }

            ProviderUtils.deleteMediaTag(mContext, getProvider(position),
                    getProviderUserId(position),
                    getProviderAlbumId(position),
                    getMediaIDFromCursor(position),
                    name, tagType, null);

        } else {
            // Call delete Aggregated tag API.
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "Calling deleteAggregatedTag");
            ProviderUtils.deleteAggregatedTag(mContext, tagData, localMediaId, null);

           OnlineLocalConnectionHelper.deleteLocalTag(mContext, tagType, tagData, localMediaId);
        }
    }


    /**
     * Linear search over provider_media_id that returns the first matching position. It returns 0
     * when there is no cursor, the id is null or empty, or nothing matches, so 0 is also the
     * not-found value. mainCursor is left on the match or on the last row.
     */
    public synchronized int getPositionForMediaID(String mediaID) {
        int value = 0;

        if(mainCursor == null || mediaID == null || "".equals(mediaID)) {
            return value;
        }

        for(int i=0; i < mainCursor.getCount(); i++){
            mainCursor.moveToPosition(i);
            String tMediaid = mainCursor.getString(PROVIDER_MEDIA_ID);
            if (mediaID.equals(tMediaid)) {
                value = mainCursor.getPosition();
                break;
            }
        }

        return value;
    }

    /**
     * Plain holder for one comment's author, id, text, image URL and time. Its constructor logs
     * the values at debug level under the label ImageDisplayInfo.
     */
    static class  ImageCommentInfo{
        String  friendName,friendId,comment;
        long commentDate;
        String friendImageUrl;

        ImageCommentInfo(String friendname,String friendid, String commenttext, String imageurl, long date) {
            friendName = friendname;
            friendId   = friendid;
            comment = commenttext;
            friendImageUrl = imageurl;
            commentDate = date;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i("ImageDisplayInfo", "friendname=",friendname, " friendid=", friendid, " commenttext=",commenttext,"imageurl",imageurl, " date="+date);
            }
        }
    }

/**
 * Extends ProviderDetails with the provider's media id and describes one shared copy of a local
 * media item in getCommentCountForMedia. toString formats all four fields for logs.
 */
public static class OnlineProviderDetails  extends ProviderDetails{
        public String providerMediaId;

        public OnlineProviderDetails(String provider, String providerUserId, String providerAlbumId, String providerMediaId) {

            super(provider, providerUserId, providerAlbumId);
            this.providerMediaId = providerMediaId;
        }

        @Override
        public String toString() {
            return "{"
                     + "provider=" + provider
                     + " providerUserId=" + providerUserId
                     + " providerAlbumId=" + providerAlbumId
                     + " providerMediaId=" + providerMediaId
                     + "}";
        }
    }

}
