/*
 * Supplies the folder (bucket) rows for the gallery's folder view from the media content provider.
 * createCursor runs one grouped query per bucket and keeps it as mainCursor, and the synchronized
 * getters move that shared cursor to a position and read one column. Cover uris and cover
 * thumbnail magic values are memoized per position in static maps. requery clears these maps only
 * when the total media count, fetched by a separate COUNT(*) query, differs from the last one
 * seen. Other methods answer whether any media exists, filter folders by name prefix, and collect
 * the media uris of chosen buckets.
 */
package com.motorola.cgallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExt;
import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FolderCursorHelper extends CursorHelper {

    private static String TAG = "FolderCursorHelper";

    private static Uri uri;

    private static Uri uriFolderCoverImageandType;

    private static Uri uriCacheCount;

    private static String[] ret = new String[2];

    /**
     * Last total media count seen by requery; it starts at -99, which a COUNT(*) result never
     * equals, so the first requery always refreshes the cursor and resets the caches.
     */
    private static int cacheChecker = -99;

    private static final String[] imageIdandTypeColumns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE};

    private static final int IMAGE_ID = 0;

    private static final int IMAGE_TYPE = 1;

    private static final class Folder {

        /**
         * The indices in this class must match the order of this array. The third entry asks the
         * provider for the number of rows in each bucket group, and the last three come from one
         * media row of that group.
         */
        static final String[] FOLDER_PROJECTION = new String[] {
                "bucket_id",
                "bucket_display_name",
                " count (bucket_id )",
                "_id",
                "mime_type",
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC };

        static final int BUCKET_ID = 0;

        static final int BUCKET_DISPLAY_NAME = 1;

        static final int ID_COUNT = 2;

        static final int MEDIA_COL_ID = 3;

        static final int MEDIA_COL_MIME = 4;

        static final int MEDIA_COL_MAGIC = 5;

    }

    /**
     * Both maps are keyed by cursor position and shared by all instances because they are static;
     * they are null until setUpCache runs, so getCoverMediaUri and getCoverMagic need createCursor
     * or a count-changing requery to have happened first.
     */
    static Map<Integer, Uri> MediaUriCache = null;

    static Map<Integer, Long> CoverMagicCache = null;

    private static final String[] _ID = new String[] {
            "_id" };

    public FolderCursorHelper(Context context) {
        super(context);
    }

    @Override
    public Cursor createCursor(int mTypeLocal, int sortCreteria, int sortOrder) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "createCursor()::sortCriteria", sortCreteria);

        // mainCursor is built only on the first call; later calls return the same cursor whatever
        // the sort arguments, and the caches are reset right after it is built so no entry refers
        // to an older cursor.
        if (mainCursor == null) {
            Logger.i(TAG, "the Folder cursor is null");
            mainCursor = createDistinctFoldersCursor(mTypeLocal, sortCreteria, sortOrder);
            setUpCache();
        }

        return mainCursor;
    }

    private Cursor createDistinctFoldersCursor(
            int mTypeLocal, int sortCreteria, int sortOrder) {
        String sOrder_by = null;
        Cursor cursor = null;
        // The grouped uri is static, built once and reused by createFilterCursor; the distinct and
        // group_by parameters ask the provider for one row per bucket_id.
        if (uri == null) {
            final Uri.Builder builder = MediaStoreMotExt.Visual.EXTERNAL_CONTENT_URI.buildUpon();
            builder.appendQueryParameter("distinct", "true");
            builder.appendQueryParameter("group_by", "bucket_id");

            uri = builder.build();
        }
        if (GlobalConfig.ALBUM_SORT_BY_AZ == sortCreteria) {
            // The "2" sorts by the second projected column, the bucket display name, ignoring
            // case; any sort criterion other than the two handled here leaves the order null,
            // which gives the provider's default.
            sOrder_by = " 2 COLLATE NOCASE COLLATE LOCALIZED ";
        }
        else if (GlobalConfig.ALBUM_SORT_BY_DATE == sortCreteria) {
            sOrder_by = "date_added"
                    + " ASC";
        }
        Cursor c = mContentResolver.query(uri,
                Folder.FOLDER_PROJECTION, null, null, sOrder_by);
        if (null != c) {
            if( Logger.isLoggable(TAG, Log.DEBUG) ) {
                Logger.i(TAG, "getColumnCount=", c.getColumnCount(),
                    " getCount=", c.getCount());
            }

            if (c.moveToFirst()) {
                if( Logger.isLoggable(TAG, Log.DEBUG) ) {
                   // This debug loop walks the whole cursor, leaving it past the last row; the
                   // getters are unaffected because each one calls moveToPosition before reading.
                   do{
                      Logger.i(TAG,
                               "BUCKET_ID=",
                               c.getString(Folder.BUCKET_ID));
                      Logger.i(TAG,
                              "BUCKET_DISPLAY_NAME=",
                              c.getString(Folder.BUCKET_DISPLAY_NAME));
                      Logger.i(TAG, "Count=", c.getString(Folder.ID_COUNT));
                   } while (c.moveToNext());
                }
            }
            cursor = c;
        }
        return cursor;
    }

    private int getCacheCount() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCacheCount about to start");
        Cursor c = null;
        int count = 0;
        if (uriCacheCount == null) {
            final Uri.Builder builder = MediaStoreMotExt.Visual.EXTERNAL_CONTENT_URI.buildUpon();
            uriCacheCount = builder.build();
        }
        try {
            c = mContentResolver.query(uriCacheCount, new String[] {
                    "COUNT(*)"
            }, null, null, null);

            // The count is read only when exactly one result row comes back; a null cursor or any
            // other row count leaves it at 0.
            if (null != c && c.getCount() == 1 && c.moveToFirst()) {
                count = c.getInt(0);

            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCacheCount ending");
        return count;
    }

    @Override
    public synchronized String getData(int position) {
        String sFolderText = null;
        if (mainCursor != null && mainCursor.getCount() > position) {
            mainCursor.moveToPosition(position);
            sFolderText = mainCursor.getString(Folder.BUCKET_DISPLAY_NAME);
        }
        return sFolderText;
    }

    @Override
    public synchronized String getId(int position) {
        String id = null;
        if (mainCursor != null && mainCursor.getCount() > position) {
            mainCursor.moveToPosition(position);
            id = mainCursor.getString(Folder.BUCKET_ID);
        }
        return id;
    }

    @Override
    public synchronized int getMediaCount(int position) {
        int count = 0;
        if (mainCursor != null && mainCursor.getCount() > position) {
            mainCursor.moveToPosition(position);
            count = mainCursor.getInt(Folder.ID_COUNT);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCount():: =", count);
        }

        return count;
    }

    @Override
    public synchronized Uri getCoverMediaUri(int position) {
        // here we will check to see if we have this uri in a cache
        // if not read it from the cursor and store into the cache
        Uri uri = MediaUriCache.get(position);
        // A cache miss reads the cover row's id and mime type from the grouped cursor at this
        // position.
        if (uri == null) {
            mainCursor.moveToPosition(position);
            String[] folderCoverImageIdType = null;
            folderCoverImageIdType = new String[] {
                    mainCursor.getString(Folder.MEDIA_COL_ID),
                    mainCursor.getString(Folder.MEDIA_COL_MIME)
            };
            Uri ImageVideoUri = null;

            // Any mime type containing "video" after lowercasing, such as "video/mp4", selects the
            // video media uri; everything else, such as "image/jpeg", selects the image media uri.
            if (folderCoverImageIdType[IMAGE_TYPE].toLowerCase().matches(".*video.*")) {
                ImageVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                ImageVideoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            uri = null;
            // With an id like "42" the uri becomes the chosen media uri with "42" appended as a
            // path segment. An empty id or type leaves uri null and caches nothing, so the cursor
            // is read again on the next call.
            if (!folderCoverImageIdType[IMAGE_ID].equalsIgnoreCase("")
                    && !folderCoverImageIdType[IMAGE_TYPE].equalsIgnoreCase("")) {
                uri = Uri.withAppendedPath(
                        ImageVideoUri, folderCoverImageIdType[IMAGE_ID]);
                MediaUriCache.put(position, uri);
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCoverMediaUri()::uri =", String.valueOf(uri));
        }
        return uri;
    }

    @Override
    public Cursor createFilterCursor(String filterText) {
        Cursor cursorIn = null;

        // A null filter returns a null cursor. Otherwise the text is used as a LIKE prefix, so
        // "cam" matches display names starting with "cam", against the same grouped uri, with no
        // sort order.
        if (filterText != null) {
            String WHERE_CLASS_IMAGE = "bucket_display_name like ?";
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "createCursor()::filterText", filterText);

            cursorIn = mContentResolver.query(uri, Folder.FOLDER_PROJECTION,
                    WHERE_CLASS_IMAGE, new String[] {
                        filterText + "%"
                    }, null);

        }
        return cursorIn;
    }

    @Override
    public synchronized void cleanCursorHelper() {
        super.cleanCursorHelper();
    }

    private String[] getFolderCoverImageIDandType(int position) {

        Cursor c = null;

        ret[0] = "";
        ret[1] = "";
        mainCursor.moveToPosition(position);
        String bucketId = String.valueOf(mainCursor.getInt(Folder.BUCKET_ID));
        if (uriFolderCoverImageandType == null) {
            final Uri.Builder builder = MediaStoreMotExt.Visual.EXTERNAL_CONTENT_URI.buildUpon();
            uriFolderCoverImageandType = builder.build();
        }
        c = mContentResolver.query(uriFolderCoverImageandType, imageIdandTypeColumns,
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[] {
                    bucketId
                }, " 1 ");
        if (c != null) {
            if (c.moveToFirst()) {
                ret[0] = c.getString(IMAGE_ID);
                ret[1] = c.getString(IMAGE_TYPE);
            }
            c.close();
        } else {
            Logger.e(TAG, "Cursor is null -- this is a bug");
        }

        return ret;
    }

    @Override
    public synchronized long getCoverMagic(int position) {
        // Misses read the thumbnail magic from the cover columns at this position and store it, so
        // each position touches the cursor once until the cache is reset.
        Long magic = CoverMagicCache.get(position);
        if (magic == null) {
            mainCursor.moveToPosition(position);
            magic = mainCursor.getLong(Folder.MEDIA_COL_MAGIC);
            CoverMagicCache.put(position, magic);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "getCoverMagic =", magic);
        }

        return magic == null ? 0L : magic;
    }

    @Override
    public boolean requery() {
        int newCount = getCacheCount();

        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "cacheChecker is", cacheChecker, " new Count is:", newCount);

        // Invalidate the caches only when the row count has changed
        if (cacheChecker != newCount) {
            if (mainCursor != null) {
                mainCursor.requery();
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "reQuery has been triggered.");
            setUpCache();
        }
        cacheChecker = newCount;
        return super.requery();
    }

    private void setUpCache() {
        MediaUriCache = new HashMap<Integer, Uri>();
        CoverMagicCache = new HashMap<Integer, Long>();
    }

    /**
     * Runs a fresh COUNT(*) over all visual media and returns true only when the single result row
     * holds a count above zero. A null cursor, another row count or an exception all give false,
     * and the cursor is closed in the finally block.
     */
    public boolean doRowsExist() {
        boolean rtn = false;

        final Uri.Builder builder = MediaStoreMotExt.Visual.EXTERNAL_CONTENT_URI.buildUpon();
        final Uri uriCnt = builder.build();

        final String sOrder_by = null;  // no sort required.. just looking for the row count.

        Cursor c = mContentResolver.query(
                uriCnt,
                new String[] {  // the query only has one column in the result
                        "COUNT(*)"
                }, null, null, sOrder_by);

        try {

            if (null != c) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, " get count of rows in the query result is:", c.getCount());

                if ((c.getCount() == 1) && c.moveToFirst() && (c.getInt(0) > 0)) {
                    rtn = true;
                }
                else{
                    rtn = false;
                }
            }

        }
        catch (Exception e) {
           e.printStackTrace();
           Log.e(TAG, "Exception in get count === please investigate");
        }
        finally {
            if (null != c) {
               c.close();
            }
        }
        return rtn;
    }

    /**
     * The media of the selected folders (bucket ids), for the selection actions: mediaType 1
     * keeps images, 2 videos, 3 both.
     */
    @Override
    protected ArrayList<Uri> getUris(String[] listIds, int mediaType) {
        ArrayList<Uri> mediaUriList = new ArrayList<Uri>();
        // Runs one query per bucket id, ordered by date taken ascending, and closes each cursor
        // before the next; an empty listIds gives an empty list.
        for (String bucketId : listIds) {
            Cursor c = mContentResolver.query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                    new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE },
                    "bucket_id=?", new String[] { bucketId }, "datetaken ASC");
            while (c != null && c.moveToNext()) {
                boolean image = BGUtils.isImageMimeType(c.getString(1));
                // With images only, a row is kept when it is an image; with videos only, the
                // comparison is false == image, so a row is kept only when it is not an image.
                // Each kept id is appended to the Images or Video uri according to its mime type.
                if (mediaType == GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO || (mediaType == GlobalConfig.MEDIA_TYPE_IMAGE) == image) {
                    mediaUriList.add(ContentUris.withAppendedId(image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return mediaUriList;
    }
}
