/*
 * Builds cursors over the extended media store for gallery stacks and reads media details from
 * them by position. The createCursor overloads pick a query by stack group type. Each query
 * combines a bucket, tag, location, album or DRM condition with the base class's time-window and
 * mime-type clauses, is ordered by date taken ascending, and is stored in the inherited
 * mainCursor. The column getters move mainCursor to a position and then read a column through the
 * shared index constants. The group-type and Cursor-based builds also reopen a second cursor of
 * share records sorted by local media id, which the getShared methods binary-search. The tag
 * methods merge locally stored area, keyword and location tags with aggregated online tags, and
 * the class acts as the BitmapRequester for low-resolution thumbnail requests sent to an LRU
 * bitmap cache.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/**
 * Implements BitmapRequester so that the thumbnail requests built in getImageThumbBitmap can name
 * this helper as their requester. The download callbacks below only log or do nothing, and
 * isActive reports false.
 */
public class TimeLineCursorHelper extends MediaCursorHelper implements BitmapRequester {
    private static final String TAG = BGUtils.getCGTag("TmLnCrsrHlpr");
    /**
     * Static, so the last value set by any instance is what every instance's getSortOrder returns.
     * It is written by createCursor(Uri) and by the video and DRM queries; the other timeline
     * query paths leave it as it was.
     */
    private static String mSortOrder;

    /**
     * The column order here must match the index constants ID through MULTIBURST_GROUP_ID below.
     * This 16-column image variant is the only visual-media projection with shooting mode and
     * burst group columns.
     */
    private static final String[] PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE = new String[] {
            "_id", //0
            "date_added", //1
            "date_modified", //2
            "datetaken", //3
            "mime_type", //4
            "_data", //5
            "latitude", //6
            "longitude", //7
            "_size", //8
            "title", //9
            "description", //10
            "location", //11
            "mini_thumb_magic", //12
            "orientation", //13
            "shooting_mode", //14
            "multiburst_group_id", //15
    };

    /**
     * A 14-column variant that stops at orientation. Cursors built from it have no column for
     * SHOOTING_MODE or MULTIBURST_GROUP_ID, which is why those two getters wrap their reads in
     * try/catch.
     */
    private static final String[] PROJECTION_ASSOCIATION_VIDEO_IN_VISUAL_MEDIA_TABLE = new String[] {
            "_id", //0
            "date_added", //1
            "date_modified", //2
            "datetaken", //3
            "mime_type", //4
            "_data", //5
            "latitude", //6
            "longitude", //7
            "_size", //8
            "title", //9
            "description", //10
            "location", //11
            "mini_thumb_magic", //12
            "orientation", //13
    };

    /**
     * Same layout as the image visual-media projection, but column 0 is media_id because
     * attribute-joined views expose the media row id under that name. The ID constant therefore
     * still reads the media id from these cursors.
     */
    private static final String[] PROJECTION_ASSOCIATION_IMAGE = new String[] {
            "media_id", //0
            "date_added", //1
            "date_modified", //2
            "datetaken", //3
            "mime_type", //4
            "_data", //5
            "latitude", //6
            "longitude", //7
            "_size", //8
            "title", //9
            "description", //10
            "location", //11
            "mini_thumb_magic", //12
            "orientation", //13
            "shooting_mode", //14
            "multiburst_group_id", //15
    };

    /**
     * The media_id variant without shooting mode or burst group. The tag, album and search queries
     * use it whatever media type they request.
     */
    private static final String[] PROJECTION_ASSOCIATION_VIDEO = new String[] {
            "media_id", //0
            "date_added", //1
            "date_modified", //2
            "datetaken", //3
            "mime_type", //4
            "_data", //5
            "latitude", //6
            "longitude", //7
            "_size", //8
            "title", //9
            "description", //10
            "location", //11
            "mini_thumb_magic", //12
            "orientation", //13
    };

    /**
     * Column indices into whichever projection built mainCursor. Indices 0 to 13 are common to all
     * four projections, while 14 and 15 exist only in the two image projections.
     */
    public static final int ID = 0;
    public static final int DATE_ADDED = 1;
    public static final int DATE_MODIFIED = 2;
    public static final int DATE_TAKEN = 3;
    public static final int MIME_TYPE = 4;
    public static final int DATA = 5;
    public static final int LATITUDE = 6;
    public static final int LONGITUDE = 7;
    public static final int SIZE = 8;
    public static final int TITLE = 9;
    public static final int DESCRIPTION = 10;
    public static final int LOCATION = 11;
    public static final int MAGIC = 12;
    public static final int ORIENTATION = 13;
    public static final int SHOOTING_MODE = 14;
    public static final int MULTIBURST_GROUP_ID = 15;

    /**
     * Column indices into PROJECTION_SHARED_MEDIA, passed to getSharedAttribute as its column
     * argument.
     */
    private static final int PROVIDERS = 0, PROVIDER_MEDIA_IDS = 1, ONLINE_IDS = 2, LOCAL_MEDIA_ID = 3;

    /**
     * The groupby query parameter on the shared-media URI makes each row aggregate every share
     * record of one local_media_id. These group_concat columns join the providers, provider media
     * ids and online ids of that media with commas, and getSharedAttribute splits them back into
     * arrays.
     */
    private static final String[] PROJECTION_SHARED_MEDIA = {
            "group_concat(provider, \",\")",
            "group_concat(provider_media_id, \",\")",
            "group_concat(_id, \",\")", "local_media_id",
    };

    /**
     * Only the row count of a comment query built with this projection is used, in
     * getCommentCountForOnlineMedia.
     */
    final String[] COMMENTS_PROJECTION = new String[] {
            "provider_comment_id", "provider_friend_id",
            "comment_text", "modified_time",
            "created_time", "provider_user_id" };

    /**
     * Filled with local face tag names by getFaceTagsInfoFromCursor only when online tags are
     * present. getTagsListFromCursor reads it to drop keyword duplicates and then resets it to
     * null, so it holds data only during one tag-list build.
     */
    private ArrayList<String> faceTagNameList = null;
    /**
     * Column order must match the TAG_* indices below, since the merge loop in
     * getTagsListFromCursor reads aggregated tag rows by those indices.
     */
    final String[] PROJECTION_FACE_TAGS = new String[] {
            "name", "type", "friend_provider_user_id", "location_x1",
            "location_x2", "location_y1", "location_y2",
            "longitude", "latitude", "provider_tag_id", "provider",
            "provider_media_id" };

    final int TAG_NAME = 0;
    final int TAG_TYPE = 1;
    final int TAG_FRIEND_PROVIDER_USER_ID = 2;
    final int TAG_LOCATION_X1 = 3;
    final int TAG_LOCATION_X2 = 4;
    final int TAG_LOCATION_Y1 = 5;
    final int TAG_LOCATION_Y2 = 6;
    final int TAG_LONGITUDE = 7;
    final int TAG_LATITUDE = 8;
    final int TAG_PROVIDER_TAG_ID = 9;
    final int TAG_PROVIDER_TAG = 10;
    final int TAG_PROVIDER_TAG_MEDIA_ID = 11;

    /**
     * Shared cache obtained from BGUtils in the constructor; getImageThumbBitmap reads thumbnails
     * and the placeholder bitmap through it.
     */
    protected LRUBitmapCache mBitmapCache = null;

    /**
     * Share records ordered ascending by local_media_id, which the binary search in
     * getSharedAttribute depends on. createSharedMediaCuror closes any previous instance before
     * reopening it, and closeCursor releases it.
     */
    private Cursor mSharedMediaCursor = null;
    /**
     * True when the shared cursor has zero rows. The getShared methods then return null without
     * searching. createSharedMediaCuror and requery recompute it.
     */
    private boolean mNotShared = false;

    public TimeLineCursorHelper(Context context) {
        super(context);
        mBitmapCache = BGUtils.getBitmapCache(context);
    }

    @Override
    public Cursor createCursor(Uri uri) {
        // Builds a cursor for a single media URI after converting it to its extensions form. When
        // the conversion yields null, this returns null and leaves mainCursor as it was.
        Cursor cursor = null;

        // Creates general purpose cursor from local SQLite database - based on Uri
        Uri imageExtDirectory = BGUtils.convertToExtensionsUri(uri);

        if (imageExtDirectory != null) {
            mSortOrder = "datetaken ASC,_id ASC";

            // Image URIs get the 16-column projection and all others the 14-column video
            // projection, so burst and shooting-mode reads work only on image cursors.
            if (BGUtils.isImageUri(imageExtDirectory)) {
                mainCursor = mContentResolver.query(imageExtDirectory, PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, null, null,
                        "datetaken ASC,_id ASC");
            } else {
                mainCursor = mContentResolver.query(imageExtDirectory, PROJECTION_ASSOCIATION_VIDEO_IN_VISUAL_MEDIA_TABLE, null, null,
                        "datetaken ASC,_id ASC");
            }

            // Besides gating the debug log, moveToFirst leaves the cursor on row 0 when it has
            // rows.
            if ((mainCursor != null) && (mainCursor.moveToFirst())) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "createCursor::Uri()::column = ", mainCursor.getColumnCount(), "count =", mainCursor.getCount());
                }
            }
            cursor = mainCursor;
        }

        return cursor;
    }

    public Cursor createCursor(int groupType, int mimeType, String id, String title, long startTimeMS, long endTimeMS) {
        // Creates general purpose cursor from local SQLite database - based on Timeline
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            // Dispatches on the stack group type. A non-null id or title selects within the group,
            // and startTimeMS and endTimeMS are turned into a time clause by the base class. Group
            // types not listed, and an album with a null id, leave mainCursor unchanged, so the
            // previous cursor is returned.
            Logger.i(TAG, "groupType= ", groupType, " mimeType =", mimeType, " id=" + id);
        }

        // The share index is rebuilt before the main query so that share lookups for the new
        // cursor's items see current share records.
        createSharedMediaCuror();

        switch (groupType) {
            case GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL:
                mainCursor = getCamerRollFromMediaProvider(mimeType, startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_SCREENSHOT_ROLL:
                mainCursor = getScreenshotRollFromMediaProvider(mimeType, startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
                if (id != null) {
                    mainCursor = getMediaIdCursorFromAlbums(id, mimeType, startTimeMS, endTimeMS);
                }
                break;

            case GlobalConfig.STACK_GROUP_TYPE_TAG:
                // A non-null id selects media whose keyword or area tag equals title. A null id
                // selects media that carry neither kind of tag.
                if (id != null) {
                    mainCursor = getMediaIdCursorFromTag(title, mimeType, startTimeMS, endTimeMS);
                } else {
                    mainCursor = getMediaIdCursorWithNoTags(mContext, mimeType, startTimeMS, endTimeMS);
                }
                break;

            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                if (mContext.getResources().getString(R.string.unknown_location).equals(id)) {
                    // An id equal to the unknown location label selects media without a location.
                    mainCursor = getMediaIdCursorFromUnknownLocations(title, mimeType, startTimeMS, endTimeMS);
                } else {
                    // The title is bound as the LIKE pattern with no wildcards added. It therefore
                    // matches the whole location text, except where the title itself contains % or
                    // _.
                    mainCursor = getMediaIdCursorFromLocations(title, mimeType, startTimeMS, endTimeMS);
                }
                break;

            case GlobalConfig.STACK_GROUP_TYPE_ALL_PIC:
                mainCursor = getAllPicsFromMediaProvider(startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS:
                mainCursor = getAllVideosFromMediaProvider(startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "MainCursor is TimeLine");
                }
                mainCursor = getAllMediaFromMediaProvider(mimeType, startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_ALBUM_FOLDER:
            case GlobalConfig.STACK_GROUP_TYPE_FOLDER:
                mainCursor = getMediaFromMediaProviderBucket(id, mimeType, startTimeMS, endTimeMS);
                break;
            default:
                break;
        }

        // moveToFirst positions a non-empty cursor on row 0 as well as gating the debug log.
        if ((mainCursor != null) && (mainCursor.moveToFirst()) && (mainCursor.getCount() > 0)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::column = ", mainCursor.getColumnCount(), "count =", mainCursor.getCount());
            }
        }

        return mainCursor;
    }

    private void createSharedMediaCuror() {
        // Reopens the grouped share-record cursor, closing the previous one first so it is not
        // left open. Rows with a null local_media_id are excluded, so every row has a key for the
        // binary search.
        Uri uri = CMPGallery.Gallery.Media.CONTENT_URI.buildUpon().appendQueryParameter("groupby", "local_media_id").build();
        if (mSharedMediaCursor != null) {
            mSharedMediaCursor.close();
        }
        mSharedMediaCursor = mContentResolver.query(uri, PROJECTION_SHARED_MEDIA, "local_media_id IS NOT NULL", null, "local_media_id ASC");
        // A count of zero sets mNotShared, which lets every getShared call return null at once
        // until the next rebuild or requery.
        mNotShared  = mSharedMediaCursor.getCount() == 0;
    }

    public Cursor createSearchCursorForTagsAndLocations(int groupType, int mimeType, String id, String title, long startTimeMS, long endTimeMS) {
        // A lighter dispatcher for search results. It does not refresh the share cursor and has no
        // unknown-location branch, so a location title always goes through the LIKE match. Other
        // group types return mainCursor unchanged.
        switch (groupType) {
            case GlobalConfig.STACK_GROUP_TYPE_TAG:
                mainCursor = getMediaIdCursorFromTag(title, mimeType, startTimeMS, endTimeMS);
                break;

            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                mainCursor = getMediaIdCursorFromLocations(title, mimeType, startTimeMS, endTimeMS);
                break;
            default:
                break;
        }

        return mainCursor;
    }

    public Cursor createSearchCursor(String title) {
        // Creates general purpose cursor from local SQLite database - based on Timeline

        Uri uri = MediaStoreMotExtensions.VisualMediaWithAttributes.CONTENT_EXTERNAL_URI.buildUpon().appendQueryParameter("distinct", "true").build();
        // Prefix search on the first attribute column. For example, title "Bea" binds "Bea%",
        // which matches attribute text "Beach". The distinct parameter collapses the duplicate
        // rows that several matching attributes of one media item would produce.
        String whereClause = "attribute_data1 like ?";

        String type = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
        whereClause = whereClause + " AND " + type;

        mainCursor = mContentResolver.query(uri, PROJECTION_ASSOCIATION_VIDEO, whereClause, new String[] { title + "%"}, "datetaken ASC,_id ASC");

        if ((mainCursor != null) && (mainCursor.moveToFirst())) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createSearchCursor::Uri()::column = ", mainCursor.getColumnCount(), "count =", mainCursor.getCount());
            }
        }

        return mainCursor;
    }

    /*
     * Calls generic createCursor() for all images and videos.
     */
    @Override
    public Cursor createCursor(int groupType, String id, String title, long startTimeMS, long endTimeMS) {
        // Same as the six-argument overload with both images and videos requested.
        return createCursor(groupType, GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO, id, title, startTimeMS, endTimeMS);
    }

    public static Cursor getMediaIdCursorWithNoTags(Context context, int mediaType, long startTimeMS, long endTimeMS) {
        // Static so it can run without an instance; it takes the resolver from the given context.
        // It selects media of the requested type whose _id is absent from the set of media ids
        // having a keyword or area tag of the same media type URI.
        Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI.buildUpon().appendQueryParameter("distinct", "true").build();
        String sort_by = "datetaken ASC";
        String finalSel = "";

        // Create sub queries for images and videos with tags.
        String selImagesWithTags = "(SELECT media_id FROM motorola_mediaAttributes"
                + " WHERE media_type_uri=" + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Image.TYPE)
                + " AND (attribute_mimetype="
                + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE)
                + " OR attribute_mimetype="
                + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE)
                + "))";

        // Yields "<image mime clause> and _id NOT IN (SELECT media_id ...)", excluding every image
        // id that has at least one keyword or area tag attribute.
        String selImagesWithoutTags = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_IMAGE) + " and _id NOT IN " + selImagesWithTags;

        String selVideosWithTags = "(SELECT media_id FROM motorola_mediaAttributes"
                + " WHERE media_type_uri=" + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Video.TYPE)
                + " AND (attribute_mimetype="
                + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE)
                + " OR attribute_mimetype="
                + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE)
                + "))";

        String selVideosWithoutTags = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_VIDEO) + " and _id NOT IN " + selVideosWithTags;

        // Check the requested media type and create the final query.
        switch (mediaType) {
            case GlobalConfig.MEDIA_TYPE_IMAGE:
                finalSel = finalSel + selImagesWithoutTags;
                break;
            case GlobalConfig.MEDIA_TYPE_VIDEO:
                finalSel = finalSel + selVideosWithoutTags;
                break;
            // Since SQL AND binds tighter than OR, the combined selection reads as (images and not
            // tagged) OR (videos and not tagged) without extra parentheses.
            case GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO:
                // Images and videos without tags.
                finalSel = finalSel + selImagesWithoutTags + " OR " + selVideosWithoutTags;
                break;
            // Any other media type leaves the selection empty.
            default:
                break;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG,"getMediaWithoutTags::finalSel=", finalSel);
        }
        // Uses the 16-column image projection even when videos are included, so column indices
        // match the other visual-media cursors.
        Cursor c = context.getContentResolver().query(uri,
                PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE,
                finalSel, null, sort_by);

        return c;
    }

    private Cursor getCamerRollFromMediaProvider(int mediaType, long startTimeMS, long endTimeMS) {
        // Camera bucket, optionally narrowed by the time and mime clauses. For example, a non-null
        // time clause T and mime clause M give "<bucket clause> and T and M", and a null clause is
        // simply skipped.
        String typeWhere = whereClauseBucket(CAMERA_IMAGE_BUCKET_ID, CAMERA_IMAGE_ALT_BUCKET_ID);
        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }

        Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getCamerRollFromMediaProvider()::typeWhere = ", typeWhere);
        }
        return mContentResolver.query(uri, PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, typeWhere, null,
                "datetaken ASC,_id ASC");
    }

    private Cursor getScreenshotRollFromMediaProvider(int mediaType, long startTimeMS, long endTimeMS) {
        // Same composition as the camera roll but over the two screenshot bucket ids.
        String typeWhere = whereClauseBucket(SCREENSHOT_IMAGE_BUCKET_ID, SCREENSHOT_IMAGE_ALT_BUCKET_ID);
        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }

        Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getScreenshotRollFromMediaProvider::typeWhere = ", typeWhere);
        }
        Cursor c =  mContentResolver.query(uri, PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, typeWhere, null,
                "datetaken ASC,_id ASC");
        Logger.i(TAG, "getScreenshotRollFromMediaProvider::getCount = ", c.getCount());
        return c;
    }

    private Cursor getMediaFromMediaProviderBucket(String bucket, int mediaType, long startTimeMS, long endTimeMS) {
        // Append the correct bucket id for DLNA download
        if (bucket != null && bucket.contains("dlna_download")) {
            bucket = getBucketId(DOWNLOAD_IMAGE_BUCKET_NAME);
        }
        String typeWhere = whereClauseBucket(bucket);
        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }

        Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getMediaFromMediaProviderBucket()::typeWhere = ", typeWhere);
        }
        return mContentResolver.query(uri, PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, typeWhere, null,
                "datetaken ASC,_id ASC");
    }

    protected Cursor getAllMediaFromMediaProvider(int mediaType, long startTimeMS, long endTimeMS) {
        // Timeline of all visual media. The time clause is appended only when both it and the mime
        // clause are non-null. The DRM exclusion from getAllDrmVideoIds is then appended as one
        // "_id != n" term per DRM video.
        String where = whereClauseMimeType(mediaType);

        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if ((time != null) && (where != null)) {
            where = where + " and " + time;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getAllMediaFromMediaProvider()::typeWhere = ", where);
            }
        }
        // Update the where clause to remove all DRM videos here
        if(getAllDrmVideoIds() != null){
            where = where + " and " + getAllDrmVideoIds();
        }

        // Queried against the visual-media table with the 16-column projection, ordered by date
        // taken and then id so that positions stay stable between equal dates.
        Cursor c = mContentResolver.query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, where, null,
                "datetaken ASC,_id ASC");

        if (( c != null) && (Logger.isLoggable(TAG, Log.DEBUG))) {
            Logger.i(TAG, "Count = ", c.getCount());
            Logger.i(TAG, "Column Count = ", c.getColumnCount());
        }
        return c;
    }

    protected Cursor getAllVideosFromMediaProvider(long startTimeMS, long endTimeMS) {
        // Queries the video table. The selection handed to the query is drm_type=0, followed by "
        // AND " and the time clause when there is one.
        Uri uri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        String where = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_VIDEO);

        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if ((time != null) && (where != null)) {
            where = where + " AND " + time;
        }

        if (where != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getAllVideosFromMediaProvider()::typeWhere = ", where);
            }
        }

        // Also records this ordering in the static mSortOrder returned by getSortOrder.
        setSortOrder("datetaken ASC,_id ASC");
        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_VIDEO_IN_VISUAL_MEDIA_TABLE, whereClauseNonDrmVideos(time), null,
                "datetaken ASC,_id ASC");
    }

    private Cursor getAllPicsFromMediaProvider(long startTimeMS, long endTimeMS) {
        // Excludes images with shooting mode 1
        Uri uri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
        // The shooting-mode test appended next is plain SQL inequality, so rows whose
        // shooting_mode is NULL fail it as well as rows equal to 1.
        String where = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_IMAGE);
        where = where + " and (shooting_mode != 1)";

        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if ((time != null) && (where != null)) {
            where = where + " AND " + time;
        }

        if (where != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getAllPicsFromMediaProvider()::typeWhere = ", where);
            }
        }
        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, where, null,
                "datetaken ASC,_id ASC");
    }

    private Cursor getMediaIdCursorFromTag(String tagText, int mediaType, long startTimeMS, long endTimeMS) {
        // The distinct parameter keeps one row per media item when it carries several matching
        // attributes. Time and mime clauses are appended when non-null.
        Uri uri = MediaStoreMotExtensions.VisualMediaWithAttributes.CONTENT_EXTERNAL_URI.buildUpon().appendQueryParameter("distinct", "true").build();
        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        String type = whereClauseMimeType(mediaType);

        // A media row matches when it has a keyword attribute or an area attribute whose first
        // data column equals the tag text. The four bound arguments fill the placeholders in that
        // order.
        String selection = "( attribute_mimetype=? AND attribute_data1=? OR attribute_mimetype=? AND attribute_data1=? )";

        if (time != null) {
            selection = selection + " AND " + time;
        }

        if (type != null) {
            selection = selection + " AND " + type;
        }

        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_VIDEO,
                selection, new String[] {
                        MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE, tagText,
                        MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE, tagText },
                        "datetaken ASC,_id ASC");
    }

    //**************************************************************************//
    //                                                                          //
    // Retrieve cursor from Media table pointed at by Uri on matching ID String //
    //                                                                          //
    //**************************************************************************//
    private Cursor getMediaIdCursorFromUri(Uri uri, String id_type, String id,
            int mediaType, long startTimeMS, long endTimeMS) {

        // Builds "<id_type> = '<escaped id>'" and then appends the time and mime clauses when
        // present. For example, id_type "bucket_id" with id 42 gives "bucket_id = '42'". A null id
        // becomes the escaped text 'null'.
        String typeWhere = id_type + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));

        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getMediaIdCursorFromUri()::typeWhere = ", typeWhere);
        }
        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_IMAGE, typeWhere, null,
                "datetaken ASC,_id ASC");
    }

    //**************************************************************************//
    //                                                                          //
    // Get Cursor for unknown location.                                         //
    //                                                                          //
    //**************************************************************************//
    private Cursor getMediaIdCursorFromUnknownLocations(String locationText, int mediaType, long startTimeMS, long endTimeMS) {
        // Selects media whose location column is NULL, within the time and mime limits and without
        // DRM videos.
        String typeWhere = "location IS NULL";
        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }
        // Update the where clause to remove all DRM videos here
        if(getAllDrmVideoIds() != null){
            // Each call to getAllDrmVideoIds runs the DRM video query, giving terms such as "_id
            // != 7 AND _id != 12".
            typeWhere = typeWhere + " and " + getAllDrmVideoIds();
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getMediaIdCursorFromUnknownLocations()::typeWhere = ", typeWhere);
        }
        return mContentResolver.query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, typeWhere, null,
                "datetaken ASC,_id ASC");
    }

    private Cursor getMediaIdCursorFromLocations(String locationText, int mediaType, long startTimeMS, long endTimeMS) {
        // Location text is bound as a parameter rather than joined into the SQL string. No DRM
        // exclusion is applied here, unlike the unknown-location query.
        String typeWhere = "location LIKE ?";
        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if (time != null) {
            typeWhere = typeWhere + " and " + time;
        }

        String type = whereClauseMimeType(mediaType);
        if (type != null) {
            typeWhere = typeWhere + " and " + type;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getMediaIdCursorFromLocations()::typeWhere = ", typeWhere);
        }

        return mContentResolver.query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE, typeWhere, new String[] { locationText },
                "datetaken ASC,_id ASC");
    }

    public Cursor getMediaIdCursorFromAlbums(String albumText, int mediaType, long startTimeMS, long endTimeMS) {

        // Matches album association attributes whose second data column equals the album text. The
        // result uses the media_id projection, so ID still reads the media row id.
        Uri uri = MediaStoreMotExtensions.VisualMediaWithAttributes.CONTENT_EXTERNAL_URI;
        String time = whereClauseTimeline(startTimeMS, endTimeMS);
        String type = whereClauseMimeType(mediaType);
        String selection = "attribute_mimetype=? AND attribute_data2=?";

        if (time != null) {
            selection = selection + " AND " + time;
        }

        if (type != null) {
            selection = selection + " AND " + type;
        }

        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_VIDEO,
                selection, new String[] {
                        MediaStoreMotExtensions.CommonMediaAttributes.AlbumAssociation.CONTENT_ITEM_TYPE, albumText },
                        "datetaken ASC,_id ASC");
    }

    //***********************************************************//
    //                                                           //
    //                  Most frequently used API's               //
    //                                                           //
    //***********************************************************//
    @Override
    public synchronized String getMediaIDFromCursor(int cursorPosition) {
        // Returns the id column as text. Only the upper bound is checked, so positions at or
        // beyond the count give null.
        String result = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                result = mainCursor.getString(ID);
            }
        }

        return result;
    }

    public synchronized long getLongMediaIDFromCursor(int cursorPosition) {
        // Parses the id text into a long. Positions outside 0 to count-1, or a missing cursor,
        // give -1.
        long result = -1;

        if (mainCursor != null) {
            if ((cursorPosition < mainCursor.getCount()) && (cursorPosition >= 0)) {
                mainCursor.moveToPosition(cursorPosition);

                result = Long.parseLong(mainCursor.getString(ID));
            }
        }

        return result;
    }

    @Override
    public synchronized String getDataPathFromCursor(int cursorPosition) {
        // Both bounds are checked here, unlike getDataPathForPosition, which checks only the upper
        // one.
        String path = null;
        if (mainCursor != null)  {
            if ((cursorPosition < mainCursor.getCount()) && (cursorPosition >= 0)) {
                mainCursor.moveToPosition(cursorPosition);

                path = mainCursor.getString(DATA);
            }
        }
        return path;
    }

    @Override
    public synchronized long getDateModifiedFromCursor(int cursorPosition) {
        // Any failure, including a null mainCursor, is swallowed and -1 is returned because the
        // finally block returns result.
        long result = -1;

        try {
            mainCursor.moveToPosition(cursorPosition);
            result = mainCursor.getLong(DATE_MODIFIED);
        } catch (Exception e) {
        } finally {
            return result;
        }
    }
    
    @Override    
    public synchronized long getDateAddedFromCursor(int cursorPosition) {
        // MediaStore stores date_added in seconds, so positive values are scaled to milliseconds.
        // For example, 1,300,000,000 becomes 1,300,000,000,000, while zero or negative values are
        // returned unscaled. Failures are logged and give -1.
        long result = -1;

        try {
            mainCursor.moveToPosition(cursorPosition);
            result = mainCursor.getLong(DATE_ADDED);
            if (result > 0) {
                result *= 1000;
            }
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "getDateAddedFromCursor()::error = ", e.getMessage(), e);
            }
        } finally {
            return result;
        }
    }

    @Override
    public synchronized long getDateTakenFromCursor(int cursorPosition) {
        // Returned as stored, unlike date added. Failures give -1 through the finally return.
        long result = -1;

        try {
            mainCursor.moveToPosition(cursorPosition);

            result = mainCursor.getLong(DATE_TAKEN);
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "getDateTakenFromCursor()::error = ", e.getMessage(), e);
            }
        } finally {
            return (result);
        }
    }

    @Override
    public synchronized double getLatitudeFromCursor(int cursorPosition) {
        // The move happens outside the try, while a missing value (parseDouble on null throws) or
        // non-numeric text gives -1. Callers cannot tell that result apart from a real latitude of
        // -1.
        double result;

        mainCursor.moveToPosition(cursorPosition);

        try {
            result = Double.parseDouble(mainCursor.getString(LATITUDE));
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Number parse exception::", e);
            }
            result = -1;
        }

        return (result);
    }

    @Override
    public synchronized double getLongitudeFromCursor(int cursorPosition) {
        // Same contract as the latitude getter: a missing or non-numeric value is reported as -1.
        double result;

        mainCursor.moveToPosition(cursorPosition);

        try {
            result = Double.parseDouble(mainCursor.getString(LONGITUDE));
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Number parse exception::", e);
            }
            result = -1;
        }

        return result;
    }

    @Override
    public synchronized int getMimeTypeIntFromCursor(int cursorPosition) {
        // Maps the mime string to the GlobalConfig video or image constant, checking video first.
        // A mime type that is neither, a null value or an out-of-range position gives
        // MIME_TYPE_NOT_KNOWN.
        int type = GlobalConfig.MIME_TYPE_NOT_KNOWN;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);
                String mimeType = mainCursor.getString(MIME_TYPE);

                if (BGUtils.isVideoMimeType(mimeType)) {
                    type = GlobalConfig.MIME_TYPE_VIDEO;
                } else if (BGUtils.isImageMimeType(mimeType)) {
                    type = GlobalConfig.MIME_TYPE_IMAGE;
                }
            }
        }

        return type;
    }
    
    @Override
    public synchronized int getShootingModeIntFromCursor(int cursorPosition) {
        // Video-projection cursors have no column 14, so this read can fail there. Any failure,
        // including a null value that Integer.parseInt rejects, leaves -1.
        int result = -1;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);
                try {
                    result = Integer.parseInt(mainCursor.getString(SHOOTING_MODE));
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    @Override
    public synchronized String getBurstModeGroupIdFromCursor(int cursorPosition) {
        // As with shooting mode, a missing column or unreadable value leaves null.
        String result = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);
                try {
                    result = mainCursor.getString(MULTIBURST_GROUP_ID);
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    @Override
    public synchronized String getMimeTypeFromCursor(int cursorPosition) {
        // Raw mime string, or null past the end. The tag and face-tag methods use it to choose the
        // image or video media type URI.
        String mimeType = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);
                mimeType = mainCursor.getString(MIME_TYPE);
            }
        }

        return mimeType;
    }

    public synchronized String getDataPathForPosition(int cursorPosition) {
        // Checks only the upper bound before moving. getLocalID uses it to build the share key.
        String path = null;
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                path = mainCursor.getString(DATA);
            }
        }

        return path;
    }

    //**************************************************//
    //                                                  //
    //              Class Generic API's                 //
    //                                                  //
    //**************************************************//
    @Override
    public synchronized String getDescription(int cursorPosition) {
        // Null past the end of the cursor or when no cursor exists.
        String desc = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                desc = mainCursor.getString(DESCRIPTION);
            }
        }

        return desc;
    }

    @Override
    public synchronized String getTitle(int cursorPosition) {
        String title = null;
        
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);
        
                title = mainCursor.getString(TITLE);
            }
        }

        return (title);
    }

    @Override
    public String getCaption(int cursorPosition) {
        // The caption is the description column read through getDescription.
        String caption = null;
        
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                caption = getDescription(cursorPosition);
            }
        }

        return caption;
    }

    @Override
    public Uri getUriFromCursor(int position) {

        // Builds a content URI under the platform image or video table with the media id appended.
        // For example, image id 42 becomes the images external content URI followed by /42.
        Uri uri = null;
        long media_id;
        int mimeType;

        if (mainCursor != null) {
            if (position >= 0 && position < mainCursor.getCount()) {
                media_id = getLongMediaIDFromCursor(position);
                mimeType = getMimeTypeIntFromCursor(position);

                uri = null;

                if (mimeType == GlobalConfig.MIME_TYPE_IMAGE) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (mimeType == GlobalConfig.MIME_TYPE_VIDEO) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                uri = ContentUris.withAppendedId(uri, media_id);
            }
        }

        return uri;
    }

    @Override
    public synchronized String getThumbImageFilename(int cursorPosition) {
        // Looks up the stored thumbnail file for the item's media id. Images query the image
        // thumbnails table, and every other mime class, including unknown, queries the video
        // thumbnails table.
        String imageFilePath = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                Cursor cr = null;

                int mimetype = getMimeTypeIntFromCursor(cursorPosition);

                if (mimetype == GlobalConfig.MIME_TYPE_IMAGE) {
                    cr = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Thumbnails.DATA,
                                    MediaStore.Images.Thumbnails.IMAGE_ID }, MediaStore.Images.Thumbnails.IMAGE_ID
                                    + "=?",
                                    new String[] { String.valueOf(getMediaIDFromCursor(cursorPosition)) }, null);
                } else {
                    cr = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Video.Thumbnails.DATA,
                                    MediaStore.Video.Thumbnails.VIDEO_ID }, MediaStore.Video.Thumbnails.VIDEO_ID
                                    + "=?",
                                    new String[] { String.valueOf(getMediaIDFromCursor(cursorPosition)) }, null);
                }

                if (cr != null) {
                    if (cr.moveToFirst()) {
                        // Column 0 is the thumbnail DATA path. Both branches close the lookup
                        // cursor, and no row leaves the path null.
                        imageFilePath = cr.getString(0);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "getThumbImageFilename():: FilePath= ", imageFilePath);
                        }
                        cr.close();
                    } else {
                        cr.close();
                    }
                }
            }
        }

        return imageFilePath;
    }

    @Override
    public Bitmap getImageThumbBitmap(int cursorPosition, int kind, int width, int height) {
        // Requests a low-resolution thumbnail from the bitmap cache for one cursor position. When
        // the cache gives nothing, a placeholder drawable is returned instead, so callers get null
        // only when the position is out of range or no cursor exists.
        Bitmap bm = null;
        BitmapFactory.Options mOptions = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                String mimeType = getMimeTypeFromCursor(cursorPosition);
                
                mOptions = new BitmapFactory.Options();
                mOptions.outHeight = width;
                mOptions.outWidth = height;

                final BitmapRequest request;
                // The request carries the position, content URI, file path, mini-thumb magic and
                // orientation, names this helper as requester and asks for a MediaStore-database
                // source at low resolution.
                if (BGUtils.isVideoMimeType(mimeType)) {
                    request = SimpleBitmapRequest.obtainWithData(cursorPosition , getUriFromCursor(cursorPosition), getDataPathFromCursor(cursorPosition), getMagic(cursorPosition), getOrientation(cursorPosition) , null, null, null, null , this, BitmapRequest.Resolution.LOW_RES,
                            BitmapRequest.Type.MEDIASTORE_DB, false, false, 0);
                } else {
                    request = SimpleBitmapRequest.obtainWithData(cursorPosition , getUriFromCursor(cursorPosition), getDataPathFromCursor(cursorPosition), getMagic(cursorPosition), getOrientation(cursorPosition) , null, null, null, null , this, BitmapRequest.Resolution.LOW_RES,
                            BitmapRequest.Type.MEDIASTORE_DB, false, false, 0);
                }

                bm = mBitmapCache.getBitmap(request);
                
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getImageThumbBitmap() ", cursorPosition, " id=", getLongMediaIDFromCursor(cursorPosition));
                }

                // The placeholder is loaded from the empty-photo resource through the cache.
                if (bm == null) {
                    bm = mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(),
                        R.drawable.empty_photo_small);
                }
            }
        }

        return bm;
    }

    //********************************************************//
    //                                                        //
    //              Data connection API's                     //
    //                                                        //
    //********************************************************//
    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int HTTPErrorCode) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "downloadFailed");
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "Entered refresh Screen");
    }

    @Override
    public ContentResolver getContentResolver() {
        // Returns null when no context is held, instead of failing.
        return (mContext != null) ? mContext.getContentResolver() : null;
    }

    @Override
    public ImageDisplayInfo getImageDescriptionTitle(int cursorPosition) {
        // Bundles description, title and caption for one position, or returns null outside 0 to
        // count-1.
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount() && cursorPosition >= 0) {

                String description = getDescription(cursorPosition);
                String title = getTitle(cursorPosition);
                String caption = getCaption(cursorPosition);
                return new ImageDisplayInfo(description, title, caption);
            }
        }
        return null;
    }

    public ArrayList<FaceTagInfo> getFaceTagsInfoFromCursor(int cursorPosition, boolean isOnlineFaceTagPresent) {
        // Reads the area tags stored for one media item and turns each into a FaceTagInfo. When
        // isOnlineFaceTagPresent is set, each tag name is also recorded in faceTagNameList for the
        // keyword de-duplication in getTagsListFromCursor. The result is an empty list when there
        // are no tags and null when the position is out of range.
        ArrayList<FaceTagInfo> FaceTagInfoList = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                FaceTagInfoList = new ArrayList<FaceTagInfo>();
                Cursor c;
                String mediaId = getMediaIDFromCursor(cursorPosition);
                String mediaType, mimeType;
                mimeType = getMimeTypeFromCursor(cursorPosition);
                if(BGUtils.isImageMimeType(mimeType)) {
                    mediaType = MediaStoreMotExtensions.Image.TYPE;
                } else {
                    mediaType = MediaStoreMotExtensions.Video.TYPE;
                }
                // Columns 2 to 5 hold the area's x, y, width and height as text, and column 8
                // holds a contact id. The loop below reads them by these positions.
                String []projection = new String[] {
                        "_id", // 0
                        "attribute_data1", // 1 name
                        "attribute_data2", // 2 x
                        "attribute_data3", // 3 y
                        "attribute_data4", // 4 width
                        "attribute_data5", // 5 height
                        "attribute_mimetype", // 6
                        "attribute_data6", // 7
                        "attribute_data7", // 8 contact id
                };
                String whereClause = "attribute_mimetype=? AND media_type_uri=? AND media_id=?";
                if (mContentResolver != null) {
                    c = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, projection, whereClause, new String[] {
                            MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE, mediaType, mediaId }, null);
                } else {
                    c = null;
                }

                if (c != null) {
                    try {

                        if (c.getCount() > 0) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "getColumnCount=", c.getColumnCount(), " getCount=", + c.getCount());
                            }
                        }
                        if (c.moveToFirst()) {
                            do {
                                // Parsing stops at the first bad value, so earlier fields keep
                                // their parsed numbers and the rest stay 0. The contact id stays
                                // -1 unless column 8 has text.
                                int x = 0, y = 0, width = 0, height = 0;
                                long contactId = -1;
                                try {
                                    x = Integer.parseInt(c.getString(2));
                                    y = Integer.parseInt(c.getString(3));
                                    width = Integer.parseInt(c.getString(4));
                                    height = Integer.parseInt(c.getString(5));
                                    if (!TextUtils.isEmpty(c.getString(8))) {
                                        contactId = c.getLong(8);
                                    }
                                } catch (Exception e) {
                                }
                                if(isOnlineFaceTagPresent) {
                                    if (faceTagNameList == null) {
                                        faceTagNameList = new ArrayList<String>();
                                    }
                                    faceTagNameList.add(c.getString(1));
                                }
                                // The tag name from column 1 fills both the id and the data of the
                                // FaceTagInfo, and column 6 supplies its type.
                                FaceTagInfoList.add(new FaceTagInfo(c.getString(1), c.getString(1), c.getString(6), contactId, x, y, width, height));
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        return FaceTagInfoList;
    }

    public ArrayList<TagInfo> getKeyAndPeopleTagsInfoFromCursor(int cursorPosition) {
        // Lists both area and keyword tags of one media item, sorted by tag text. Every entry is
        // labelled with the keyword item type, whichever kind the row came from.
        ArrayList<TagInfo> TagInfoList = null;
        Cursor c;
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                TagInfoList = new ArrayList<TagInfo>();
                String mediaId = getMediaIDFromCursor(cursorPosition);
                String mediaType, mimeType;
                mimeType = getMimeTypeFromCursor(cursorPosition);
                if(BGUtils.isImageMimeType(mimeType)) {
                    mediaType = MediaStoreMotExtensions.Image.TYPE;
                } else {
                    mediaType = MediaStoreMotExtensions.Video.TYPE;
                }

                // Prefixing the first column with DISTINCT makes the query select distinct pairs
                // of attribute id and text.
                String[] projection = { "DISTINCT _id", "attribute_data1" };

                // The two tag mime constants are written into the IN list directly, while the
                // media type URI and media id are bound as parameters.
                String selection = "media_type_uri=?"
                        + " AND "
                        + "attribute_mimetype IN ('"
                        + MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE
                        + "' , '" + MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE
                        + "')" + " AND " + "media_id=?";

                c = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, projection, selection,
                        new String[] { mediaType, mediaId }, "attribute_data1 ASC");

                if (c != null) {
                    try {
                        if (c.getCount() > 0) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "getColumnCount=", c.getColumnCount(), " getCount=", + c.getCount());
                            }
                        }
                        if (c.moveToFirst()) {
                            do {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG, "getTagsInfoFromCursor()::Tag_data= ", c.getString(1));
                                }

                                TagInfoList.add(new TagInfo(c.getString(1), c.getString(1), MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE));
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        return TagInfoList;
    }

    public ArrayList<TagInfo> getTagsInfoFromCursor(int cursorPosition) {
        // Keyword tags only, sorted by tag text. Returns an empty list when there are none and
        // null when the position is out of range or no cursor exists.
        ArrayList<TagInfo> TagInfoList = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                TagInfoList = new ArrayList<TagInfo>();
                Cursor c = null;

                String mediaId = getMediaIDFromCursor(cursorPosition);
                String mediaType, mimeType;
                mimeType = getMimeTypeFromCursor(cursorPosition);
                if(BGUtils.isImageMimeType(mimeType)) {
                    mediaType = MediaStoreMotExtensions.Image.TYPE;
                } else {
                    mediaType = MediaStoreMotExtensions.Video.TYPE;
                }
                String[] projection = { "DISTINCT _id", "attribute_data1" };
                String whereClause = "attribute_mimetype=? AND media_type_uri=? AND media_id=?";

                if (mContentResolver != null) {
                    c = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, projection, whereClause, new String[] {
                            MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE,
                            mediaType, mediaId }, "attribute_data1 ASC");
                }

                if (c != null) {
                    try {
                        if (c.getCount() > 0) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "getColumnCount=", c.getColumnCount(), " getCount=", + c.getCount());
                            }
                        }
                        if (c.moveToFirst()) {
                            do {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG, "getTagsInfoFromCursor()::Tag_data= ", c.getString(1));
                                }

                                TagInfoList.add(new TagInfo(c.getString(1), c.getString(1), MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE));
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }

        return TagInfoList;
    }

    public synchronized ArrayList<LocationTagInfo> getLocationTagsInfoFromCursor(int cursorPosition) {
        // Returns a one-element list built from the row's location text and coordinates, or null
        // when the location is empty.
        ArrayList<LocationTagInfo> locationTagList = null;

        String mLocation;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                // get location information
                mLocation = mainCursor.getString(LOCATION);
                if (!TextUtils.isEmpty(mLocation)) {
                    locationTagList = new ArrayList<LocationTagInfo>(1);

                    locationTagList.add(new LocationTagInfo(mLocation, mLocation, MediaStoreMotExtensions.CommonMediaAttributes.LocationInformation.CONTENT_ITEM_TYPE, mainCursor.getDouble(LATITUDE), mainCursor.getDouble(LONGITUDE)));
                }
            }
        }

        return (locationTagList);
    }

    @Override
    public synchronized TagsList getAggregatedTagsListFromCursor(int cursorPosition) {
        // Delegates to getTagsListFromCursor after the same bounds check.
        TagsList tagList = null;
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                tagList = getTagsListFromCursor(cursorPosition); 
            }
        }
        return tagList;
    }

    @Override
    public synchronized TagsList getTagsListFromCursor(int cursorPosition) {
        // Merges local tags with aggregated online tags for one item into a TagsList. Online tags
        // are looked up by the share key from getLocalID, and a non-empty result turns on
        // face-name recording. The local face, keyword and location lists are then built, and each
        // online row is added unless it duplicates a local entry. Returns null when the position
        // is out of range or no context is held.
        TagsList tagList = null;

        if ((mainCursor != null) && (cursorPosition < mainCursor.getCount())) {
            if(mContext != null) {
                boolean isOnlineFaceTagPresent = false;
                String localMediaId = getLocalID(cursorPosition);
                ArrayList<LocationTagInfo> locationTagsList = null;
                Cursor c = null;

                if (!TextUtils.isEmpty(localMediaId)) {
                    if ((mContext != null) && (mContext.getContentResolver() != null)) {
                        c= ProviderUtils.getMediaTagsCachedAggregated(mContext.getContentResolver(), localMediaId, false, PROJECTION_FACE_TAGS);

                        if (c != null) {
                            // An empty online result is closed and dropped here, so face-name
                            // recording stays off and the merge loop is skipped.
                            if (c.getCount() <= 0) {
                                c.close();
                                c = null;
                            } else{
                                isOnlineFaceTagPresent = true;
                            }
                        }
                    } else {
                        // With a share key but no resolver, the method returns null before any
                        // local tags are read.
                        return tagList;
                    }
                }

                // This call must precede the merge loop, because it fills faceTagNameList, which
                // the keyword branch reads.
                ArrayList<FaceTagInfo> FaceTagInfoList = getFaceTagsInfoFromCursor(cursorPosition, isOnlineFaceTagPresent);
                ArrayList<TagInfo> TagInfoList = getTagsInfoFromCursor(cursorPosition);
                locationTagsList = getLocationTagsInfoFromCursor(cursorPosition);

                if ((c != null) && (c.moveToFirst())) {
                    do {
                        String type = c.getString(TAG_TYPE);
                        String name = c.getString(TAG_NAME);
                        boolean isDuplicateTag = false;
                        // Get Face Tags
                        if ("PEOPLE".equalsIgnoreCase(type)) {
                            // An online face tag is skipped when any local face tag's data equals
                            // its name, ignoring case.
                            for (FaceTagInfo info : FaceTagInfoList) {
                                if (info.tagData.equalsIgnoreCase(name)) {
                                    isDuplicateTag = true;
                                    break;
                                }
                            }
                            if (!isDuplicateTag) {
                                int x1 = 0;
                                int y1 = 0;
                                int x2 = 0;
                                int y2 = 0;

                                // A bad coordinate stops parsing, leaving it and the remaining
                                // ones at 0.
                                try {
                                    x1 = Integer.parseInt(c.getString(TAG_LOCATION_X1));
                                    y1 = Integer.parseInt(c.getString(TAG_LOCATION_Y1));
                                    x2 = Integer.parseInt(c.getString(TAG_LOCATION_X2));
                                    y2 = Integer.parseInt(c.getString(TAG_LOCATION_Y2));

                                } catch (Exception e) {
                                }

                                // The provider tag id becomes the FaceTagInfo id, with -1 as
                                // contact id. The four ints are passed in the order x1, y1, x2,
                                // y2.
                                FaceTagInfo faceTagInfo = new FaceTagInfo(c.getString(TAG_PROVIDER_TAG_ID), name, type, -1, x1, y1, x2, y2);
                                FaceTagInfoList.add(faceTagInfo);
                            }
                        }
                        // Get Key Word Tags
                        else if ("KEYWORD".equalsIgnoreCase(type)) {
                            // Key word not added as area tag
                            int x1 = 0;
                            int y1 = 0;
                            // A keyword row with stored coordinates has them parsed here, and a
                            // positive x1 or y1 counts as a duplicate in the check below.
                            if (c.getString(TAG_LOCATION_X1) != null && c.getString(TAG_LOCATION_Y1) != null) {
                                x1 = Integer.parseInt(c.getString(TAG_LOCATION_X1));
                                y1 = Integer.parseInt(c.getString(TAG_LOCATION_Y1));
                            }
                            // Going through type keyword
                            for (TagInfo info : TagInfoList) {
                                // While checking existing keyword entries, the loop marks the row
                                // a duplicate when an entry's text equals the name ignoring case,
                                // when the name was recorded as a local face tag name, or when the
                                // row has a positive position.
                                if (info.tagData.equalsIgnoreCase(name) ||
                                        (faceTagNameList != null && faceTagNameList.contains(name)) ||
                                         (x1 > 0 || y1 > 0)) {
                                    isDuplicateTag = true;
                                    break;
                                }
                            }
                            if (!isDuplicateTag) {
                                TagInfo tagInfo = new TagInfo(c.getString(TAG_PROVIDER_TAG_ID), name, type);
                                TagInfoList.add(tagInfo);
                            }
                        }
                        // Get Location Tags
                        else if ("LOCATION".equalsIgnoreCase(type)) {
                            // Each coordinate stays NaN when missing or unparseable. The row is
                            // added only when both coordinates parsed, so a tag with text but no
                            // coordinates is dropped.
                            Double latitude = Double.NaN;
                            String latString = c.getString(TAG_LATITUDE);

                            if (!TextUtils.isEmpty(latString)) {
                                try {
                                    latitude = Double.parseDouble(latString);
                                } catch (NumberFormatException e) {
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.i(TAG, "getTagsListFromCursor()::wrong latitude");
                                    }
                                }
                            }

                            Double longitude = Double.NaN;
                            String lngString = c.getString(TAG_LONGITUDE);
                            if (!TextUtils.isEmpty(lngString)) {
                                try {
                                    longitude = Double.parseDouble(lngString);
                                } catch (NumberFormatException e) {
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.i(TAG,"getTagsListFromCursor()::wrong longitude");
                                    }
                                }
                            }

                            if (!latitude.isNaN() && !longitude.isNaN()) {
                                LocationTagInfo locationTagInfo = new LocationTagInfo(c.getString(TAG_PROVIDER_TAG_ID), c
                                        .getString(TAG_NAME), type, latitude, longitude);
                                // The local location list is null when the media row has no
                                // location text, so it is created on the first online location
                                // tag.
                                if (locationTagsList == null) {
                                    locationTagsList = new ArrayList<LocationTagInfo>();
                                }
                                locationTagsList.add(locationTagInfo);
                            }
                        }
                    } while (c.moveToNext());
                }

                if (c != null) {
                    c.close();
                }

                // The name list is cleared and nulled so the next call starts with face-name
                // recording off.
                if(faceTagNameList != null) {
                    faceTagNameList.clear();
                    faceTagNameList = null;
                }

                tagList = new TagsList(TagInfoList, FaceTagInfoList, locationTagsList);
            }
        }
        return tagList;
    }

    public ImageOnlineConnectionInfo getOnlineConnectionInfoFromCursor(int cursorPosition) {
        // Looks up local-album share records by the item's file path. When at least one exists, it
        // reports the item as uploaded, adds the summed comment count and lists one provider name
        // per record. Returns null when no record matches.
        ImageOnlineConnectionInfo imageOnlineConnectionInfo = null;
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                String[] PROJECTION_ONLINE_CONNECTION = new String[] { "provider_media_id",
                        "provider", "provider_user_id"
                };
                Cursor c = ProviderUtils.getLocalAlbumMediaCached(mContext.getContentResolver(), "UNKNOWN", getDataPathFromCursor(cursorPosition), PROJECTION_ONLINE_CONNECTION);
                if (c != null) {
                    if (c.moveToFirst()) {
                        if (c.getCount() > 0) {
                            imageOnlineConnectionInfo = new ImageOnlineConnectionInfo();
                            imageOnlineConnectionInfo.mUploadedOnline = true;
                            // Adds to whatever comment count ImageOnlineConnectionInfo starts
                            // with, using the position-based overload.
                            imageOnlineConnectionInfo.mCommentcount += getCommentCountForOnlineMedia(cursorPosition);
                            String[] providerList = new String[c.getCount()];
                            int count = 0;
                            do {
                                // Column 1 of the projection is the provider name. The array is
                                // sized from the row count, so each row fills exactly one slot.
                                providerList[count++] = c.getString(1);
                            } while (c.moveToNext());
                            imageOnlineConnectionInfo.mProviderNameList = providerList;
                        }
                    }
                    c.close();
                    // Runs whenever the lookup cursor was non-null, even with no rows, and may
                    // start live comment fetches.
                    getMediaCommentsLiveForSharedMedia(cursorPosition);
                }
            }
        }
        return imageOnlineConnectionInfo;
    }

    public int getCommentCountForOnlineMedia(String OnlineMediaId) {
        // Returns 0 for every id.
        return 0;
    }

    public synchronized int getCommentCountForOnlineMedia(int cursorPosition) {
        // Sums the cached comment rows over every provider the item was uploaded to. For example,
        // two providers holding 3 and 2 comments give 5. Non-content URIs and items with no upload
        // records give 0.
        int cmtcount = 0;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                Uri uriForMedia = getUriFromCursor(cursorPosition);

                // Upload records are looked up by the content URI built in getUriFromCursor.
                if (uriForMedia.toString().startsWith("content://")) {
                    ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> sharedProviderDetailsList = OnlineLocalConnectionHelper.isLocalMediaUploaded(mContext, uriForMedia);
                    if (sharedProviderDetailsList != null && sharedProviderDetailsList.size() > 0) {
                        for (OnlineLocalConnectionHelper.OnlineProviderDetails sharedProviderDetails: sharedProviderDetailsList) {
                            Cursor cmtcursorForShareMedia = ProviderUtils.getMediaCommentsCached(
                                    mContext.getContentResolver(), 
                                    sharedProviderDetails.provider, sharedProviderDetails.providerUserId, sharedProviderDetails.providerMediaId, "UNKNOWN", null, 
                                    COMMENTS_PROJECTION);

                            if (cmtcursorForShareMedia != null && cmtcursorForShareMedia.moveToFirst() && cmtcursorForShareMedia.getCount() > 0) {
                                cmtcount += cmtcursorForShareMedia.getCount();
                            }

                            if (cmtcursorForShareMedia != null) {
                                cmtcursorForShareMedia.close();
                            }
                        }
                    }
                }
            }
        }

        return cmtcount;
    }

    private void getMediaCommentsLiveForSharedMedia(int cursorPosition) {
        // For each provider the item was uploaded to, asks ProviderUtils for a live comment fetch
        // when the cached comments are stale or have no update time.
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                Uri uriForMedia = getUriFromCursor(cursorPosition);

                if (uriForMedia.toString().startsWith("content://")) {
                    ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> sharedProviderDetailsList = OnlineLocalConnectionHelper.isLocalMediaUploaded(mContext, uriForMedia);
                    if (sharedProviderDetailsList != null && sharedProviderDetailsList.size() > 0) {
                        for (OnlineLocalConnectionHelper.OnlineProviderDetails sharedProviderDetails : sharedProviderDetailsList) {
                            long commentUpdateTime = BGUtils.getCommentsUpdateTime(mContext.getContentResolver(), 
                                    sharedProviderDetails.provider, sharedProviderDetails.providerUserId, sharedProviderDetails.providerAlbumId, sharedProviderDetails.providerMediaId);

                            // Refresh comments that were fetched more than two hours ago
                            if (commentUpdateTime > 0) {
                                // For example, an update time three hours old gives a difference
                                // of 10,800,000 ms, which is above the 7,200,000 ms limit from
                                // 2*60*60*1000, so a fetch runs. A non-positive update time also
                                // triggers one in the else branch.
                                if (System.currentTimeMillis() - commentUpdateTime > 2 * 60 * 60 * 1000) {
                                    ProviderUtils.getMediaCommentsLive(mContext, sharedProviderDetails.provider, sharedProviderDetails.providerUserId, sharedProviderDetails.providerMediaId, sharedProviderDetails.providerAlbumId);
                                }
                            } else {
                                ProviderUtils.getMediaCommentsLive(mContext, sharedProviderDetails.provider, sharedProviderDetails.providerUserId, sharedProviderDetails.providerMediaId, sharedProviderDetails.providerAlbumId);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized int getOrientation(int cursorPosition) {
        // Orientation column read as an int, 0 when out of range. getRotation and the thumbnail
        // request both use it.
        int orientation = 0;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                orientation = mainCursor.getInt(ORIENTATION);
            }
        }

        return orientation;
    }
    
    @Override
    public synchronized long getMagic(int cursorPosition) {
        // Mini-thumb magic value passed into thumbnail requests, -1 when out of range.
        long magic = -1;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                magic = mainCursor.getLong(MAGIC);
            }
        }

        return magic;
    }

    @Override
    public synchronized String getLocation(int cursorPosition) {
        String location = null;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                location = mainCursor.getString(LOCATION);
            }
        }

        return location;
    }
    
    @Override
    public synchronized long getSize(int cursorPosition) {
        // Size in bytes as stored, 0 when out of range or no cursor exists.
        long size = 0;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                mainCursor.moveToPosition(cursorPosition);

                size = mainCursor.getLong(SIZE);
            }
        }

        return size;
    }

    @Override
    public Dimensions getDimensions(int cursorPosition) {
        // Video dimensions come from the resolution text and all other items from the image
        // table's width and height columns. Null only for an out-of-range position.
        Dimensions dimensions = null;
        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                int mimeType = getMimeTypeIntFromCursor(cursorPosition);
                if (mimeType == GlobalConfig.MIME_TYPE_VIDEO) {
                    dimensions = getDimensionsFromVideo(cursorPosition);
                } else {
                    dimensions = getDimensionsFromImage(cursorPosition);
                }
            }
        }

        return dimensions;
    }

    /**
     * Queries the image row by media id. Anything but exactly one row leaves 0 by 0.
     */
    private synchronized Dimensions getDimensionsFromImage(int cursorPosition) {
        int width = 0;
        int height =0;
        final String[] dims_projection = {"width", "height"};

        Uri uri = ContentUris.withAppendedId(MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, 
                Long.parseLong(getMediaIDFromCursor(cursorPosition)));
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getDimensionsFromImage()::uri = ", uri);
        }
        Cursor cursor = mContentResolver.query(uri, dims_projection, null, null, null);
        try {
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                width = cursor.getInt(0);
                height = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new Dimensions(width, height);
    }

    /**
     * Reads the video's resolution text and splits it on "x". For example, "1280x720" gives width
     * 1280 and height 720. Text without exactly one separator, or with non-numeric parts, leaves 0
     * by 0 and logs the malformed string.
     */
    private Dimensions getDimensionsFromVideo(int cursorPosition) {

        String resolution = null;
        int width = 0;
        int height = 0;

        final String[] dims_projection = {"resolution"};

        Uri uri = ContentUris.withAppendedId(MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, 
                Long.parseLong(getMediaIDFromCursor(cursorPosition)));

        Cursor cursor = mContentResolver.query(uri, dims_projection, null, null, null);
        try {
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                resolution = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (resolution != null && resolution.length() > 0) {
            String[] dims = resolution.split("x");
            if (dims != null && dims.length == 2) {
                try {
                    width = Integer.parseInt(dims[0]);
                    height = Integer.parseInt(dims[1]);
                } catch (NumberFormatException e) {
                    // Data base error - will result in Malformed resolution
                    // string 
                }
            }
            if ((width == 0 || height == 0) && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Malformed resolution string: ", resolution);
            }
        }
        return new Dimensions(width, height);
    }

    @Override
    public long getDuration(int cursorPosition) {
        // Only videos are looked up. Images, unknown types and out-of-range positions give 0, and
        // a lookup that does not return exactly one row also gives 0.
        long duration = 0;

        if (mainCursor != null) {
            if (cursorPosition < mainCursor.getCount()) {
                int mimeType = getMimeTypeIntFromCursor(cursorPosition);
                if (mimeType == GlobalConfig.MIME_TYPE_VIDEO) {
                    final String[] dur_projection = {"duration"};

                    Uri uri = ContentUris.withAppendedId(MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, 
                            Long.parseLong(getMediaIDFromCursor(cursorPosition)));

                    Cursor cursor = mContentResolver.query(uri, dur_projection, null, null, null);

                    if (cursor != null) {
                        if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                            duration = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                }
            }
        }

        return duration;
    }

    // Binary search over the shared media cursor, which is sorted by local media id.
    public synchronized String[] getSharedAttribute(String localMediaId, int column) {

        // Returns the split value of one share-record column for a local media id, or null when no
        // row has that id. An empty cursor or an empty id returns null before searching.
        if (mSharedMediaCursor == null || mSharedMediaCursor.getCount() == 0 || TextUtils.isEmpty(localMediaId)) {
            return null;
        }

        // The first probe reuses the cursor's current row, so a repeated lookup of the id found
        // last time hits on the first compare. A position outside the rows, such as -1 right after
        // the query, falls back to the middle.
        int mid = mSharedMediaCursor.getPosition();
        int start = 0;
        int end = mSharedMediaCursor.getCount() - 1;

        if (end >= start) {

            if (mid < start || mid > end) {
                mid = (start + end) >> 1;
            }

            while (end >= start) {

                mSharedMediaCursor.moveToPosition(mid);

                String midVal = mSharedMediaCursor.getString(LOCAL_MEDIA_ID);

                // This search relies on the SQL ascending order of local_media_id agreeing with
                // String.compareTo. For example, keys "a", "c", "f" with a lookup for "f" probe
                // "c" first, move start to 2 and then hit at 2.
                int compare = localMediaId.compareTo(midVal);

                if (compare == 0) {
                    // The group_concat text is split on commas. For example, providers "p1,p2"
                    // become a two-element array.
                    return mSharedMediaCursor.getString(column).split(",");
                } else if (compare < 0) {
                    end = mid - 1;
                } else {
                    start = mid + 1;
                }

                mid = (start+ end) >> 1;
            }
        }

        return null;
    }

    public String[] getSharedProviders(String localMediaId) {
        // These three id-based lookups return null at once when there are no share records.
        return mNotShared ? null : getSharedAttribute(localMediaId, PROVIDERS);
    }

    public String[] getSharedProviderIds(String localMediaId) {
        return mNotShared ? null : getSharedAttribute(localMediaId, PROVIDER_MEDIA_IDS);
    }

    public String[] getSharedOnlineMediaIds(String localMediaId) {
        return mNotShared ? null : getSharedAttribute(localMediaId, ONLINE_IDS);
    }

    /**
     * Builds the share key that the shared-media cursor is sorted by, from the item's file path
     * and mime type. Returns null when the mime type is null or the position is out of range.
     */
    public String getLocalID(int position) {
        String localMediaId = null;
        if (mainCursor != null) {
            if (position < mainCursor.getCount()) {
                String mimeType = getMimeTypeFromCursor(position);
                if (mimeType != null) {
                    localMediaId = CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(getDataPathForPosition(position), mimeType);
                }
            }
        }
        return localMediaId;
    }

    public String[] getSharedProviders(int position) {

        String[] providers = null;

        // The position-based lookups derive the share key with getLocalID before searching. They
        // return null when no cursor exists, when there are no share records or when the position
        // is out of range.
        if (mainCursor != null && !mNotShared) {
            if (position < mainCursor.getCount()) {
                providers = getSharedAttribute(getLocalID(position), PROVIDERS);
            }
        }
        return providers;
    }

    public String[] getSharedProviderIds(int position) {

        String[] providerIds = null;

        if (mainCursor != null && !mNotShared) {
            if (position < mainCursor.getCount()) {
                providerIds = getSharedAttribute(getLocalID(position), PROVIDER_MEDIA_IDS);
            }
        }
        return providerIds;
    }

    public String[] getSharedOnlineMediaIds(int position) {

        String[] sharedOnlineIds = null;

        if (mainCursor != null && !mNotShared) {
            if (position < mainCursor.getCount()) {
                sharedOnlineIds = getSharedAttribute(getLocalID(position), ONLINE_IDS);
            }
        }
        return sharedOnlineIds;
    }

    @Override
    public void deleteTag(int position, String name, String type, String data) {
        // Removes the tag from the local attribute store by media id and mime type, then from the
        // aggregated online store when the item has a share key.
        TagDBHelper.deleteTagFromMedia(mContext, getMediaIDFromCursor(position), getMimeTypeFromCursor(position), data, type);

        String localMediaId = getLocalID(position);
        if (!TextUtils.isEmpty(localMediaId)) {
            ProviderUtils.deleteAggregatedTag(mContext, data, localMediaId, null);
        }
    }

    @Override
    public String getLocalMediaId(int position) {
        // Returns the media row id from the cursor. The share key from getLocalID is built from
        // the file path instead.
        String localMediaId = null;
        if (mainCursor != null) {
            if (position < mainCursor.getCount()) {
                localMediaId = getMediaIDFromCursor(position);
            }
        }
        return localMediaId;
    }

    @Override
    public int getRotation(int position) {
        // Rotation is the orientation column, 0 when out of range or no cursor exists.
        int rotation = 0;

        if (mainCursor != null) {
            if (position < mainCursor.getCount()) {
                rotation = getOrientation(position);
            }
        }

        return rotation;
    }

    @Override
    public void closeCursor() {
        // The base class closes the main cursor, and the share cursor is then closed and nulled so
        // later lookups return null until the next build.
        super.closeCursor();
        if (mSharedMediaCursor != null) {
            mSharedMediaCursor.close();
            mSharedMediaCursor = null;
        }   
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    private void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    @Override
    public boolean requery() {
        // Requeries the share cursor and recomputes mNotShared before the main cursor is
        // requeried, so share lookups match the refreshed data.
        if (mSharedMediaCursor != null) {
            mSharedMediaCursor.requery();
            mNotShared = mSharedMediaCursor.getCount() == 0;
        }
        return super.requery();
    }

    @Override
    public Cursor createCursor(Cursor cursor) {
        // Reopens the share cursor before the base class takes over the supplied cursor.
        createSharedMediaCuror();
        return super.createCursor(cursor);
    }

    @Override
    public long getRemoteKey(int pos) {
        // Returns Long.MIN_VALUE for every position.
        return Long.MIN_VALUE;
    }

    //***********************************************************//
    //                                                           //
    //              Withhold data of DRM videos                  //
    //                                                           //
    //***********************************************************//

    // generate a video cursor of DRM videos
    protected Cursor getAllDrmVideosFromMediaProvider(long startTimeMS, long endTimeMS) {
        // only include videos whose drm_type > 0
        Uri uri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        // The selection is drm_type>0 alone. Each call also writes the static sort order.
        setSortOrder("datetaken ASC,_id ASC");
        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_VIDEO_IN_VISUAL_MEDIA_TABLE, whereClauseDrmVideos(), null,
                "datetaken ASC,_id ASC");
    }

    private String whereClauseDrmVideos(){
        return "drm_type>0";
    }

    // create condition clause for non drm videos
    private String whereClauseNonDrmVideos(String extraClause){
        // For example, a null extra clause gives "drm_type=0", while an extra clause X gives
        // "drm_type=0 AND X".
        String typeWhere = "drm_type=0";

        if ((extraClause != null) && (typeWhere != null)) {
            typeWhere = typeWhere + " AND " + extraClause;
        }
        return typeWhere;
    }

    // all videos, DRM and non DRM
    protected Cursor getAllVideosDrmNonDrmFromMediaProvider(long startTimeMS, long endTimeMS) {
        // Video table query combining the mime and time clauses with no DRM condition, so DRM and
        // non-DRM videos are both returned.
        Uri uri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        String where = whereClauseMimeType(GlobalConfig.MEDIA_TYPE_VIDEO);

        String time = whereClauseTimeline(startTimeMS, endTimeMS);

        if ((time != null) && (where != null)) {
            where = where + " AND " + time;
        }

        if (where != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getAllVideosFromMediaProvider()::typeWhere = ", where);
            }
        }

        setSortOrder("datetaken ASC,_id ASC");
        return mContentResolver.query(uri,
                PROJECTION_ASSOCIATION_VIDEO_IN_VISUAL_MEDIA_TABLE, where, null,
                "datetaken ASC,_id ASC");
    }

    // prepare a string format of removing all drm videos from all videos, to be passed in where clause of query for images and videos
    private String getAllDrmVideoIds(){
        // Builds one "_id != n" term per DRM video, joined by " AND ". For example, DRM ids 7 and
        // 12 give "_id != 7 AND _id != 12". With no DRM videos or a null cursor it returns null,
        // and callers then append nothing.
        String tStr = null;
        Cursor c = getAllDrmVideosFromMediaProvider(-1,-1);
        if (c != null) {
            if (c.getCount() > 0) {
                for(int i = 0; i < c.getCount(); i ++) {
                    c.moveToPosition(i);
                    if(tStr == null) {
                        tStr = "_id" + " != " + c.getString(0);
                    } else {
                        tStr =  tStr + " AND " + "_id" + " != " + c.getString(0);
                    }
                }
            }
            c.close();
        }
        return tStr;
    }

}
