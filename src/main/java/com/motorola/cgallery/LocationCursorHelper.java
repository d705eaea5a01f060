/*
 * Queries the media provider for location groups. Each row of the main cursor is one distinct
 * location, grouped case-insensitively, carrying a cover media id, MIME type, media type and
 * member count, read through the column index constants. createCursor must run before the position
 * getters, because they all move the shared mainCursor; they are synchronized so that each move
 * and its read stay together. Filter queries match locations by prefix, and getUris expands
 * location names into image or video content URIs. deleteLoc clears location and coordinates on
 * matching media rows, and getMediaWithoutLocation builds a count and thumbnail for media that
 * have no location.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class LocationCursorHelper extends CursorHelper {
    private static final String TAG = "CG:LoctnCrsrHlpr";

    /**
     * Column indexes into LOCATION_PROJECTION; they must stay in step with its order.
     */
    private static final int LOCATION = 0;
    private static final int MEDIA_ID = 1;
    private static final int DATE_ADDED = 2;
    private static final int DATE_MODIFIED = 3;
    private static final int MIME_TYPE = 4;
    private static final int COUNT = 5;
    private static final int MEDIA_TYPE = 6;

    /**
     * Projection for grouped queries. Combined with the groupby query parameter on the URIs below,
     * count(*) AS _count yields each location's size, and the other columns describe one member
     * used as the cover.
     */
    static final String[] LOCATION_PROJECTION = { "location",
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            "count(*) AS " + MediaStore.MediaColumns._COUNT,
            "media_type_uri"
    };

    private static final String LOCATION_COLUMN = "location" + " COLLATE NOCASE";

    public LocationCursorHelper(Context context) {
        super(context);
    }

    /**
     * Selection for filter queries: a case-insensitive LIKE on location that excludes null
     * locations. Its single argument is the user text followed by %.
     */
    private static final String sTypeWhereLocation = "location"
            + " COLLATE NOCASE like ? AND " + "location"
            + " IS NOT NULL";

    /**
     * Returns null for a null filter string. Otherwise, for example, "Par" becomes the argument
     * "Par%" and matches every location starting with "Par" regardless of case, one row per
     * location. A % or _ typed by the user acts as a LIKE wildcard.
     */
    @Override
    public Cursor createFilterCursor(String filterstring) {
        Cursor filterCursor = null;
        if (filterstring != null) {
            Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI.buildUpon().
                        appendQueryParameter("groupby", "location" + " COLLATE NOCASE").build();

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if(Logger.isLoggable(TAG, Log.DEBUG))
                    ;
                if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "uri=", uri);

            }

            filterCursor = mContentResolver.query(uri,
                LOCATION_PROJECTION, sTypeWhereLocation,
                new String[] { filterstring + "%" }, null);
        }
        return filterCursor;
    }

    /**
     * Stores the result in mainCursor, replacing the previous reference; every position getter
     * reads that cursor.
     */
    @Override
    public Cursor createCursor(int mimeType, int sortCriteria, int sortOrder) {
        mainCursor = createDistinctLocationCursor(mimeType, sortOrder);
        return mainCursor;
    }

    private Cursor createDistinctLocationCursor(int mimeType,
                                                 int sortOrder) {
        // Sorts ascending by the upper-cased location using localized collation, so the group
        // order follows the device locale.
        String sort_by = "UPPER (" + LOCATION_COLUMN + ") COLLATE LOCALIZED ASC";
        // Restricts to the requested MIME kind and drops media with a null location, so
        // unknown-location media never form a group here.
        String selection = MediaCursorHelper.whereClauseMimeType(mimeType)
                + " and ";

        selection += "location"
                + " COLLATE NOCASE IS NOT NULL ";

        Uri uri = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI.buildUpon().
                        appendQueryParameter("groupby", "location" + " COLLATE NOCASE").build();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
           if(Logger.isLoggable(TAG, Log.DEBUG))
               ;
           if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "uri=", uri);
        }

        Cursor cursor = mContentResolver.query(uri, LOCATION_PROJECTION, selection, null,
                sort_by);

        // With debug logging on, walks every row to log it, which leaves the cursor past its last
        // row; the getters below always move to a position before reading.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            if(Logger.isLoggable(TAG, Log.DEBUG))
                ;
            if (cursor != null) {
                if(Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "getColumnCount=", cursor.getColumnCount(),
                            " getCount=", cursor.getCount());
                cursor.getColumnCount();
                cursor.getCount();
            }
            if (cursor != null && cursor.moveToFirst() == true) {
                do {
                    if(Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG, "Location=", cursor.getString(LOCATION),
                                " MEDIA_ID=", cursor.getString(MEDIA_ID), " MEDIA_TYPE=", cursor.getString(MEDIA_TYPE));
                } while (cursor.moveToNext() == true);
            }
        }
        return cursor;

    }

    /**
     * The location name doubles as the group id. position must lie in 0 to getCount()-1 for the
     * read to succeed.
     */
    @Override
    public synchronized String getId(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(LOCATION);
    }

    /**
     * Unlike getId, an out-of-range position yields the empty string instead of reading the
     * cursor.
     */
    @Override
    public synchronized String getData(int position) {
        String ret = "";
        if (mainCursor.moveToPosition(position)) {
            ret = mainCursor.getString(LOCATION);
        }
        return ret;
    }

    /**
     * Uses the images URI when media_type_uri equals the image type constant, otherwise the video
     * URI, and appends the media id. For example, an image row with id 42 gives the images URI
     * ending in /42.
     */
    @Override
    public synchronized android.net.Uri getCoverMediaUri(int position) {
        mainCursor.moveToPosition(position);
        Uri coverMediaUri;
        if (MediaStoreMotExtensions.Image.TYPE.equals(mainCursor.getString(MEDIA_TYPE)))
            coverMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else
            coverMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        coverMediaUri = ContentUris.withAppendedId(coverMediaUri, Integer
                .parseInt(mainCursor.getString(MEDIA_ID)));
        return coverMediaUri;
    }

    /**
     * Clears location, latitude and longitude on every media row whose location equals tagId,
     * updating each through its image or video URI chosen by MIME type. Returns false only when
     * the query returns null; otherwise it returns true, even when no row matched. The cursor is
     * closed in the finally block.
     */
    public static boolean deleteLoc(ContentResolver cr, String tagId) {
        String[] MEDIA_PROJECTION_ASSOCIATION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
            "location" };
        String whereLocation = "location" + "=?";
        int nRowsUpdated = 0;
        Uri Muris = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI;
        Cursor cursor = (cr).query(Muris, MEDIA_PROJECTION_ASSOCIATION,
               whereLocation, new String[] { tagId }, null);

        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues(1);
                    long _id = cursor.getLong(0);
                    // A null String put into ContentValues writes SQL NULL to each column.
                    String noValue = null;
                    if (BGUtils.isImageMimeType(cursor.getString(1))) {
                        values.put("location",
                                noValue);
                        values.put(MediaStore.Images.ImageColumns.LATITUDE,
                                noValue);
                        values.put(MediaStore.Images.ImageColumns.LONGITUDE,
                                noValue);
                        nRowsUpdated = cr.update(ContentUris.withAppendedId(MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, _id),
                               values, null, null);
                    } else {
                        values.put("location",
                                noValue);
                        values.put(MediaStore.Video.VideoColumns.LATITUDE,
                                noValue);
                        values.put(MediaStore.Video.VideoColumns.LONGITUDE,
                                noValue);
                        nRowsUpdated = cr.update(ContentUris.withAppendedId(MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, _id),
                               values, null, null);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return true;

    }
    /**
     * Builds the cover URI the same way as getCoverMediaUri, then queries that row's
     * mini_thumb_magic. Returns -1 when the query returns null or no row.
     */
    @Override
    public synchronized long getCoverMagic(int position) {
         mainCursor.moveToPosition(position);
         long magic = -1;
         Uri coverMediaUri;
        if (MediaStoreMotExtensions.Image.TYPE.equals(mainCursor.getString(MEDIA_TYPE)))
             coverMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
         else
             coverMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

         coverMediaUri = ContentUris.withAppendedId(coverMediaUri, Integer
                 .parseInt(mainCursor.getString(MEDIA_ID)));
         Cursor c = mContentResolver.query(coverMediaUri,
                 new String[] { "mini_thumb_magic" },
                 null, null, null);
         if (c != null) {
             if (c.moveToFirst())
                 magic = c.getLong(0);
             c.close();
         }
         return magic;
     }
    /**
     * Media id of this group's cover row, as a string.
     */
    @Override
    public synchronized String getCoverMediaId(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(MEDIA_ID);
    }

    /**
     * Raw media_type_uri value of the cover row; getCoverMediaUri compares it against the image
     * type constant.
     */
    @Override
    public synchronized String getCoverMediaType(int position){
        mainCursor.moveToPosition(position);
        return mainCursor.getString(MEDIA_TYPE);
    }
    /**
     * Reads the grouped count column, that is, how many media share this row's location.
     */
    @Override
    public synchronized int getMediaCount(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(COUNT);
    }
    /**
     * Returns the given array unchanged, since location groups are already identified by their
     * names.
     */
    @Override
    public int[] getImageIds(int[] listTagIds) {
        return listTagIds;
    }

    // Get the Uri of the type of MEDIA associated with the corresponding
    // location.
    //if mediaType = 0 Return all mediatypes
    @Override
    protected ArrayList<Uri> getUris(String[] listIds, int mediaType) {
        // Runs a case-insensitive equality query for each location name and turns each matching
        // row into an images or videos content URI. MEDIA_TYPE_VIDEO skips images,
        // MEDIA_TYPE_IMAGE skips videos, and any other value keeps both. Results for all names are
        // appended in order, so a name given twice adds its URIs twice.
        Uri imageCategory = MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI;
        Long mediaId;
        Uri mUri;
        int nCount=0;
        ArrayList<Uri> mediaUriList = new ArrayList<Uri>();
        for (int i = 0; i < listIds.length; i++) {
            String whereClause = "location" + " COLLATE NOCASE = ?";

            Cursor mMediaCursor = mContentResolver.query(imageCategory,
                    new String[] { MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.MIME_TYPE }, whereClause,
                    new String[] { listIds[i] }, null);
            if (mMediaCursor != null) {
                if (mMediaCursor.moveToFirst()) {
                    //Gather the count
                    int nTempCount = mMediaCursor.getCount();
                    //Ensure capacity for uri's  to be added for all the media of this location
                    mediaUriList.ensureCapacity(nCount + nTempCount);

                    do {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "getImageIds()::ImageId =",
                                    mMediaCursor.getString(0));
                            if(Logger.isLoggable(TAG, Log.DEBUG))
                                Logger.i(TAG, "getImageIds():: Mime Type=",
                                        mMediaCursor.getString(1));

                        }
                        String mimetype = mMediaCursor.getString(1);
                        // The id is read as a string and parsed; a non-numeric value would throw
                        // NumberFormatException.
                        mediaId = Long.parseLong(mMediaCursor.getString(0));
                        mUri = null;
                        if (BGUtils.isImageMimeType(mimetype)) {
                            if(mediaType == GlobalConfig.MEDIA_TYPE_VIDEO)
                                continue;
                            mUri = ContentUris
                                    .withAppendedId(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            mediaId);
                        } else if (BGUtils.isVideoMimeType(mimetype)) {
                            if(mediaType == GlobalConfig.MEDIA_TYPE_IMAGE)
                                continue;
                            mUri = ContentUris
                                    .withAppendedId(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            mediaId);

                        }
                            mediaUriList.add(mUri);
                            // nCount is the running total of added URIs, so each ensureCapacity
                            // call makes room for the next location's rows on top of it.
                            ++nCount;
                    } while (mMediaCursor.moveToNext() == true);
                }
            }
            // Each per-location cursor is closed before the next name is queried.
            if (mMediaCursor != null) {
                mMediaCursor.close();
            }
        }
        return mediaUriList;
    }

    /**
     * Builds a StackGroupInfo for media with no location from a TimeLineCursorHelper cursor. count
     * is the cursor's row count, and the bitmap is the first row's thumbnail of the requested
     * kind, fetched through the video or image thumbnail API chosen by MIME type. A null or empty
     * cursor gives count 0 and a null bitmap. The cursor is closed on both paths.
     */
    public static StackGroupInfo getMediaWithoutLocation(Context context,
            int kind, int cover_width, int cover_height) {
        StackGroupInfo stackGroupInfo = new StackGroupInfo();
        TimeLineCursorHelper cur_helper = new TimeLineCursorHelper(context);
        Cursor cursor = cur_helper.createCursor(
                GlobalConfig.STACK_GROUP_TYPE_LOCATION,
                context.getResources().getString(R.string.unknown_location),
                null, -1, -1);

        if (cursor == null || cursor.getCount() == 0) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getMediaWithoutLocation::cursor is empty");
            }
            stackGroupInfo.count = 0;
            stackGroupInfo.mBitmap = null;
            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.moveToFirst();
            String _id = cursor.getString(0);
            long id = Long.parseLong(_id);
            // The MIME type is read with this class's MIME_TYPE index (4), so the cursor's column
            // order must match that slot.
            String mimeType = cursor.getString(MIME_TYPE);
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.outHeight = cover_width;
            mOptions.outWidth = cover_height;
            Bitmap bm;
            if (BGUtils.isVideoMimeType(mimeType))
                bm = MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), id, kind, mOptions);
            else
                bm = MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), id, kind, mOptions);

            stackGroupInfo.count = cursor.getCount();
            // A null thumbnail leaves mBitmap unset on the returned info.
            if (bm != null)
                stackGroupInfo.mBitmap = bm;
            cursor.close();
        }

        return stackGroupInfo;
    }

}
