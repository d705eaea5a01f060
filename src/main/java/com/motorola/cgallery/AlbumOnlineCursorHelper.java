/*
 * Exposes cached online albums as a cursor and reads single fields from its rows by position. The
 * constructor keeps only the checked provider options. createCursor then queries cached albums for
 * those providers and stores the result in the inherited mainCursor. Every row accessor moves that
 * one shared cursor to the requested position before reading a column at a fixed index from
 * ONLINE_ALBUM_PROJECTION, which is why they are synchronized. Some columns are read as
 * comma-separated lists and reduced to their first element. Until createCursor has produced a
 * cursor, the accessors return their defaults (null, 0, -1 or Long.MIN_VALUE).
 */
package com.motorola.cgallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumOnlineCursorHelper extends CursorHelper {

    private static final String TAG = BGUtils.getCGTag("AlbmOnlnCrsrHlpr"); //$NON-NLS-1$

    /**
     * Column order here must stay in step with the index constants below, because every read uses
     * those numeric indexes rather than looking columns up by name; adding or moving a column
     * means renumbering the constants too.
     */
    public static final String[] ONLINE_ALBUM_PROJECTION = { "local_album_id", // 0
            "provider_user_id", // 1
            "provider", // 2
            "album_cover_provider_id", // 3
            "album_name", // 4
            "local_album_cover_id", // 5
            "number_of_media", // 6
            "provider_album_url", // 7
            "caption", // 8
            "description", // 9
            "title", // 10
            "location", // 11
            "provider_album_id", // 12
            "created_time", // 13
            "_id" // 14
    };

    /**
     * Positional indexes into ONLINE_ALBUM_PROJECTION, e.g. PROVIDER_ALBUM_ID = 12 reads
     * "provider_album_id".
     */
    private static final int LOCAL_ALBUM_ID = 0;
    private static final int PROVIDER_USER_ID = 1;
    private static final int PROVIDER = 2;
    private static final int ALBUM_COVER_PROVIDER_ID = 3;
    private static final int ALBUM_NAME = 4;
    private static final int LOCAL_ALBUM_COVER = 5;
    private static final int NUMBER_OF_MEDIA = 6;
    private static final int PROVIDER_ALBUM_URL = 7;
    private static final int CAPTION = 8;
    private static final int DESCRIPTION = 9;
    private static final int TITLE = 10;
    private static final int LOCATION = 11;
    private static final int PROVIDER_ALBUM_ID = 12;
    private static final int CREATED_TIME = 13;
    private static final int _ID = 14;

    /**
     * Built once in the constructor and reused by both createCursor and createFilterCursor, so
     * later changes to the option list passed in do not affect queries.
     */
    protected List<ProviderDetails> mProviderDetailsList = null;

    public AlbumOnlineCursorHelper(Context context,
            List<ProviderDetailsOptions> aListOfProviderDetailOptions) {
        super(context);
        mProviderDetailsList = new ArrayList<ProviderDetails>();
        for (int i = 0; i < aListOfProviderDetailOptions.size(); i++) {
            ProviderDetailsOptions lProviderDetailsOption = aListOfProviderDetailOptions
                    .get(i);
            // Unchecked options are dropped, so an empty or all-unchecked list leaves
            // mProviderDetailsList empty.
            if (lProviderDetailsOption.isChecked) {
                ProviderDetails lProviderDetails = new ProviderDetails(
                        lProviderDetailsOption.provider,
                        lProviderDetailsOption.providerUserId, null);
                mProviderDetailsList.add(lProviderDetails);
            }
        }
    }

    /**
     * Replaces mainCursor with a fresh query; sortCriteria only chooses between date order and the
     * other order, while sortOrder is only logged and does not reach the query.
     */
    public synchronized Cursor createCursor(int sortCriteria, int sortOrder) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "createCursor():: sortCriteria=", sortCriteria,
                    " sortOrder=", sortOrder });
        }

        // sort criteria 1 means sort by date
        boolean isSortByDate = sortCriteria == GlobalConfig.ALBUM_SORT_BY_DATE;

        mainCursor = ProviderUtils.getAlbumsCachedAll(mContext
                .getApplicationContext().getContentResolver(),
                mProviderDetailsList, isSortByDate, ONLINE_ALBUM_PROJECTION);

        // The count is logged only when the query returned a cursor; a null result is still stored
        // in mainCursor and returned.
        if (mainCursor != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "createCursor()::count =", mainCursor.getCount(),
                        " columnCount=", mainCursor.getColumnCount() });
            }
        }

        return mainCursor;
    }

    /**
     * Pairs an album's media count with its cover picture Uri; the constructor is package-private,
     * so getAlbumDisplayInfo is the way callers obtain one.
     */
    public static class AlbumDisplayInfo {

        public int mMediaCount;
        public Uri mCoverPicture;

        AlbumDisplayInfo(int mediaCount, Uri coverPictureUri) {
            mMediaCount = mediaCount;
            mCoverPicture = coverPictureUri;
            // The logging check uses the outer class TAG, but the message is written under the tag
            // "AlbumDisplayInfo".
            if (Logger.isLoggable(AlbumOnlineCursorHelper.TAG, Log.DEBUG)) {
                Logger.i("AlbumDisplayInfo", new Object[] { "mMediaCount=", mediaCount, " mCoverPicture=", coverPictureUri });
            }
        }
    }

    @Override
    public synchronized boolean requery() {
        return super.requery();
    }

    /**
     * The tag id of an album tile is its first provider album id.
     */
    protected String getAlbumTagIdFromPosition(int position) {
        return getAlbumId(position);
    }

    /**
     * Returns every id held in the row's provider_album_id column, split on commas.
     */
    public String[] getAlbumIds(int aPosition) {
        return getStringArray(aPosition, PROVIDER_ALBUM_ID);
    }

    /**
     * Takes the first provider album id; null when the row does not exist, the column is null or
     * the split yields nothing, and any exception is swallowed.
     */
    public String getAlbumId(int aPosition) {
        String temp = null;
        try {
            String[] albumIds = getAlbumIds(aPosition);
            if (albumIds != null && (albumIds.length > 0)) {
                temp = albumIds[0];
            }

        } catch (Exception e) {
        }

        return temp;
    }

    public synchronized String getAlbumCoverLocalId(int aPosition) {
        String aTemp = null;

        // The pattern repeated in the accessors: read only when a cursor exists and the position
        // is below the row count, otherwise keep the default.
        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(LOCAL_ALBUM_COVER);
            
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getAlbumCoverProviderId()=", aTemp });
            }
        }

        return aTemp;
    }

    public synchronized String getAlbumCoverProviderId(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(ALBUM_COVER_PROVIDER_ID);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getAlbumCoverProviderId()=", aTemp });
            }
        }

        return aTemp;
    }

    public synchronized String getAlbumUrl(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(PROVIDER_ALBUM_URL);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getAlbumUrl()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * First element of the comma-separated provider column, with the same null and exception
     * handling as getAlbumId.
     */
    public String getAlbumProvider(int aPosition) {
        String temp = null;
        try {
            String[] albumProviders = getAlbumProviders(aPosition);
            if (albumProviders != null && (albumProviders.length > 0)) {
                temp = albumProviders[0];
            }
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * Core of the list accessors: reads the column as text and splits it on commas, e.g. "p1,p2"
     * gives {"p1", "p2"}. A null column makes split throw, and the exception is swallowed, so the
     * result is null.
     */
    public synchronized String[] getStringArray(int position, int column) {
        String[] temp = null;
        if ((mainCursor != null) && (mainCursor.getCount() > position)) {
            try {
                mainCursor.moveToPosition(position);

                String data = mainCursor.getString(column);
                temp = data.split(",");
            } catch (Exception e) {
            }
        }
        return temp;
    }

    /**
     * Providers for the row, as a list split from the provider column.
     */
    protected synchronized String[] getAlbumProviders(int aPosition) {
        return getStringArray(aPosition, PROVIDER);
    }

    /**
     * Provider user ids for the row, split on commas like the other list columns.
     */
    protected synchronized String[] getAlbumProviderUserIds(int aPosition) {
        return getStringArray(aPosition, PROVIDER_USER_ID);
    }

    /**
     * The account id is the first provider user id; null when the row or value is missing.
     */
    public String getAlbumProviderAccountId(int aPosition) {
        String temp = null;
        try {
            String[] albumProviderUserIds = getAlbumProviderUserIds(aPosition);
            if (albumProviderUserIds != null
                    && (albumProviderUserIds.length > 0)) {
                temp = albumProviderUserIds[0];
            }
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * For album rows, the data string is the album name.
     */
    @Override
    public synchronized String getData(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(ALBUM_NAME);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getData()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * Splits the album name on commas too, so a name containing a comma comes back in pieces.
     */
    protected String[] getAlbumNames(int position) {
        return getStringArray(position, ALBUM_NAME);
    }

    /**
     * Reads the numeric local album id; -1 means there is no such row.
     */
    public synchronized int getLocalAlbumId(int aPosition) {
        int aTemp = -1;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getInt(LOCAL_ALBUM_ID);
            
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getLocalAlbumId()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * Same local album id column, but as split strings rather than an int.
     */
    protected synchronized String[] getLocalAlbumStrings(int aPosition) {
        return getStringArray(aPosition, LOCAL_ALBUM_ID);
    }

    public String getLocalAlbumStr(int aPosition) {
        String temp = null;
        try {
            String[] localAlbumIds = getLocalAlbumStrings(aPosition);
            if (localAlbumIds != null && (localAlbumIds.length > 0)) {
                temp = localAlbumIds[0];
            }
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * Uses the stored number_of_media column, with no query of the media itself; getMediaCount
     * below counts by querying instead.
     */
    public synchronized int getMediaCountInAlbum(int aPosition) {
        int aTemp = 0;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getInt(NUMBER_OF_MEDIA);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getMediaCountInAlbum()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * Returns the row's created_time as stored; 0 when there is no row.
     */
    public synchronized long getAlbumCreatedDate(int aPosition) {
        long aTemp = 0;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getLong(CREATED_TIME);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getAlbumCreatedDate()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * Fixed value for every position, whether or not the row exists.
     */
    public synchronized String getMimeType(int aPosition) {
        return "image/jpeg";
    }

    /**
     * Falls back to the description only when the caption is null, not when it is an empty string.
     */
    public synchronized String getCaption(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(CAPTION);
            if (null == aTemp)
            {
                aTemp = mainCursor.getString(DESCRIPTION);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getCaption()=", aTemp });
            }
        }

        return aTemp;
    }

    public synchronized String getLocation(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(LOCATION);

            Logger.i(TAG, new Object[] { "getLocation()=", aTemp });
        }

        return aTemp;
    }

    public synchronized String getTitle(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(TITLE);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getTitle()=", aTemp });
            }
        }

        return aTemp;
    }

    public synchronized String getDescription(int aPosition) {
        String aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);
            aTemp = mainCursor.getString(DESCRIPTION);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getDescription()=", aTemp });
            }
        }

        return aTemp;
    }

    /**
     * The thumbnail Uri is parsed from the album URL column, not from either cover id; null when
     * the row or URL is missing.
     */
    public synchronized Uri getThumbUriFromCursor(int aPosition) {

        Uri aTemp = null;

        if ((mainCursor != null) && (mainCursor.getCount() > aPosition)) {
            mainCursor.moveToPosition(aPosition);

            String albumPictureUri = mainCursor.getString(PROVIDER_ALBUM_URL);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "getAlbumPictureUri()=", albumPictureUri });
            }
            if (albumPictureUri != null) {
                aTemp = Uri.parse(albumPictureUri);
            }
        }

        return aTemp;
    }

    /**
     * Asks the cached media of this row's provider, account and album for created_time and takes
     * the first returned row; 0 when there is none. The cursor is closed on every path after it is
     * obtained.
     */
    public synchronized long getAlbumCreatedDateFromMedia(int aPosition) {
        long aTemp = 0;
        String[] ONLINE_ALBUM_MEDIA_PROJECTION = new String[] { "created_time" };

        Cursor c = ProviderUtils.getAlbumMediaCached(
                mContext.getContentResolver(), getAlbumProvider(aPosition),
                getAlbumProviderAccountId(aPosition),
                getAlbumId(aPosition), ONLINE_ALBUM_MEDIA_PROJECTION);

        if ((c != null) && (c.moveToFirst())) {
            aTemp = c.getLong(0);
        }
        if (c != null) {
            c.close();
        }

        return aTemp;
    }

    /**
     * Builds a one-element provider list from this row's provider and account, then counts the
     * cached media rows returned for it; the album id is not part of this query.
     */
    @Override
    public int getMediaCount(int aPosition) {
        int count = 0;


        String[] ONLINE_ALBUM_MEDIA_PROJECTION = TimeLineOnlineCursorHelper.ONLINE_MEDIA_PROJECTION;

        ArrayList<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>(
                1);
        ProviderDetails providerDetails = new ProviderDetails(
                getAlbumProvider(aPosition),
                getAlbumProviderAccountId(aPosition), null);
        providerDetailsList.add(providerDetails);

        Cursor c = ProviderUtils.getAlbumMediaCachedAll(
                mContext.getContentResolver(), providerDetailsList, false,
                ONLINE_ALBUM_MEDIA_PROJECTION, -1L, -1L);

        // Closes the cursor on both branches, so the count is read before closing and an empty or
        // null result leaves 0.
        if ((c != null) && (c.getCount() != 0)) {
            count = c.getCount();
            c.close();
        } else if (c != null) {
            c.close();
        }

        return count;
    }

    /**
     * Uses the stored media count and the album-URL Uri, both read under separate locks, so a
     * requery between the two calls could mix rows.
     */
    public AlbumDisplayInfo getAlbumDisplayInfo(int aPosition) {
        AlbumDisplayInfo albumDisplayInfo = new AlbumDisplayInfo(
                getMediaCountInAlbum(aPosition),
                getThumbUriFromCursor(aPosition));
        return albumDisplayInfo;
    }

    /**
     * Returns a separate filtered cursor and leaves mainCursor unchanged; '%' is appended to the
     * filter, e.g. "Tri" becomes "Tri%", and a null filter becomes the text "null%".
     */
    @Override
    public Cursor createFilterCursor(String filter) {
        return ProviderUtils.getAlbumsCachedFiltered(mContext
                .getApplicationContext().getContentResolver(),
                mProviderDetailsList, ONLINE_ALBUM_PROJECTION, filter + '%');
    }

    @Override
    public long getRemoteKey(int aPosition) {
        long aTemp = Long.MIN_VALUE;

        // Here moveToPosition's result is the bounds check, so negative positions also give the
        // sentinel. Negating a row _id such as 42 gives -42; a negated _id of zero or more can
        // never equal Long.MIN_VALUE, so the sentinel stays distinct.
        if ((mainCursor != null) && (mainCursor.moveToPosition(aPosition))) {
            aTemp = -mainCursor.getLong(_ID);// creating negative remote key for
                                             // album tile
        }
        return aTemp;
    }
}
