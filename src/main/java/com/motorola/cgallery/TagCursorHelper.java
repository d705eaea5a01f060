/*
 * Reads tags from the media-attribute content provider, grouped by attribute_data1 so that each
 * cursor row is one distinct tag with a cover media id, its type and a media count. createCursor
 * stores that cursor in mainCursor, and the per-position accessors move it before reading, so it
 * must exist before any accessor is called. The accessors are synchronized because they share its
 * position. createFilterCursor returns a prefix-matched cursor of the same shape, and getUris
 * turns a set of tag names into content URIs of the media that carry them.
 */
package com.motorola.cgallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;

import java.util.ArrayList;

public class TagCursorHelper extends CursorHelper {
    private static final String TAG = "CG:TagCrsrHlpr";

    private static final String sSelectionTag = "_count > 0";

    /**
     * createFilterCursor fills the placeholder with the typed prefix plus a wildcard.
     */
    private static final String sSelectionLikeClauseTag = "attribute_data1 like ?";

    /**
     * TAG_ID and TAG_DATA both read column 0, so a tag's id and its display text are the same
     * attribute_data1 value.
     */
    private static final int TAG_ID = 0;

    private static final int TAG_DATA = 0;

    private static final int TAG_MEDIA_ID = 1;

    private static final int TAG_MEDIA_TYPE = 2;

    private static final int TAG_MEDIA_COUNT = 3;

    static final String TAG_PROJECTION_KEYWORDS[] = {
            "attribute_data1" /* TAG_ID/TAG_DATA */,
            "media_id" /* TAG_MEDIA_ID */,
            "media_type_uri" /* TAG_MEDIA_TYPE */,
            "_count" /* TAG_MEDIA_COUNT */,
    };

    public TagCursorHelper(Context context) {
        super(context);

    }

    @Override
    public Cursor createFilterCursor(String textFilter)
    {
        Cursor c = null;
        // A null filter yields no cursor rather than the full list. For example, "be" matches rows
        // whose attribute_data1 starts with be. The result is returned but not stored in
        // mainCursor.
        if (textFilter != null) {
        c = mContentResolver.query(MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI.buildUpon()
                .appendQueryParameter("groupby", "attribute_data1").build(),
                TAG_PROJECTION_KEYWORDS,
                sSelectionLikeClauseTag, new String[] {
                    textFilter + "%"
                }, null);
            }
        return c;
    }

    @Override
    public Cursor createCursor(int filterFlags, int sortCriteria, int sortOrder) {
        // The tag query does not use the filter flags, sort criteria or sort order; its result
        // becomes the cursor that each accessor reads.
        mainCursor = createDistinctTagsCursor(filterFlags, sortOrder);
        return mainCursor;
    }

    private Cursor createDistinctTagsCursor(int filterFlags, int sortOrder) {
        Cursor c = null;

        Uri groupByUri = MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI.buildUpon()
                .appendQueryParameter("groupby", "attribute_data1").build();
        // Sorting on UPPER makes the order case-insensitive, with locale-aware collation.
        String sort_by = "UPPER (attribute_data1) COLLATE LOCALIZED ASC";

        c = mContentResolver.query(groupByUri,
                TAG_PROJECTION_KEYWORDS, null, null,
                sort_by);

        try {

                if ((c != null) && Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getColumnCount=", c.getColumnCount()
                            + " getCount=" + c.getCount());
                }

                // The loop only logs each row and leaves the cursor past the end; the accessors
                // reposition it with moveToPosition.
                if (c.moveToFirst() && c.getCount() > 0) {
                    do {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "TAG_ID=", c.getString(TAG_ID));
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "Count=", c.getString(TAG_MEDIA_COUNT));
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "MediaId=", c.getString(TAG_MEDIA_ID));
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "MediaType=", c.getString(TAG_MEDIA_TYPE));
                        }
                    } while (c.moveToNext());
                }
        } catch (Exception e) {
            // failures while logging the cursor contents are ignored
        }
        return c;
    }

    @Override
    public synchronized String getId(int position) {
        String sid;
        // The moveToPosition result is not checked, so position must lie within the cursor's rows.
        mainCursor.moveToPosition(position);
        sid = mainCursor.getString(TAG_ID);
        return sid;
    }

    @Override
    public synchronized String getData(int position) {
        String data;
        mainCursor.moveToPosition(position);
        data = mainCursor.getString(TAG_DATA);
        return data;
    }

    @Override
    public synchronized int getMediaCount(int position) {
        int mediaCount;
        mainCursor.moveToPosition(position);
        mediaCount = mainCursor.getInt(TAG_MEDIA_COUNT);
        return mediaCount;
    }

    @Override
    public synchronized Uri getCoverMediaUri(int position) {

        mainCursor.moveToPosition(position);
        Uri baseUri;
        // Picks the images or video table from the stored media type string, with any non-image
        // type counting as video, then appends the media id parsed as an int.
        if (MediaStoreMotExtensions.Image.TYPE.equals(mainCursor.getString(TAG_MEDIA_TYPE))) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Uri uri = ContentUris.withAppendedId(baseUri, Integer.parseInt(mainCursor.getString(TAG_MEDIA_ID)));

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getCoverMediaUri()::uri =", uri);
        }

        return uri;
    }

    @Override
    public synchronized long getCoverMagic(int position) {
        mainCursor.moveToPosition(position);

        long id = -1;

        Uri baseUri;
        if (MediaStoreMotExtensions.Image.TYPE.equals(mainCursor.getString(TAG_MEDIA_TYPE))) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Uri uri = ContentUris.withAppendedId(baseUri, Integer.parseInt(mainCursor.getString(TAG_MEDIA_ID)));

        // Looks up the cover's MINI_THUMB_MAGIC; -1 comes back when the query returns no cursor or
        // no row.
        Cursor c = mContentResolver.query(uri, new String[] {
                MediaStore.Images.Media.MINI_THUMB_MAGIC
        }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
        }
            c.close();
        }
        return id;
    }

    @Override
    public synchronized String getCoverMediaId(int position) {
        String sMediaId;
        mainCursor.moveToPosition(position);
        sMediaId = mainCursor.getString(TAG_MEDIA_ID);
        return sMediaId;

    }

    @Override
    public synchronized String getCoverMediaType(int position) {
        String sMediaType;
        mainCursor.moveToPosition(position);
        sMediaType = mainCursor.getString(TAG_MEDIA_TYPE);
        return sMediaType;
    }

    @Override
    protected ArrayList<Uri> getUris(String[] listTagdIs, int mediaType) {
        ArrayList<Uri> mediaUriList = null;
        Uri mediaUri;
        // A null or empty tag list returns null rather than an empty list.
        if (listTagdIs == null || listTagdIs.length == 0) {
            return null;        }
        mediaUriList = new ArrayList<Uri>();
        String dbMediaType = null;
        // Other mediaType values leave dbMediaType null, so no media-type restriction is added to
        // the query.
        if (mediaType == GlobalConfig.MEDIA_TYPE_VIDEO) {
            dbMediaType = MediaStoreMotExtensions.Video.TYPE;
        }
        else if (mediaType == GlobalConfig.MEDIA_TYPE_IMAGE) {
            dbMediaType = MediaStoreMotExtensions.Image.TYPE;
        }

        Cursor c = null;
        StringBuilder tagList = new StringBuilder("(");
        boolean firstElement = true;
        String tagId;
        // Each tag is SQL-escaped and comma-joined; for example, {"sea", "dog's"} becomes ( 'sea'
        // , 'dog''s' ) for the IN clause.
        for (int index = 0; index < listTagdIs.length; index++) {
            tagId = listTagdIs[index];
            if (!firstElement) {
                tagList.append(" , ");
            }
            firstElement = false;
            DatabaseUtils.appendEscapedSQLString(tagList, tagId);
        }

        tagList.append(" ) ");
        // Keeps rows for those tags whose attribute MIME type is either the area-tag or the
        // keyword-tag item type, which are bound as the two selection arguments.
        String whereClause = "attribute_data1" + " IN " + tagList.toString()
        + " " + "AND" + " " + "("
            +  "attribute_mimetype" + "=?"
            + " " + "OR" + " "
            + "attribute_mimetype" + "=?"
            + " " + ")";

        if (dbMediaType != null) {
            whereClause += " AND " +  "media_type_uri" + " = "
                    + DatabaseUtils.sqlEscapeString(dbMediaType);
        }
        Uri distinctTag = MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI.buildUpon()
            .appendQueryParameter("distinct", "true").build();
        c = mContentResolver.query(distinctTag, new String[] {
                "media_id",
                "media_type_uri"
        }, whereClause, new String[] {
                MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE,
                MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE
        } /* selectionArgs */, null /* sortOrder */);

        try {
        // A null cursor returns null; the finally block still runs but has nothing to close.
        if (c == null)
            return null;

        if (c.moveToFirst()) {
            do {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getImageIds()::MediaId =", c.getString(0));
                }
                Logger.i(TAG, "getImageIds():: Mime Type="+ c.getString(1));

                    String mime_type = c.getString(1);
                    Long media_id = Long.valueOf(c.getLong(0));
                    // Any row whose type is not the image type is treated as video.
                    if (MediaStoreMotExtensions.Image.TYPE.equals(mime_type)) {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                media_id);
                    } else {
                        mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                media_id);
                    }
                    mediaUriList.add(mediaUri);
            } while (c.moveToNext());
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The list can be empty when no matching media rows are found.
        return mediaUriList;
    }

}
