/*
 * Static helpers that write the orientation of gallery pictures and find the other pictures in the
 * same multiburst group. A rotation request writes the angle into MediaStore and hands EXIF
 * rewriting to ExifUtilityStoreRotationTask on a caller-supplied executor, whose outcome arrives
 * later as a handler message. Group lookups read the picture's multiburst_group_id and then query
 * every image row carrying that id. A count of distinct sequence_number values in the multishot
 * table, capped at MAX_PICT_WITH_GROUPID_INT, is passed as a "limit" query parameter to bound
 * several of these queries.
 */
package com.motorola.cgallery.multishot;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MultishotCgActions {

    public static final String TAG = "MultishotCgActions";

    // Enables verbose debug logging.
    public static boolean XMP_UTILITY_DBG = false;

    /**
     * Upper bound applied to the distinct sequence-number count when it is used as a query limit.
     */
    public static final int MAX_PICT_WITH_GROUPID_INT = 6;
    public static final String MAX_PICT_WITH_GROUPID = Integer
            .toString(MAX_PICT_WITH_GROUPID_INT);


    /**
     * Update the rotation information for one picture which is part of a
     * multishot group.
     *
     * @return false if nothing could be updated, otherwise the MediaStore update status
     */
    public static boolean updateRotation(String mediaId, Uri uri, int rotation,
            Handler handler, int what, ContentResolver cr, ExecutorService exifProcessPool ) {
        // The returned status covers only the synchronous MediaStore write. The EXIF update runs
        // later on the pool and reports through handler and what.
        boolean status = true;

        // A null resolver does not block the EXIF task; it only skips the MediaStore write and
        // leaves status true.
        if ((mediaId != null) && (uri != null) && (exifProcessPool != null)) {

            if (XMP_UTILITY_DBG) {
                Log.d(TAG, "Updating rotation in mediastore media id" + mediaId + " to "
                        + rotation);
            }

            List<Uri> afileuri = new ArrayList<Uri>(1);
            afileuri.add(uri);

            if (cr != null) {
                // mediaId must parse as a decimal integer, because Integer.valueOf throws
                // NumberFormatException otherwise.
                status &= updateRotationInMediaStore(
                        Integer.valueOf(mediaId), cr, rotation);
            }

            // With a null id list and a null resolver, the task skips its own MediaStore pass, so
            // the database is written once, just above.
            exifProcessPool.execute(new ExifUtilityStoreRotationTask(rotation,
                    afileuri, null, null, handler, what));
        } else {
            status = false;
            if (XMP_UTILITY_DBG) {
                Log.d(TAG,
                        "updateAllMutishotsRotation: No rotation performed." +
                        "media Id = " + mediaId +
                        "or fileuri = " + uri);
            }
        }

        return status;
    }

    /**
     * Rotates every picture in a group by collecting ids and paths, then letting the background
     * task perform both the MediaStore and EXIF updates. A true result means the task was queued,
     * not that it finished.
     */
    public static boolean updateAllMutishotsRotation(
              String groupId, int rotation, Handler handler, int what,
              ContentResolver cr, ExecutorService exifProcessPool ) {
        List<Uri> afileuri = new ArrayList<Uri>();
        List<Integer> amediaid = new ArrayList<Integer>();

        // Passing true limits the lookup to the group's distinct sequence count, capped at
        // MAX_PICT_WITH_GROUPID_INT.
        final boolean status = getUriAndMediaIdList(groupId, cr, amediaid, afileuri, true);

        // An empty group still queues a task when the lookup succeeded. Status is false only for a
        // null resolver or a query that threw.
        if ((amediaid != null) && (afileuri != null) && (exifProcessPool != null) && status) {
            exifProcessPool.execute(new ExifUtilityStoreRotationTask(rotation,
                    afileuri, amediaid, cr, handler, what));
        } else {
            if (XMP_UTILITY_DBG) {
                Log.d(TAG, "updateAllMutishotsRotation: No rotation performed. "
                        + "List is empty. No picture for this group id: " + groupId);
            }

            return false;
        }

        return true;
    }

    // MediaStore methods
    /**
     * Updates the rotation value in MediaStore database.
     *
     * @param manualRotation
     * @return true update ok otherwise false
     */
    public static boolean updateRotationInMediaStore(Integer mediaID, ContentResolver cr, int manualRotation) {
        boolean status = true;
        int updatecount = 0;

        if ((mediaID != null) && (mediaID.intValue() > 0) && (cr != null)) {
            ContentValues values = new ContentValues();

            values.clear();
            // Only 0, 90, 180 and 270 are stored. Any other angle, for example 45 or -90, is
            // written as 0.
            switch(manualRotation) {
            case 90:
                 values.put(MediaStore.Images.Media.ORIENTATION, Integer.valueOf(90));
                 break;
            case 180:
                 values.put(MediaStore.Images.Media.ORIENTATION, Integer.valueOf(180));
                 break;
            case 270:
                 values.put(MediaStore.Images.Media.ORIENTATION, Integer.valueOf(270));
                 break;
            case 0:
            default:
                values.put(MediaStore.Images.Media.ORIENTATION, Integer.valueOf(0));
                break;
            }

            String where = MediaStore.Images.Media._ID + " =?";

            try {
                // The row is addressed twice, by the id appended to the URI and by the _ID
                // selection. update returns the number of rows it changed.
                updatecount = cr.update(
                    ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.valueOf(mediaID.intValue())),
                            values, where,
                            new String[] { Long.toString(mediaID.intValue()) });
            } catch (NullPointerException ee) {
                // Only a NullPointerException is caught here; any other exception from the
                // provider propagates to the caller.
                Log.e(TAG, "NullPointerException " + ee.getCause()+ "  " +ee.getMessage());
                status = false;
            }
        } else {
            status = false;
        }

        // Success requires at least one changed row, so an id with no matching image returns false
        // even without an exception.
        status = status && (updatecount > 0);

        return status;
    }

    /**
     * Returns the ORIENTATION column for one image id. It returns 0 when the id is null or not
     * positive, the resolver is null, the query throws, or no row matches.
     */
    public static int getRotationFromMediaStore(Integer mediaID, ContentResolver cr) {
        boolean shouldClose = false;
        Cursor cursor = null;
        int rotation = 0;

        if ((mediaID != null) && (mediaID.intValue() > 0) && (cr != null)) {
            try {
                cursor = cr.query(
                    ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.valueOf(mediaID)),
                        new String[] {MediaStore.Images.Media.ORIENTATION},
                        null, //selection
                        null, //selectionArgs
                        null);
            } catch (Exception ex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ex.toString());
            }

            // Only the first row is read; the query by a single id is expected to return at most
            // one.
            if ((cursor != null) && (cursor.moveToFirst()) ) {
                int rotationindex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                rotation = cursor.getInt(rotationindex);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return rotation;
    }

    /**
     * Returns content URIs for every image row sharing the given image's multiburst group. It
     * returns null for a non-image URI, a failed query or a missing group id.
     */
    public static ArrayList<Uri> getMultishotUris(ContentResolver cr, Uri contenturi) {
        int groupindex;
        int idindex;
        boolean shouldClose = false;
        Cursor cursor = null;
        boolean status = true;
        ArrayList<Uri> aUris = new ArrayList<Uri>();

        // isImageUri is only a prefix check, so the collection URI itself also passes; the group
        // is then taken from its first row.
        if ((cr != null) && (contenturi != null) && isImageUri(contenturi)) {
            try {
                cursor = cr.query(contenturi,
                        new String[] {"multiburst_group_id"},
                        null, //selection
                        null, //selectionArgs
                        null);

            } catch (Exception ex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ex.toString());
                status = false;
            }

            String groupid = null;
            // A missing row or a null column leaves groupid null.
            if ((cursor != null) && (cursor.moveToFirst()) ) {
                groupindex = cursor.getColumnIndex("multiburst_group_id");
                groupid = cursor.getString(groupindex);
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // A null group id makes the whole result null rather than an empty list.
            if (groupid != null) {

                try {
                    cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{BaseColumns._ID},
                            "multiburst_group_id = ?",
                            new String[] { groupid }, null);
                } catch (Exception ex) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    Log.v(TAG, ex.toString());
                    status = false;
                }

                // A second query with no rows leaves status true, so an empty list is returned
                // instead of null.
                if ((cursor != null) && (cursor.moveToFirst()) ) {

                    idindex = cursor.getColumnIndex(BaseColumns._ID);

                    do {
                        Uri dbUri = Images.Media.EXTERNAL_CONTENT_URI;
                        if ( dbUri != null ) {
                            // Each id is rebuilt as a per-image content URI under the external
                            // images collection.
                            aUris.add(ContentUris.withAppendedId(dbUri, cursor.getLong(idindex)));
                        }
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

            } else {
                status = false;
            }

        } else { // ! ((cr != null) && (contenturi != null) && isImageUri(contenturi))
            status = false;
            if (XMP_UTILITY_DBG) {
                Log.d(TAG,"cr is null");
            }
        }

        // Any failure along the way discards even partially collected URIs.
        if (!status) {
            aUris = null;
        }

        return aUris;
    }

    /**
     * Performs the same two-step group lookup as getMultishotUris but returns the SIZE column of
     * the group's rows. The row count is limited to the distinct sequence count capped at
     * MAX_PICT_WITH_GROUPID_INT. Results are null on the same failures.
     */
    public static ArrayList<Long> getMultishotPictureSizes(ContentResolver cr, Uri contenturi) {
        int groupindex;
        int sizeindex;
        boolean shouldClose = false;
        Cursor cursor = null;
        boolean status = true;
        ArrayList<Long> aPictureSizes;

        aPictureSizes = new ArrayList<Long>();

        if ((cr != null) && (contenturi != null) && isImageUri(contenturi)) {
            try {
                cursor = cr.query(contenturi,
                        new String[] {"multiburst_group_id"},
                        null, //selection
                        null, //selectionArgs
                        null);

            } catch (Exception ex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ex.toString());
                status = false;
            }

            String groupid = null;
            if ((cursor != null) && (cursor.moveToFirst()) ) {
                groupindex = cursor.getColumnIndex("multiburst_group_id");
                groupid = cursor.getString(groupindex);
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            if (groupid != null) {

                try {
                    // For example, 9 rows spread over 8 distinct sequence numbers produce the
                    // limit string "6", and 4 distinct numbers produce "4".
                    String distinctsequencenumber = getStringDistinctSequenceNumber(
                            cr,
                            groupid,
                            MAX_PICT_WITH_GROUPID_INT);

                    // No sort order is passed, so the provider decides which rows fall within the
                    // limit.
                    cursor = cr.query(
                            Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .appendQueryParameter("limit", distinctsequencenumber).build(),
                            new String[]{Images.ImageColumns.SIZE},
                            "multiburst_group_id = ?",
                            new String[] { groupid }, null);

                } catch (Exception ex) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    Log.v(TAG, ex.toString());
                    status = false;
                }

                if ((cursor != null) && (cursor.moveToFirst()) ) {

                    sizeindex = cursor.getColumnIndex(Images.ImageColumns.SIZE);

                    do {
                        // Sizes are appended in cursor order, one per returned row.
                        aPictureSizes.add(Long.valueOf(cursor.getLong(sizeindex)));
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

            } else {
                status = false;
            }

        } else { // ! ((cr != null) && (contenturi != null) && isImageUri(contenturi))
            status = false;
            if (XMP_UTILITY_DBG) {
                Log.d(TAG,"cr is null");
            }
        }

        if (!status) {
            aPictureSizes = null;
        }

        return aPictureSizes;
    }

    private static boolean getUriAndMediaIdList(
              String groupid, ContentResolver cr, List<Integer> amediaid,
              List<Uri> afileuri, boolean onlydistinctsequencenumber ) {
        Cursor cursor = null;
        Cursor dataCursor = null;
        int mediaIDIndex;
        int dataIndex;
        boolean status = true;
        boolean shouldClose = false;

        Log.d(TAG,"groupid = " + groupid);

        // The lists are appended to, not cleared, so anything the caller put there stays at the
        // front.
        if ((cr != null) && (amediaid != null) && (afileuri != null)) {
            try {
                if (onlydistinctsequencenumber) {
                    String distinctsequencenumber =
                        getStringDistinctSequenceNumber(cr, groupid, MAX_PICT_WITH_GROUPID_INT);

                    // For example, with 8 rows but 3 distinct sequence numbers, only the 3 lowest
                    // image ids are read.
                    cursor = cr.query(MediaStoreMotExt.Images.Multishots.getContentUri("external")
                                            .buildUpon()
                                               .appendQueryParameter("limit",
                                                       distinctsequencenumber).build(),
                                            new String[]{"image_id"},
                                            "multiburst_group_id = ?",
                                            new String[] { groupid }, "image_id ASC");
                } else {
                    cursor = cr.query(MediaStoreMotExt.Images.Multishots.getContentUri("external"),
                                            new String[]{"image_id"},
                                            "multiburst_group_id = ?",
                                            new String[] { groupid }, "image_id ASC");
                }
            } catch (SQLiteDiskIOException ioex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ioex.toString());
                status = false;
            } catch (Exception ex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ex.toString());
                status = false;
            }

            // An empty or failed query leaves both lists unchanged; status is false only if the
            // query threw.
            if((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst() ) {
                mediaIDIndex = cursor.getColumnIndex("image_id");
                do {
                    Integer id = new Integer(cursor.getInt(mediaIDIndex));

                    // Ids of zero or below are skipped without touching status.
                    if((id != null) && (id.intValue() > 0)) {

                        try {
                            // The "limit" parameter of 1 restricts the path lookup to one row per
                            // id.
                            dataCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                                        .appendQueryParameter("limit", "1").build(),
                                                    new String[] { MediaStore.Images.Media.DATA},
                                                    MediaStore.Images.Media._ID + " = ?",
                                                    new String[] { Long.toString(id.intValue()) }, null);
                        } catch (SQLiteDiskIOException ioex) {
                            if (dataCursor != null) {
                                dataCursor.close();
                                dataCursor = null;
                            }
                            Log.v(TAG, ioex.toString());
                            // A failed path lookup marks the whole call failed, but the loop
                            // continues and the rest of the group is still collected.
                            status = false;
                        } catch (Exception ex) {
                            if (dataCursor != null) {
                                dataCursor.close();
                                dataCursor = null;
                            }
                            Log.v(TAG, ex.toString());
                            status = false;
                        }

                        if ((dataCursor != null) && (dataCursor.getCount() > 0) && (dataCursor.moveToFirst()) ) {
                            dataIndex = dataCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            String filename = dataCursor.getString(dataIndex);

                            // A row without a path is dropped from both lists together, which
                            // keeps them aligned.
                            if (filename != null) {
                                afileuri.add(Uri.fromFile(new File(filename)));
                                amediaid.add(id);
                            }
                        }

                        if (dataCursor != null) {
                            dataCursor.close();
                            dataCursor = null;
                        }
                    }
                } while (cursor.moveToNext());

                if (dataCursor != null) {
                    dataCursor.close();
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } else {
            status = false;
        }

        return status;
    }

    public static boolean isImageUri(Uri uri) {
        if (uri == null) {
            return false;
        } else {
            String uristring = uri.toString();
            return uristring.startsWith(Images.Media.EXTERNAL_CONTENT_URI
                                                           .toString());
        }
    }

    /**
     *
     * Compute the distinct sequence number Object. If the query fails,
     * the distinct sequence number is set to 0.
     *
     * If distinct sequence number greater than max number returns maxNumber
     *
     * @param cr content resolver
     * @param groupid group id
     * @param maxNumber upper bound, 0 for none
     * @return A string that represents the Number
     */
    public static String getStringDistinctSequenceNumber(
                ContentResolver cr,
                String groupid,
                int maxNumber) {
        boolean shouldClose = false;
        Cursor cursor = null;
        int distinctsequencenumber;

        distinctsequencenumber = 0;

        if(cr != null) {
            try {
                // Placing DISTINCT in the projection makes the provider return one row per
                // sequence_number, so the row count equals the number of distinct values.
                cursor = cr.query(MediaStoreMotExt.Images.Multishots.getContentUri("external"),
                                    new String[]{"DISTINCT " +
                                                 "sequence_number"},
                                    "multiburst_group_id = ?",
                                    new String[] { groupid }, null);
            } catch (SQLiteDiskIOException ioex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ioex.toString());
            } catch (Exception ex) {
                if (shouldClose) {
                    cursor.close();
                    cursor = null;
                }
                Log.v(TAG, ex.toString());
            }

            if(cursor != null) {
                // For example, 4 distinct values with maxNumber 6 give "4", while 9 values give
                // "6"; with maxNumber 0, 9 values stay 9.
                distinctsequencenumber = cursor.getCount();

                // Cap the count at maxNumber (0 means no cap).
                if (maxNumber != 0)
                    if(distinctsequencenumber > maxNumber) {
                        distinctsequencenumber = maxNumber ;
                }
                cursor.close();
            }
        }

        // A null resolver yields "0", the same as a query that threw.
        return new Integer(distinctsequencenumber).toString();
    }

}
