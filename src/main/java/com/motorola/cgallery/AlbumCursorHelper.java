/*
 * Backs an album list with the MediaStore album extension table, held in the inherited mainCursor,
 * and with a second cursor of shared-album rows grouped by local album id. createCursor fills both
 * cursors. The position-based getters move mainCursor to a row and read one column while holding
 * the object lock, so concurrent callers cannot interleave a move with a read. Shared lookups turn
 * an album's id and creation date into a local album id and binary-search the shared cursor for
 * it. getUris maps album ids to image or video content URIs through the attributes table. requery
 * and closeCursor keep the shared cursor in step with the main one.
 */
package com.motorola.cgallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;

import java.util.ArrayList;

public class AlbumCursorHelper extends CursorHelper {
    private static final String TAG = "CG::AlbmCrsrHlpr";
    /**
     * Oldest date taken first, with ties broken by _id, so the first row of a query sorted this
     * way is the earliest item.
     */
    static final String SortOrderAsc= "datetaken ASC,_id ASC";
    /**
     * These indexes must follow the column order of PROJECTION_SHARED_MEDIA.
     */
    private static final int PROVIDERS = 0;
    /**
     * Each of these columns holds one comma-joined string per group, which getSharedAttribute
     * splits back into an array.
     */
    private static final int PROVIDER_ALBUM_IDS = 1;
    private static final int ONLINE_IDS = 2;
    private static final int LOCAL_ALBUM_ID = 3;
    /**
     * With the groupby query parameter, each result row is one local album, and group_concat
     * gathers the values of every shared row in that group.
     */
    private static final String[] PROJECTION_SHARED_MEDIA  = new String[] {
        "group_concat(provider, \",\")",
        "group_concat(provider_album_id, \",\")",
        "group_concat(_id, \",\")",
        "local_album_id",
    };
    /**
     * getOldestMediaDateInAlbum reads index 1 of this projection, which is datetaken.
     */
    private static final String[] PROJECTION_ASSOCIATION_MEDIA_DATE = new String[] {
        "media_id",
        "datetaken",
    };

    /**
     * Column indexes for ALBUM_PROJECTION, counted in projection order: ID is 0 and LOCATION is
     * 10, the eleventh column. Reordering the projection means renumbering these indexes.
     */
    private static final class Album
    {
        static final String[] ALBUM_PROJECTION = {
                "_id",
                "album_title",
                "album_caption",
                "album_description",
                "album_date_created",
                "album_date_modified",
                "album_count_images",
                "album_count_videos",
                "album_cover_uri",
                "album_cover_id",
                "album_location",
        };

        static final int ID = 0;
        static final int TITLE = ID + 1;
        static final int CAPTION = TITLE + 1;
        static final int DESCRIPTION = CAPTION + 1;
        static final int DATE_CREATED = DESCRIPTION + 1;
        static final int DATE_MODIFIED = DATE_CREATED + 1;
        static final int COUNT_IMAGES = DATE_MODIFIED + 1;
        static final int COUNT_VIDEOS = COUNT_IMAGES + 1;
        static final int COVER_URI = COUNT_VIDEOS + 1;
        static final int COVER_ID = COVER_URI + 1;
        static final int LOCATION = COVER_ID + 1;
    };

    /**
     * Null until createSharedMediaCuror runs, and set back to null by closeCursor;
     * getSharedAttribute returns null while it is null.
     */
    private Cursor mSharedMediaCursor = null;

    public AlbumCursorHelper(Context context) {
        super(context);
    }

    @Override
    public Cursor createFilterCursor(String filterText) {
        Cursor cursor = null;
        if (filterText != null) {
            String selection = "album_title like ?";
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"createCursor()::filterText", filterText);
            }
            cursor = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                    Album.ALBUM_PROJECTION,
                    selection,
                    new String[]{filterText + "%"},
                    null);
        }

        return cursor;
    }

    @Override
    public Cursor createCursor(int mediaType, int sortCriteria, int sortOrder) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG,"createCursor()::sortCriteria", sortCriteria);
        }
        mainCursor = createDistinctAlbumsCursor(mediaType, sortCriteria, sortOrder);
        createSharedMediaCuror();
        return mainCursor;
    }

    private void createSharedMediaCuror() {
        // Rows without a local album id are excluded. The ascending sort on local_album_id is what
        // the binary search in getSharedAttribute depends on.
        Uri sharedAlbum = CMPGallery.Gallery.Album.CONTENT_URI.buildUpon()
                .appendQueryParameter("groupby", "local_album_id").build();
        mSharedMediaCursor = mContentResolver.query(sharedAlbum, PROJECTION_SHARED_MEDIA, "local_album_id IS NOT NULL", null,
                "local_album_id ASC");
    }

    private Cursor createDistinctAlbumsCursor(int mediaType, int sortCriteria, int sortOrder) {
        Cursor cursor = null;

        String sortCol = null;
        // A-Z sorting compares uppercased titles so that case does not split the order. Any other
        // criterion leaves sortCol null, and the provider's default order is used.
        if (GlobalConfig.ALBUM_SORT_BY_AZ == sortCriteria) {
            sortCol = "UPPER (album_title) COLLATE LOCALIZED ASC";
        }
        else if (GlobalConfig.ALBUM_SORT_BY_DATE == sortCriteria) {
            sortCol = "album_date_created ASC";
        }

        String selection = null;
        cursor = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                Album.ALBUM_PROJECTION,
                selection,
                null,
                sortCol);

        try {
            if (cursor != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"getColumnCount=", cursor.getColumnCount(), " getCount=", cursor.getCount());
            }
            // This row dump runs only when debug logging is on. It leaves the cursor past its last
            // row, which does no harm because every getter moves to a position before reading.
            if ((cursor != null) && (cursor.moveToFirst())
                    && (Logger.isLoggable(TAG, Log.DEBUG))) {
                do {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"ALBUM_ID=",cursor.getString(Album.ID));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"TITLE=",cursor.getString(Album.TITLE));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"CAPTION=",cursor.getString(Album.CAPTION));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"LOCATION=",cursor.getString(Album.LOCATION));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"COUNT_V=",cursor.getString(Album.COUNT_VIDEOS));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"COUNT_I=",cursor.getString(Album.COUNT_IMAGES));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"COVER_URI=",cursor.getString(Album.COVER_URI));
                    }
                } while (cursor.moveToNext());
            }
        }
        finally {
        }

        return cursor;
    }

    @Override
    public String getId(int position) {
        // Returns the ID column as text, or null when there is no cursor or the position is at or
        // past the row count.
        synchronized (this) {
            String temp = null;
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                temp = mainCursor.getString(Album.ID);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG,"getId()::temp =", temp);
                }
            }
            return temp;
        }
    }

    /**
     * Returns 2 for any row in range and -1 otherwise; the row's contents are not read.
     */
    public int getAlbumType(int position) {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return 2;
            }
            else
                return -1;
        }
    }

    /**
     * Returns the ID column as a long, or -1 when there is no cursor or the position is out of
     * range.
     */
    public long getAlbumId(int position) {
        synchronized (this) {
            long folderId = -1;
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                folderId = mainCursor.getLong(Album.ID);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG,"getAlbumId()::FolderId =", folderId);
                }
            }
            return folderId;
        }
    }

    /**
     * Scans linearly from the first row and compares the ID column as text. It returns the index
     * of the first match, for example 2 if id "7" is on the third row. It returns -1 for no match,
     * an empty cursor or a null id, and leaves the cursor moved.
     */
    public int getAlbumPositionForId(String id) {
        synchronized (this) {
            if (mainCursor == null || mainCursor.getCount() == 0)
                return -1;

            if (mainCursor != null && mainCursor.moveToFirst()) {
                int positioin = 0;
                do {
                    if (mainCursor.getString(Album.ID).equals(id))
                        return positioin;
                    positioin++;
                } while (mainCursor.moveToNext());
            }

            return -1;
        }
    }

    /**
     * The album title stands in as the data string for each position.
     */
    @Override
    public String getData(int position) {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getString(Album.TITLE);
            }
            return null;
        }
    }

    public String getAlbumCaption(int position)
    {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getString(Album.CAPTION);
            }
            return null;
        }
    }

    public String getAlbumGeoLocation(int position)
    {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getString(Album.LOCATION);
            }
            return null;
        }
    }

    /**
     * Unlike the other getters, this does no null or range check, so the caller must pass a valid
     * position after createCursor has run.
     */
    public String getAlbumDescription(int position)
    {
        synchronized (this) {
            mainCursor.moveToPosition(position);
            return mainCursor.getString(Album.DESCRIPTION);
        }
    }

    @Override
    public String getAlbumDateCreated(int position)
    {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getString(Album.DATE_CREATED);
            }
            return null;
        }
    }

    @Override
    public String getAlbumDateModified(int position)
    {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getString(Album.DATE_MODIFIED);
            }
            return null;
        }
    }

    /**
     * Finds media whose album-association attribute names albumId, sorted oldest first, and
     * returns the datetaken of the first row. It returns null when the album has no such media.
     * The temporary cursor is closed on both paths.
     */
    @Override
    public String getOldestMediaDateInAlbum(String albumId)
    {
        synchronized (this) {
            Cursor cursor = null;
            String dataTaken = null;

            cursor = mContentResolver.query(MediaStoreMotExtensions.VisualMediaWithAttributes.CONTENT_EXTERNAL_URI,
                    PROJECTION_ASSOCIATION_MEDIA_DATE,
                    "attribute_mimetype=? AND attribute_data2=? AND mime_type IS NOT NULL",
                            new String[]{MediaStoreMotExtensions.CommonMediaAttributes.AlbumAssociation.CONTENT_ITEM_TYPE, albumId},
                            SortOrderAsc);
            if (cursor != null && cursor.moveToFirst()) {
                dataTaken = cursor.getString(1);
            }
            if (cursor != null) {
                cursor.close();
            }

            return dataTaken;
        }
    }

    @Override
    protected  ArrayList<Uri> getUris(String[] params, int mediaType) {
        // Returns null for null or empty input. Later it returns null when the query fails, and an
        // empty list when nothing matches.
        if (params == null || params.length == 0)
            return null;

        ArrayList<Uri> mediaUriList = new ArrayList<Uri>();

        String album_media_type = null;
        // Only the video and image types add a media-type filter; any other value returns both
        // kinds.
        if (mediaType == GlobalConfig.MEDIA_TYPE_VIDEO) {
            album_media_type = MediaStoreMotExtensions.Video.TYPE;
        }
        else if (mediaType == GlobalConfig.MEDIA_TYPE_IMAGE) {
            album_media_type = MediaStoreMotExtensions.Image.TYPE;
        }

        // Prepare albumids in the format for adding in the selection query of the
        // media content resolver
        boolean firstElement = true;
        // Each id is quoted and escaped, so {"3", "O'x"} becomes "('3' , 'O''x' ) " and a quote
        // inside an id cannot end the SQL literal.
        StringBuilder albumIds = new StringBuilder("(");
        for (String param : params) {
            if (!firstElement)
                albumIds.append(" , ");

            firstElement = false;
            DatabaseUtils.appendEscapedSQLString(albumIds, param);
        }
        albumIds.append(" ) ");

        String selection = "attribute_data2 IN " + albumIds.toString() +
                " AND (attribute_mimetype=?)";

        if (album_media_type != null) {
            selection += " AND media_type_uri = "
                    + DatabaseUtils.sqlEscapeString(album_media_type);
        }

        Cursor cursor = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                new String[] {"media_id",
                        "media_type_uri",
                },
                selection,
                new String[]{MediaStoreMotExtensions.CommonMediaAttributes.AlbumAssociation.CONTENT_ITEM_TYPE},
                null);

        if (cursor == null)
            return null;

        try {
            if ((cursor != null) && (cursor.moveToFirst())){
                do {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"getImageIds()::MediaId =", cursor.getString(0));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"getImageIds():: Mime Type=", cursor.getString(1));
                    }

                    String mime_type = cursor.getString(1);
                    Long media_id = cursor.getLong(0);
                    Uri mediaUri = null;

                    // Rows whose type is the image type get an Images URI; every other row gets a
                    // Video URI built from the same media id.
                    if (MediaStoreMotExtensions.Image.TYPE.equals(mime_type)) {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media_id);
                    }
                    else {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media_id);
                    }
                    mediaUriList.add(mediaUri);

                } while (cursor.moveToNext());
            }
        }
        finally {
            // The finally block closes the cursor even if building a URI throws partway through.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return mediaUriList;
    }

    /**
     * Binary search over the shared cursor, which is sorted by local_album_id. The first probe is
     * the cursor's current row, usually the last hit, when that row is in range; otherwise it is
     * the midpoint. For example, with 5 rows and the cursor at -1, the search probes row 2. If
     * local_id is greater it sets start to 3 and probes 3. Comparison uses String.compareTo, so it
     * relies on the provider's order agreeing with Java string order. An empty cursor gives end =
     * -1, skips the loop and returns null.
     */
    public String[] getSharedAttribute(String local_id, int column) {
        synchronized (this) {
            if (mSharedMediaCursor == null || local_id == null) {
                return null;
            }
            int start = 0;
            int end =  mSharedMediaCursor.getCount() - 1;
            int current = mSharedMediaCursor.getPosition();
            if (current < start || current > end) {
                current = (start + end) >> 1;
            }

            // Binary search; the shared media cursor is sorted by local album id
            while (end >= start) {
                // get local album id at the position
                mSharedMediaCursor.moveToPosition(current);
                String currentMId = mSharedMediaCursor.getString(LOCAL_ALBUM_ID);
                int compare = local_id.compareTo(currentMId);
                if (compare == 0) {
                    // The matched group's comma-joined string is split into one array element per
                    // shared row.
                    return mSharedMediaCursor.getString(column).split(",");
                }

                if (compare < 0) {
                    end = current - 1;
                } else {
                    start = current + 1;
                }
                current = (start + end) >> 1;
            }
            return null;
        }
    }

    /**
     * These string-keyed wrappers return null for a null id without taking the lock.
     */
    public String[] getSharedProviders(String local_id) {
        if (local_id == null) {
            return null;
        }
        return getSharedAttribute(local_id, PROVIDERS);
    }

    public String[] getSharedProviderIds(String local_id) {
        if (local_id == null) {
            return null;
        }
        return getSharedAttribute(local_id, PROVIDER_ALBUM_IDS);
    }

    public String[] getSharedOnlineAlbumIds(String local_id) {
        if (local_id == null) {
            return null;
        }
        return getSharedAttribute(local_id, ONLINE_IDS);
    }

    /**
     * The local id combines the album's id and creation date through the CMPShare helper. It is
     * null when the position is out of range, because no date is found then.
     */
    public String getLocalID(int position) {
        String album_date = getAlbumDateCreated(position);
        String local_id = null;
        if (album_date != null) {
            local_id = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(getId(position), album_date);
        }
        return local_id;
    }

    /**
     * These position-keyed variants give null when getLocalID gives null, because
     * getSharedAttribute rejects a null id.
     */
    public String[] getSharedProviders(int position) {
        return getSharedAttribute(getLocalID(position), PROVIDERS);
    }

    public String[] getSharedProviderIds(int position) {
        return getSharedAttribute(getLocalID(position), PROVIDER_ALBUM_IDS);
    }

    public String[] getSharedOnlineMediaIds(int position) {
        return getSharedAttribute(getLocalID(position), ONLINE_IDS);
    }

    @Override
    protected  ArrayList<String> getTitles(ArrayList<Uri> medias) {
        if (medias == null || medias.size() == 0)
            return null;

        return null;
    }

    @Override
    protected  ArrayList<String> getCaptions(ArrayList<Uri> medias) {
        if (medias == null || medias.size() == 0)
            return null;

        return null;
    }

    /**
     * Returns the stored image count column, or 0 when the position is out of range.
     */
    public int getImageCount(int position) {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getInt(Album.COUNT_IMAGES);
            }
            return 0;
        }
    }

    /**
     * Returns the stored video count column, or 0 when the position is out of range.
     */
    public int getVideoCount(int position) {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                return mainCursor.getInt(Album.COUNT_VIDEOS);
            }
            return 0;
        }
    }

    @Override
    public int getMediaCount(int position) {
        synchronized (this) {
            if (mainCursor != null && mainCursor.getCount() > position) {
                mainCursor.moveToPosition(position);
                int videoCount = mainCursor.getInt(Album.COUNT_VIDEOS);
                int imageCount = mainCursor.getInt(Album.COUNT_IMAGES);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG,"getMediaCount()::videoCount =", videoCount, " imageCount=", imageCount);
                }
                return videoCount + imageCount;
            }
            return 0;
        }
    }

    @Override
    public Uri getCoverMediaUri(int position) {
        synchronized (this) {
            mainCursor.moveToPosition(position);
            String coverUri = mainCursor.getString(Album.COVER_URI);
            Uri uri = Uri.parse(coverUri);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"getCoverMediaUri()::uri =", uri);
            }
            return uri;
        }
    }

    @Override
    public long getCoverMagic(int position) {
        synchronized (this) {
            mainCursor.moveToPosition(position);
            long magic = -1;
            String coverUri = mainCursor.getString(Album.COVER_URI);
            Uri uri = Uri.parse(coverUri);
            Cursor cursor = mContentResolver.query(uri, new String[]{
                    "mini_thumb_magic"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    magic = cursor.getLong(0);
                }
                cursor.close();
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"getCoverMagic =", magic);
            }
            return magic;
        }
    }

    @Override
    public Bitmap getCoverMediaThumbBitmap (int position, int kind, int width, int height) {
        Bitmap bm = null;

        Uri uri = getCoverMediaUri(position);
        long mediaId = ContentUris.parseId(uri);
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.outHeight = width;
        mOptions.outWidth = height;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG,"getCoverMediaThumbBitmap()::mediaId=", mediaId);
        }

        if (BGUtils.isImageUri(uri)) {
            bm = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, mediaId, kind, mOptions);
        }
        else if (BGUtils.isVideoUri(uri))
        {
            bm = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, mediaId, kind, mOptions);
        }

        return bm;
    }

    @Override
    public boolean requery() {
        if (mSharedMediaCursor != null) {
            mSharedMediaCursor.requery();
        }
        return super.requery();
    }

    @Override
    public void closeCursor() {
        if (mSharedMediaCursor != null) {
            mSharedMediaCursor.close();
            mSharedMediaCursor = null;
        }

        super.closeCursor();
    }

    @Override
    public Cursor createCursor(Cursor cursor) {
        createSharedMediaCuror();
        return super.createCursor(cursor);
    }

}
