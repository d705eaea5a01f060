/*
 * Presents gallery albums through one merge cursor that joins local album rows with online and
 * SD-card album cursors handed in later. The constructor posts three delayed query requests to a
 * background handler and immediately installs the merge cursor as mainCursor. The shared map
 * itself is sent as the QUERY_SHARED message object, so that handler works on the same map the
 * provider lookups read. Per-position getters move mainCursor and read a slot by the Album index
 * constants, which works only because both projections put matching data in matching slots.
 * Provider lookups sort each row into local, shared or network, and getUris resolves album ids to
 * media content URIs.
 */
package com.motorola.cgallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MergeAlbumCursorHelper extends CursorHelper {

    private static final String TAG = "CG::MergeAlbmCrsrHlpr";
    /**
     * The only cursor this helper hands out; createCursor installs it as mainCursor, and the
     * provider lookups lock on it.
     */
    final AlbumMergeCursor mAlbumMergeCursor;
    /**
     * Keyed by the local album id built from an album's id and creation date; each value lists the
     * providers that album is shared with.
     */
    HashMap<String, ArrayList<SharedAlbumInfo>> mSharedMap = new HashMap<String, ArrayList<SharedAlbumInfo>>();
    /**
     * Lazy cache of provider name to provider id; a null lookup result is stored too, but get
     * returns null for it, so such providers are looked up again on each call.
     */
    HashMap<String, Long> mProviderMap = new HashMap<String, Long>();
    Handler mBackgroundHandler;

    /**
     * This class describes known album columns
     */
    public final static class Album {

        /**
         * Upper-casing the title before the localized collation makes the title sort ignore case.
         */
        public final static String ALBUM_SORT = "UPPER (album_title) COLLATE LOCALIZED ASC";
        public final static String ONLINE_SORT = "UPPER (album_name) COLLATE LOCALIZED ASC";

        /**
         * Keeps only online albums that have a provider album id, no linked local album and a
         * provider_user_id of -1.
         */
        public static final String ONLINE_SELECTION =
            "provider_album_id <> -1 AND local_album_id IS NULL AND provider_user_id = -1 ";

        /**
         * Slot indexes into either projection below, so both arrays must keep the same column
         * order.
         */
        static final int ID = 0;
        static final int TITLE = 1;
        static final int CAPTION = 2;
        static final int DESCRIPTION = 3;
        static final int DATE_CREATED = 4;
        static final int DATE_MODIFIED = 5;
        static final int COUNT_IMAGES = 6;
        static final int COUNT_VIDEOS = 7;
        static final int LOCATION = 8;
        static final int COVER_URI = 9;
        static final int PROVIDER = 10;
        static final int REMOTE_KEY = 11;

        /**
         * The provider slot is the literal 'LOCAL', which the provider lookups test for, and slot
         * 11 repeats _id so REMOTE_KEY reads the local row id.
         */
        public final static String[] ALBUM_PROJECTION =
        {
            "_id",
            "album_title",
            "album_caption",
            "album_description",
            "album_date_created",
            "album_date_modified",
            "album_count_images",
            "album_count_videos",
            "album_location",
            "album_cover_uri",
            DatabaseUtils.sqlEscapeString("LOCAL") + " AS provider",
            "_id",
        };
        /**
         * Online columns mapped onto the local slots; videos are a constant 0, so getMediaCount
         * gives number_of_media for online rows.
         */
        public final static String[] ONLINE_ALBUM_PROJECTION =
        {
            "provider_album_id",
            "album_name",
            "caption",
            "description",
            "created_time",
            "modified_time",
            "number_of_media",
            " 0 AS album_count_videos",
            "location",
            "provider_album_url",
            "provider",
            "_id",
        };

   }

    public MergeAlbumCursorHelper(Context context, Handler bgHandler) {
        super(context);
        mBackgroundHandler = bgHandler;
        // The SD-card, shared and online requests each wait 500 ms; the merge cursor is built
        // afterwards, so it exists before any of them can run.
        mBackgroundHandler.sendEmptyMessageDelayed(AlbumEdit.QUERY_SDCARD, 500);
        Message m = Message.obtain();
        m.what = AlbumEdit.QUERY_SHARED;
        m.obj = mSharedMap;
        mBackgroundHandler.sendMessageDelayed(m, 500);
        mBackgroundHandler.sendEmptyMessageDelayed(AlbumEdit.QUERY_ONLINE, 500);

        // Passes the title slot index and the same background handler to the merge cursor.
        mAlbumMergeCursor = new AlbumMergeCursor(Album.TITLE, mBackgroundHandler);
        // Arguments are ignored; this only sets mainCursor so the getters work right after
        // construction.
        createCursor(0, 0, 0);
    }

    // Matches album titles that start with the filter text
    @Override
    public Cursor createFilterCursor(String searchstring) {
        // A null search string yields null. Otherwise only the local albums table is queried, with
        // a prefix match such as "Bea" becoming "Bea%". The text is bound as an argument, but % or
        // _ typed by the user still act as LIKE wildcards.
        if (searchstring != null) {
            String sel = null;
            String[] selArgs = null;
            sel = "album_title like ?";
            selArgs = new String[]{ searchstring + "%" };
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::filterText" ,searchstring);
            }

            return mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                    Album.ALBUM_PROJECTION, sel, selArgs, null);
        }
        return null;
    }

    public void setOnlineCursor(Cursor c) {
        mAlbumMergeCursor.setOnlineCursor(c);
    }

    public void setSdCardCursor(Cursor c) {
        mAlbumMergeCursor.setSdCardCursor(c);
    }

    @Override
    public Cursor createCursor(int mediaType,int sortType,int filetype) {
        // Returns the same merge cursor whatever the arguments.
        mainCursor = mAlbumMergeCursor;
        return mainCursor;
    }

    /**
     * Queries local albums only; the loop just logs each row, and the cursor comes back open, so
     * the caller must close it.
     */
    private Cursor createDistinctAlbumsCursor(int mediaType, int sortType, int filetype) {
        String sort = null;
        String selection = null;

        // sortType 2 sorts by title, 1 by newest modification, and any other value leaves the
        // order to the provider.
        if (2 == sortType) {
            sort = Album.ALBUM_SORT;
        } else if (1 == sortType) {
            sort = "album_date_modified DESC";
        }

        Cursor cursor = mContentResolver.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, Album.ALBUM_PROJECTION, selection, null, sort);
        try {
            if (cursor != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                //log the elements
                Logger.i(TAG, "getColumnCount=", cursor.getColumnCount(), " getCount="
                        , cursor.getCount());
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "ALBUM_ID=", cursor.getString(Album.ID));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "TITLE=", cursor.getString(Album.TITLE));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "CAPTION=", cursor.getString(Album.CAPTION));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "LOCATION=", cursor.getString(Album.LOCATION));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "COUNT_V=", cursor.getString(Album.COUNT_VIDEOS));
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "COUNT_I=", cursor.getString(Album.COUNT_IMAGES));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            throw e;
        }
        // the cursor is returned open to the caller
        return cursor;
    }

    @Override
    public synchronized String getId(int position) {
        String temp;

        // The moveToPosition result is not checked, so an out-of-range position reads from
        // whatever row the cursor is on or fails. These getters lock the helper, while the
        // provider lookups lock the merge cursor.
        mainCursor.moveToPosition(position);
        temp = mainCursor.getString(Album.ID);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getId()::temp =", temp);
        }
        return temp;
    }

    public synchronized String getCreatedDate(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.DATE_CREATED);
    }

    public static enum AlbumLocation {NETWORK, LOCAL, SHARED }

    public synchronized int getAlbumType(int position) {
        mainCursor.moveToPosition(position);
        return 2;
    }

    public synchronized long getAlbumId(int position) {

        mainCursor.moveToPosition(position);
        long temp = mainCursor.getLong(Album.ID);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getAlbumId()::FolderId =", temp);
        }
        return temp;
    }

    @Override
    public StackGroupInfo getStackGroupInfo(int position,int kind,int width,int height) {
        StackGroupInfo retVal = new StackGroupInfo();
        // Count is images plus videos from getMediaCount; the bitmap comes from the merge cursor
        // for the requested kind and size.
        retVal.count = getMediaCount(position);
        retVal.mBitmap = mAlbumMergeCursor.getBitmap(position,kind,width,height);
        return retVal;


    }

    @Override
    public synchronized String getData(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.TITLE);
    }

    public synchronized String getAlbumCaption(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.CAPTION);
    }

    public synchronized String getAlbumDescription(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.DESCRIPTION);
    }

    @Override
    public synchronized String getAlbumDateCreated(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.DATE_CREATED);
    }

    @Override
    public synchronized String getAlbumDateModified(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(Album.DATE_MODIFIED);
    }

    @Override
    protected ArrayList<Uri> getUris(String[] ids, int dataType) {
        ArrayList<Uri> uris = null;

        // Null or empty input returns null, not an empty list.
        if (ids == null || (ids != null && 0 == ids.length)) {
            return uris;
        }

        uris = new ArrayList<Uri>();
        // Builds an escaped IN list, for example ids {"5","9"} give "attribute_data2 IN ('5' , '9'
        // ) ".
        StringBuilder ARG_IDS = new StringBuilder("(");
        boolean firstElement = true;

        for (String id : ids) {
            if (!firstElement) {
                ARG_IDS.append(" , ");
            }
            firstElement = false;
            DatabaseUtils.appendEscapedSQLString(ARG_IDS, id);
        }
        ARG_IDS.append(" ) ");

        String selection = "attribute_data2"
            + " IN " + ARG_IDS.toString();

        // The mimetype placeholder is bound below to the album-association item type, so only
        // album links are matched.
        selection += (" AND (" + "attribute_mimetype" +"=?)");

        // To get only images or videos create additional selection based on datatype.
        String mediatypefilter = null;
        // dataType 2 keeps videos, 1 keeps images, and any other value adds no media-type filter.
        if (dataType == 2) {
            mediatypefilter = MediaStoreMotExtensions.Video.TYPE;
        } else if (dataType == 1) {
            mediatypefilter = MediaStoreMotExtensions.Image.TYPE;
        }

        if (mediatypefilter != null) {
            selection += (" AND "
                + "media_type_uri"
                + " = "
                + DatabaseUtils.sqlEscapeString(mediatypefilter));
        }
        Cursor c = null;
        Uri attr_extension_uri =
                MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI;
        final String[] CURSOR_PROJECTION = new String[] {
            "media_id", // 0
            "media_type_uri" // 1
        };

        try {
            c = mContentResolver.query(attr_extension_uri,
                CURSOR_PROJECTION,
                selection,
                new String[]{MediaStoreMotExtensions.CommonMediaAttributes
                    .AlbumAssociation.CONTENT_ITEM_TYPE},
                null);

            // A null cursor returns null; a cursor with no rows returns an empty list.
            if (c == null) {
                uris = null;
            } else if (c.moveToFirst()) {
                do {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "getImageIds()::MediaId =", c.getString(0));
                        Logger.i(TAG, "getImageIds():: Mime Type=", c.getString(1));
                    }
                    //check the type
                    Uri mediaUri = null;
                    String mime_type = c.getString(1);
                    Long media_id = c.getLong(0);
                    // Only the image type maps to the images URI; every other type becomes a video
                    // URI, so media id 42 of image type ends as that id appended to the external
                    // images URI.
                    if (MediaStoreMotExtensions.Image.TYPE.equals(mime_type)) {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media
                            .EXTERNAL_CONTENT_URI,media_id);
                    } else {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media
                            .EXTERNAL_CONTENT_URI,media_id);
                    }
                    uris.add(mediaUri);
                } while (c.moveToNext());
            }
        } finally {
            // Closed on every path, including when the query or a read throws.
            if (c != null) {
                c.close();
            }
        }
        return uris;
    }

    @Override
    public synchronized int getMediaCount(int position) {
        mainCursor.moveToPosition(position);
        //sum here..
        int countV = mainCursor.getInt(Album.COUNT_VIDEOS);
        int countI = mainCursor.getInt(Album.COUNT_IMAGES);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getMediaCount()::videoCount =", countV,
                   " imageCount=", countI);
        }
        return countI + countV;
    }

    /**
     * return -1 for LOCAL, 0 for SHARED, providerId for NETWORK
     */
    public long getProviderId(int position) {
        // Locking the merge cursor keeps getProvider's positioning and the following reads on the
        // same row. The result is -1 for a null or empty provider, for a local unshared album or
        // for an unknown network provider, 0 for a shared local album, and the provider id
        // otherwise.
        synchronized (mAlbumMergeCursor) {
        String provider = mAlbumMergeCursor.getProvider(position);
        long providerId = -1;
        if (provider != null) {
            if (provider.equals("LOCAL")) {
            //check for shared
            long albumId = mAlbumMergeCursor.getLong(Album.ID);
            long albumDate = mAlbumMergeCursor.getLong(Album.DATE_CREATED);
            // Same key form that getSharedProviders builds, so both look up the same map entry.
            String id = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, albumDate);
            if (mSharedMap.containsKey(id)) {
                Logger.d(TAG, "Shared Provider position is " + position);
                providerId = 0;
            }
            } else if (!TextUtils.isEmpty(provider)) {
             //get id from map
                Long id = mProviderMap.get(provider);
                if (id == null) {
                // if not found.. get from blurbox  , update the cache as well
                id = DeviceSetup.getProviderId(mContentResolver, provider);
                mProviderMap.put(provider, id);
                }
                if (id != null) {
                providerId = id;
                }
            }
        }
        return providerId;
        }
    }

    public AlbumLocation getAlbumLocation(int position) {
        synchronized (mAlbumMergeCursor) {
        String provider = mAlbumMergeCursor.getProvider(position);
        Logger.d(TAG, "Provider is - " + provider);
        // Defaults to LOCAL, so an empty provider string also counts as local.
        AlbumLocation loc = AlbumLocation.LOCAL;
        if (provider.equals("LOCAL")) {
            //check for shared
            long albumId = mAlbumMergeCursor.getLong(Album.ID);
            long albumDate = mAlbumMergeCursor.getLong(Album.DATE_CREATED);
            String id = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, albumDate);
            if (mSharedMap.containsKey(id)) {
                loc = AlbumLocation.SHARED;

            }
        } else if (!TextUtils.isEmpty(provider)) {
            loc = AlbumLocation.NETWORK;
        }
        return loc;
        }
    }

    @Override
    public synchronized Uri getCoverMediaUri(int position) {
        mainCursor.moveToPosition(position);
        String uriString = mainCursor.getString(Album.COVER_URI);
        // A null or empty cover string returns null instead of parsing.
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getCoverMediaUri()::uri =", uri);
            }
            return uri;
        }
        return null;
    }

    public String getProvider(int position) {
        return mAlbumMergeCursor.getProvider(position);
    }

    public ArrayList<SharedAlbumInfo> getSharedProviders(String id) {
        // The id must have the form "albumId:createdDate", for example "12:1300000000"; without a
        // colon, temp[1] throws an index error.
        String[] temp = id.split(":");
        String AlbumId = temp[0];
        String createdDate = temp[1];
        String localId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(AlbumId, createdDate);
        return mSharedMap.get(localId);
    }

    @Override
    public long getRemoteKey(int position) {
        // Returns the negated key, so a local row with _id 7 gives -7. Long.MIN_VALUE is returned
        // when no cursor exists or the position cannot be reached.
        if (mainCursor != null && mainCursor.moveToPosition(position)) {
            return  -mainCursor.getLong(Album.REMOTE_KEY);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Immutable pair of provider name and provider album id; toString returns only the name.
     */
    public static class SharedAlbumInfo {
        public final String mProviderName;
        public final String mProviderAlbumId;

        public SharedAlbumInfo(final String name, final String id) {
            mProviderName = name;
            mProviderAlbumId = id;
        }

        @Override
        public String toString() {
            return mProviderName;
        }
    }

}
