package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

/**
 * Helper class for adding  tags to database.
 * This class helps in processing of the tags like the faces and other
 */
public class TagDBHelper {

    /*
     * helper class.
     */
    private void TagDBHelper() {
    }

    private static final String TAG = "TagDBHelper";

    /**
     * Retrieves cursor to Media Ids of media items without tags.
     * @return the cursor
     */
    public static Cursor getMediaWithoutTags(final Context context, final int mediaType) {
        return TimeLineCursorHelper.getMediaIdCursorWithNoTags(context, mediaType, 0L, 0L);
    }

    /**
     * Populate the attribute_table with the tag information for a media_id.
     * @param cr
     * @param mediaId
     * @param mediaMimeType
     * @param tagType
     * @param tagTitle
     * @param personId
     * @param trx
     * @param try_
     * @param trw
     * @param trh
     */
    public static boolean setFaceTagForImageId(final ContentResolver cr,
            final String mediaId,
            final String mediaMimeType,
            final int    tagType,
            final String tagTitle,
            final long   personId, final int trx, final int try_, final int trw, final int trh) {
        // Only type 2 with a non-negative personId becomes PEOPLE. A type 2 tag with a negative
        // personId is stored as KEYWORD without attribute_data7.
        String strTagType = "KEYWORD";
        // tag type 2 is a face tag
        if ((tagType == GlobalConfig.TAG_TYPE_FACE) && (personId >= 0)) {
            strTagType = "PEOPLE";
        }
        boolean isTagExist = false;

        // Any mime type that BGUtils does not report as video, including null or unknown ones, is
        // filed under the image type.
        String media_type = MediaStoreMotExtensions.Image.TYPE;

        if (BGUtils.isVideoMimeType(mediaMimeType)) {
            media_type = MediaStoreMotExtensions.Video.TYPE;
        }

        // to find if tag already exist for given person
        Cursor tagWorksCur = null;
        try {
            // The duplicate check looks only at title, AreaTag mime type, media type and media id.
            // The rectangle and personId are ignored, so a second box with the same title on the
            // same item is not inserted. A KeyWordTag row with that name does not block the
            // insert.
            final String tagWhere = "attribute_data1=? AND attribute_mimetype=? AND media_type_uri=?" +
                                    " AND media_id=?";
            tagWorksCur = cr.query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                                   new String[] { "media_id" }, tagWhere,
                                   new String[] { tagTitle, MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE,
                                   media_type, mediaId }, null);
            // A null cursor counts as no existing tag, so the insert still goes ahead.
            if (tagWorksCur != null && tagWorksCur.getCount() > 0) {
                isTagExist = true;
            }
        } finally {
            // The cursor is closed in finally so it is released even if the query throws.
            if (tagWorksCur != null) {
                tagWorksCur.close();
            }
        }

        if (!isTagExist) {
        	
        	// attribute_data2..5 hold the rectangle exactly as passed. The row always uses the
        	// AreaTag mime type, even when attribute_data6 is KEYWORD.
        	ContentValues values = new ContentValues(8);
            values.put("media_type_uri", media_type);
            values.put("media_id", mediaId);
            values.put("attribute_data1", tagTitle);
            values.put("attribute_data2", trx);
            values.put("attribute_data3", try_);
            values.put("attribute_data4", trw);
            values.put("attribute_data5", trh);
            values.put("attribute_data6", strTagType);
            if(strTagType.equalsIgnoreCase("PEOPLE")) {
            	values.put("attribute_data7", personId);
            }
            values.put("attribute_mimetype",
                       MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE);
            // The insert result is not checked. True means the insert was attempted; false only
            // means a matching row already existed. The check and the insert are two separate
            // provider calls.
            cr.insert(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, values);
            return true;
        } else {
            return false;
        }
    }

    /** delete the old tag in case face/id tag is changed
     * @param context
     * @param mediaId
     * @param mimeType
     * @param tagName
     * @param tagType
     */
    public static void deleteTagFromMedia(Context context,String mediaId,
            final String mimeType, final String tagName, final String tagType) {
        if (Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.i(TAG,"deleteTagFromMedia()::tagType=",tagType,
                    " mediaId=",mediaId, " mimeType=",mimeType," tagName=",tagName);
        }
        String media_type = MediaStoreMotExtensions.Image.TYPE;

        if (BGUtils.isVideoMimeType(mimeType)) {
            media_type = MediaStoreMotExtensions.Video.TYPE;
        }
        // tagType is bound to attribute_mimetype, so callers must pass a content item type here,
        // not KEYWORD or PEOPLE. Media type is derived from mimeType the same way as in
        // setFaceTagForImageId.
        final String whereClause = "attribute_data1=? AND media_type_uri=? AND media_id=? AND attribute_mimetype=? ";

        final int nRowsDeleted = context.getContentResolver()
                .delete(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, whereClause,
                        new String[] { tagName,media_type,mediaId,tagType });
        if (Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.i(TAG, "nRowsDeleted=",nRowsDeleted);
        }
    }

    /**
     * Delete all tags association from media db.
     * @param cr
     * @param tagId tag name
     */
    public static boolean deleteTag(final ContentResolver cr, final String tagId) {
        // Removes rows with this name from every media item, for both keyword and area tags.
        // Returns true only if at least one row was deleted.
        final String strWhere = "attribute_data1=? AND " +
                " ( attribute_mimetype=? OR attribute_mimetype=? )";

        final int nRowsDeleted = cr
                .delete(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                        strWhere,
                        new String[] {
                                tagId,
                                MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE,
                                MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE });

        boolean status = false;
        if (nRowsDeleted > 0) {
            status = true;
        }

        return status;
    }

    /**
     * Remove a existing association between tag and a photo by deleting db record.
     * @param cr
     * @param tagId
     * @param mediaId
     * @param mediaType
     */
    public static void removeTagAssociationFromMedia(final ContentResolver cr,
            final String tagId, final String mediaId, final String mediaType) {

        // An empty or null mediaId or mediaType makes this a silent no-op, and no row is deleted.
        if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaType)) {
            final String strWhere =
                    "attribute_data1=? AND media_type_uri=? AND media_id=? " + "AND " +
                            " ( attribute_mimetype=? OR attribute_mimetype=? )";

            final int nRowsDeleted = cr.delete(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                    strWhere, new String[] { tagId, mediaType, mediaId,
                    MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE,
                    MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE });

            if (Logger.isLoggable(TAG,Log.DEBUG)) {
                Logger.i(TAG, "nRowsDeleted=",nRowsDeleted);
            }
        }
    }

    /**
     * Remove existing associations between tags and a photo by deleting db record.
     *
     * @param cr
     * @param mediaId
     * @param mediaType
     */
    public static void removeAllTagAssociationFromMedia(final ContentResolver cr, final String mediaId,
            final String mediaType) {
        if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaType)) {
            // Deletes every keyword and area tag on the item whatever its name. Rows with other
            // attribute mime types are kept.
            final String strWhere =
                    "media_type_uri=? AND media_id=? " + "AND " +
                            " ( attribute_mimetype=? OR attribute_mimetype=? )";

            final int nRowsDeleted =
                    cr.delete(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                            strWhere,
                            new String[] { mediaType, mediaId,
                                    MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE,
                                    MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE });

            if (Logger.isLoggable(TAG,Log.DEBUG)) {
                Logger.i(TAG, "nRowsDeleted=",nRowsDeleted);
            }
        }
    }

    /**
     * Update tag association information.
     * <p>
     * <b>Note</b>: This function assumes the tag name has been validated before
     * calling it.
     * </p>
     *
     * @param cr - Content Resolver
     * @param tagOldName - Old tag name
     * @param tagNewName - New tag name
     */
    public static void updateTag(final ContentResolver cr, final String tagOldName,
            final String tagNewName) {
        // Renames the tag on every media item, for both keyword and area rows. Nothing happens if
        // either name is empty.
        if (!TextUtils.isEmpty(tagOldName) && !TextUtils.isEmpty(tagNewName)) {
            /*
             * Fill in the table and prepare data for insert to database.
             */
            final ContentValues updateValues = new ContentValues(1);
            updateValues.put("attribute_data1", tagNewName);

            final String strWhere = "attribute_data1=? AND " +
                    " ( attribute_mimetype=? OR attribute_mimetype=? )";

            final int nRowsUpdated = cr.update(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                    updateValues,
                    strWhere, new String[] { tagOldName,
                        MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE,
                            MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE });

            if (Logger.isLoggable(TAG,Log.DEBUG)) {
                Logger.i(TAG, "nRowsUpdated=",nRowsUpdated);
            }
        }
    }

    /**
     * Associate a tag with a photo.
     * <p>
     * <b>Note</b>: This function does NOT check against duplication so the caller should
     * be aware of.
     * </p>
     *
     * @param cr
     * @param tagName   -
     * @param mediaId    -  media ID
     * @param mediaType - uri of the media item
     */
    public static void insertTagAssociation(final ContentResolver cr, final String tagName,
            final String mediaId, final String mediaType) {
        // Any empty argument skips the insert. The row carries no rectangle and is always typed
        // KEYWORD. The returned URI is only logged, so a failed insert goes unreported.
        if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(mediaId) &&
                !TextUtils.isEmpty(mediaType)) {
            /*
             * Fill in the table and prepare data for insert to database.
             */
            final ContentValues values = new ContentValues(4);

            values.put("attribute_data1", tagName);
            values.put("media_id", mediaId);
            values.put("media_type_uri", mediaType);
            values.put("attribute_data6", "KEYWORD");
            values.put("attribute_mimetype",
                    MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE);

            /*
             * Do the insert and save result.
             */
            final Uri insertedUuri = cr
                    .insert(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI, values);

            if (Logger.isLoggable(TAG,Log.DEBUG)) {
                Logger.i(TAG, "insertedUuri=",insertedUuri);
            }
        }
    }

    /**
     * (public method) Gets the tags associated to a given media item from
     * database. User should own the responsibility for closing the cursor
     * when processing completes.
     *
     * @param cr
     * @param mediaId
     *            of the media item
     * @return cursor of all the tags for the specified media item
     */
    public static Cursor queryTagsForMedia(final ContentResolver cr, final String mediaId,
            final String mediaType, final String[] proj, final String sort) {
        String strWhere;
        Cursor cursor = null;
        // Returns null when mediaId or mediaType is empty, so callers must null-check before use
        // and close the cursor otherwise. Unlike the other methods, the selection binds media_id
        // before media_type_uri.
        if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaType)) {
            strWhere =
                    "media_id=? AND media_type_uri=?" +
                            " AND (attribute_mimetype=?" + " OR attribute_mimetype=?)";
            Uri uri = MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI;
            // The distinct=true parameter goes to the provider with the query. Both AreaTag and
            // KeyWordTag rows match the selection.
            uri = uri.buildUpon()
                     .appendQueryParameter("distinct", "true")
                     .build();
            cursor = cr.query(uri, proj, strWhere,
                        new String[] { mediaId, mediaType,
                                MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE,
                                MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE }, sort);
        }

        return cursor;
    }
}
