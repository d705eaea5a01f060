/*
 * Presents online media tags through the album-helper interface, so tags can be listed like
 * albums. The constructor chooses location or non-location tags from the group type. createCursor
 * stores the provider cursor in mainCursor, and the position accessors move that shared cursor
 * before reading a fixed column index. createCursor must therefore run before them, and
 * interleaved calls share one cursor position. Values that only albums use are returned as null.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;

import java.util.List;

public class TagOnlineCursorHelper extends AlbumOnlineCursorHelper{
    private static final String TAG = BGUtils.getCGTag("TagOnlnCrsrHlpr");
    /**
     * True by default. Only group type 30 sets it to false; 28 and any other value keep
     * non-location tags.
     */
    private boolean nonLocation = true;
    
    public TagOnlineCursorHelper(Context context,
            List<ProviderDetailsOptions> providerDetailsList, int groupType) {
        super(context, providerDetailsList);
        if(28 == groupType){
            nonLocation = true;
        } else if(30 == groupType) {
            nonLocation = false;
        }
    }


    @Override
    public Cursor createCursor(int sortCriteria, int sortOrder) {
        mainCursor = ProviderUtils.getMediaTagsCachedAllUnique(mContext.getApplicationContext().getContentResolver(),
                mProviderDetailsList,
                CMPGallery.Gallery.Tag.OnlineTagsProjection.PROJECTION,
                nonLocation,
                -1L);

        if (mainCursor != null && Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "createCursor()::count =",mainCursor.getCount(), " columnCount=", mainCursor.getColumnCount());
        return mainCursor;
    }

    @Override
    public String getAlbumTagIdFromPosition(int position) {
        mainCursor.moveToPosition(position);
        // Reads the same column 4 that getData returns.
        return mainCursor.getString(4);
    }


    @Override
    public String getAlbumId(int position) {
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(2);
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getId()=", temp);
        return temp;
    }
    
    /**
     * for handle tag item in online, we get protocol from projection list
     */
    @Override
    public String getAlbumProvider(int position) {

        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(0);
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getAlbumProvider()=", temp);
        return temp;
    }

    @Override
    public String getAlbumProviderAccountId(int position){
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(1);
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getAlbumProviderAccountId()=", temp);
        return temp;
    }

    @Override
    public String getData(int position) {
        mainCursor.moveToPosition(position);
        mainCursor.getColumnNames();
        String temp = mainCursor.getString(4);
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getData()=", temp);
        return temp;
    }
    
    /**
     * Column 3 of the tag projection, read after moving the shared cursor to the position.
     */
    public String getMediaIDFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(3);
    }
    
    @Override
    public String[] getAlbumNames(int position) {
         // not need this value in tags view.
        return null;
    }

    @Override
    public String getLocalAlbumStr(int position) {
        // not need this value in tags view.
        return null;
    }

    @Override
    public String[] getAlbumProviders(int position) {
        // not need this value in tags view.
        return null;
    }

    @Override
    public int getMediaCountInAlbum(int position) {
        mainCursor.moveToPosition(position);
        int temp = mainCursor.getInt(5);
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getMediaCountInAlbum()=",temp);
        return temp;
    }

    @Override
    public String getMimeType(int position) {
        // A fixed value for every position; the cursor is not read.
        return "image/jpeg";
    }

    @Override
    public Uri getThumbUriFromCursor(int position) {
        mainCursor.moveToPosition(position);
        String thumbUri = mainCursor.getString(7);
        final Uri uri;
        // A null thumbnail column gives a null Uri instead of parsing an empty value.
        if (null != thumbUri) {
            uri = Uri.parse(thumbUri);
        } else {
            uri = null;
        }
        return uri;
    }

    @Override
    public AlbumDisplayInfo getAlbumDisplayInfo(int position) {
        // Each of the two getters moves the shared cursor to the same position, one after the
        // other.
        AlbumDisplayInfo albumDisplayInfo = new AlbumDisplayInfo(getMediaCountInAlbum(position),
                getThumbUriFromCursor(position));
        return albumDisplayInfo;
    }

    /**
     * Makes a case-sensitive-per-provider prefix match on name: a filter of be becomes be% and the
     * results are sorted by name. A null filter returns null. The result is not stored in
     * mainCursor, so the position accessors keep reading the main cursor.
     */
    @Override
    public Cursor createFilterCursor(String filter) {
        Cursor c = null;
        if (filter != null){
            String selectionLikeClause = "name like ?";
            c = mContentResolver.query(Uri.withAppendedPath(CMPGallery.Gallery.Tag.TAG_MEDIA_CONTENT_URI, CMPGallery.Gallery.Tag.OnlineTagsProjection.PROJECTION[4]),
                    CMPGallery.Gallery.Tag.OnlineTagsProjection.PROJECTION,
                    selectionLikeClause,
                    new String[]{filter + "%"},
                    "name");

            c.getColumnNames();
        }
        return c;
    }
    
    
    
    @Override
    public long getRemoteKey(int position){
        // Long.MIN_VALUE is returned when there is no cursor or the position cannot be reached;
        // otherwise it returns column 9.
        long remotekey = Long.MIN_VALUE;
        if(mainCursor != null && mainCursor.moveToPosition(position)) {
            remotekey = mainCursor.getLong(9);
        }      
        return  remotekey;
    }

}
