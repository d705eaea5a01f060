/*
 * Manages albums in a media-store extension. Albums are rows in an albums table, keyed by _id and
 * with an album_title column. Membership is kept as separate attribute rows, each linking one
 * media id to one album id. Creating an album first probes the table for a free title, inserts the
 * row, reads its id back by that title, and only then attaches each URI. Adding to an existing
 * album checks that the id exists before attaching. Every method is static and works only through
 * the ContentResolver passed in, and each lookup closes its cursor in a finally block.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;
import java.util.Map;

public class AlbumDBHelper {

    /**
     * Tag for Logger; every log call here is guarded by isLoggable at DEBUG level, so nothing is
     * built or logged otherwise.
     */
    private static final String TAG = "CG:AlbmDBHlpr";

    /**
     * add media uris to album
     * 
     * @param albumId
     * @param ImageUriList
     */
    public static void addToAlbum(final ContentResolver cr, final String albumId, final ArrayList<Uri> ImageUriList) {
        // A null or empty list returns before any query is made.
        if (ImageUriList == null || ImageUriList.size() == 0) {
            return;
        }
        if (albumId != null) {
            // A null or unknown id adds nothing. Each URI is inserted on its own, and
            // attachURItoAlbum catches insert exceptions, so one failing URI does not stop the
            // rest.
            if (isAlbumIdExists(cr, albumId)) {
                for (int i = 0; i < ImageUriList.size(); i++) {
                    attachURItoAlbum(cr, albumId, ImageUriList.get(i));
                }
            }
        }
    }

    /*
     * Create new album in to database with image uris
     */
    public static String createNewAlbum(final ContentResolver cr, final Map<String, String> mapFields,
            final ArrayList<Uri> ImageUriList) {

        // Both arguments must be non-null. mapFields is also written to (TITLE and DATE_CREATED),
        // so it must be a mutable map, and the caller sees those changes.
        if (mapFields == null || ImageUriList == null) {
            return null;
        }
        String albumTitle = null;
        try {
            albumTitle = mapFields.get("TITLE");
        } catch (Exception ex) {
            // do nothing
        }

        String newalbumTitle = albumTitle;
        String albumId = null;
        int counter = 1;
        // Probes titles until one is free. If "Trip" and "Trip_2" both exist, the loop tries
        // "Trip", then "Trip_2", then "Trip_3", leaving counter at 3 and newalbumTitle as
        // "Trip_3". The first suffix tried is always _2.
        do {
            albumId = findAlbumId(cr, newalbumTitle);
            if (albumId != null) {
                // album create request from a title already exists
                // add with title appended with count
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "createNewAlbum() album already exists::albumId=", albumId);
                }
                ++counter;
                newalbumTitle = albumTitle + "_" + counter;
            }
        } while (albumId != null);

        // TITLE is rewritten only when a suffix was needed, so a free title in the map stays as
        // given.
        if (counter > 1) {
            // title changed
            mapFields.put("TITLE", newalbumTitle);
        }

        // Seconds since the epoch, truncated; for example 12,345 ms gives "12". The same string is
        // stored in the row and returned to the caller.
        String createdDate = String.valueOf(System.currentTimeMillis() / 1000);
        mapFields.put("DATE_CREATED", createdDate);

        // Null here means the new row could not be found by title after the insert.
        albumId = createEntryInAlbumTable(cr, mapFields);

        if (albumId == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createNewAlbum() Album creation failed::albumTitle=", albumTitle);
            }
            // if album created was not successful, return null
            return null;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createNewAlbum()New::albumId=", albumId);
        }

        // URIs are attached only after the album row exists and its id is known, so each
        // association carries that id.
        for (int i = 0; i < ImageUriList.size(); i++) {
            attachURItoAlbum(cr, albumId, ImageUriList.get(i));
        }
        // result format is "<albumId>:<createdDate>"
        return albumId + ":" + createdDate;
    }

    /**
     * Create an entry in the album table
     * 
     * @param mapFields
     * @return id of the created album, or null
     */
    private static String createEntryInAlbumTable(final ContentResolver cr, final Map<String, ?> mapFields) {
        // Now, create the album record itself.
        String albumTitle = null;
        String albumCaption = null;
        String albumDescription = null;
        String albumLocation = null;
        String albumCoverUri = null;
        String albumCreateDate = null;
        // Every value is cast to String. A non-String value throws ClassCastException, which is
        // caught; keys read before it keep their values, and that key and the later ones stay
        // null.
        try {
            albumTitle = (String) mapFields.get("TITLE");
            albumCaption = (String) mapFields.get("CAPTION");
            albumDescription = (String) mapFields.get("DESCRIPTION");
            albumLocation = (String) mapFields.get("LOCATION");
            albumCoverUri = (String) mapFields.get("COVER_URI");
            albumCreateDate = (String) mapFields.get("DATE_CREATED");
        } catch (Exception e) {
            // do nothing
        }
        ContentValues values = new ContentValues();

        values.put("album_title", albumTitle);
        values.put("album_caption", albumCaption);
        values.put("album_description", albumDescription);
        values.put("album_location", albumLocation);
        values.put("album_date_created", albumCreateDate);
        // The cover URI is expected to end in a numeric id. parseId reads the last path segment,
        // so .../images/media/42 gives 42, and that number is stored as album_cover_id beside the
        // full URI.
        Uri uri = Uri.parse(albumCoverUri);
        long mediaId = ContentUris.parseId(uri);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createEntryInAlbumTable()albumCoverUri=", albumCoverUri, " mediaId=", mediaId, " path=",
                    uri.getPath());
        }
        values.put("album_cover_uri", albumCoverUri);
        values.put("album_cover_id", mediaId);
        // The insert's returned URI is ignored. The new id is read back by title instead, which
        // depends on that title being unique, as the suffix loop in createNewAlbum arranges.
        cr.insert(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, values);
        // Get the ID of the newly created album.
        return findAlbumId(cr, albumTitle);
    }

    /**
     * @param albumId
     */
    public static boolean deleteAlbum(final ContentResolver cr, final String albumId, final int albumType) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "deleteAlbum()albumId=", albumId);
        }
        // delete the album now; a null id matches no row
        int nRowsDeleted = albumId == null ? 0 : cr.delete(
                MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, "_id=?", new String[] { albumId });
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "deleteAlbum()nRowsDeleted=", nRowsDeleted);
        }
        // True when the provider reports at least one deleted row; a null id gives 0 and so false.
        return nRowsDeleted > 0;
    }

    /**
     * Check if an id exists in the table
     * 
     * @param cr
     * @param albumId
     * @return true if the album id exists
     */
    private static boolean isAlbumIdExists(final ContentResolver cr, String albumId) {

        String typeWhere = "_id = ?";

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "isAlbumIdExists()typeWhere=", typeWhere);
        }
        // Only whether a row comes back matters; the projected columns are never read.
        Cursor cursor = cr.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, new String[] {
                "_id", "album_title" }, typeWhere, new String[] { albumId }, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        boolean isFound = false;
        try {
            // moveToFirst returns false on an empty cursor, so isFound stays false when no row
            // matches.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                isFound = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFound;
    }

    /*
     * Check if the album title already exists
     */
    public static boolean isAlbumTitleAlreadyExists(final ContentResolver cr, final String albumTitle) {
        // The title is passed as a bound argument, so quotes or other SQL characters in it need no
        // escaping and are matched literally.
        final String typeWhere = "album_title = ? ";
        final String[] typeWhereArgs = new String[] { albumTitle };
        Cursor cursor = cr.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, new String[] {
                "_id", "album_title" }, typeWhere, typeWhereArgs, null);
        boolean isFound = false;
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return isFound;
        }
        try {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                isFound = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFound;
    }

    /**
     * Returns the first suffix number that is free, with suffixes starting at _1. It returns 1
     * when the title is free, and also when only the bare title is taken. With "Trip" and "Trip_1"
     * taken, it checks "Trip_1" (counter becomes 2), then finds "Trip_2" free and returns 2.
     */
    public static int getSameNameAlbumCount(final ContentResolver cr, final String albumTitle) {
        int counter = 1;
        boolean albumNameExists = false;
        albumNameExists = isAlbumTitleAlreadyExists(cr, albumTitle);
        while (albumNameExists) {
            final String s = albumTitle + "_" + counter;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getSameNameAlbumCount() ********** ", counter, " : title : ", s);
            }
            albumNameExists = isAlbumTitleAlreadyExists(cr, s);
            if (albumNameExists) {
                ++counter;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getSameNameAlbumCount() ********** ", counter);
                }
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "return getSameNameAlbumCount() ********** ", counter);
        }
        return counter;
    }

    /**
     * Find the id of the album with the given title
     * 
     * @param cr
     * @param albumString
     * @return album id, or null if not found
     */
    private static String findAlbumId(final ContentResolver cr, final String albumString) {

        final String typeWhere = "album_title = ? ";
        final String[] typeWhereArgs = new String[] { albumString };
        // If several rows share the title, the first row the provider returns wins. Column 0 is
        // _id because of the projection order.
        final Cursor cursor = cr.query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                new String[] { "_id", "album_title" }, typeWhere, typeWhereArgs, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        String id = null;
        try {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                id = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Attach this particular URI to Album/Event
     * 
     * @param AlbumId
     * @param uri
     */
    public static void attachURItoAlbum(final ContentResolver cr, final String AlbumId, final Uri uri) {
        final ContentValues values = new ContentValues();
        // A URI that is neither image nor video gets no media_type_uri value, but its row is still
        // inserted.
        if (BGUtils.isImageUri(uri)) {
            values.put("media_type_uri", MediaStoreMotExtensions.Image.TYPE);
        } else if (BGUtils.isVideoUri(uri)) {
            values.put("media_type_uri", MediaStoreMotExtensions.Video.TYPE);
        }
        // The media id is the URI's trailing number; for example .../video/media/7 gives 7.
        values.put("media_id", ContentUris.parseId(uri));
        values.put("attribute_mimetype",
                MediaStoreMotExtensions.CommonMediaAttributes.AlbumAssociation.CONTENT_ITEM_TYPE);
        // attribute_data2 holds the album id, which ties this attribute row to its album.
        values.put("attribute_data2", (AlbumId));

        // Insert failures are caught, so callers get no return value or exception to check. The
        // error is logged only when DEBUG logging is on.
        try {
            cr.insert(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, values);
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "attachURItoAlbum()exception=", ex);
            }
        }
    }
}
