package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.XMPIOHelper;

import java.util.ArrayList;
import java.util.Map;

public class OnlineLocalConnectionHelper {
    /**
     * Log tag shared by the Logger calls in this class; most debug messages are written only when
     * Logger.isLoggable reports DEBUG for it.
     */
    private static final String TAG = BGUtils.getCGTag("OnlnLclCnctnHlpr");

    /**
     * Columns read from the VisualMedia table when getSharedOnlineMedia builds its "Local" entry.
     * The private index constants are positions in the array below, so reordering the array means
     * renumbering them.
     */
    public static class LocalMediaProjection {
        private static final int DATE_TAKEN = 0;
        private static final int MIME_TYPE = 1;
        private static final int SIZE = 2;
        private static final int TITLE = 3;
        private static final int DESCRIPTION = 4;
        private static final int LOCATION = 5;
        private static final int ID = 6;
        private static final int DATA = 7;

        /**
         * Order is fixed by the index constants above: for example, DATA = 7 reads "_data", the
         * absolute file path.
         */
        public static final String[] PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE = new String[] {
                "datetaken", // 0
                "mime_type", // 1
                "_size", // 2
                "title", // 3
                "description", // 4
                "location", // 5
                "_id", // 6
                "_data", // 7
        };
    }

    /**
     * Projection for rows of the online media cache. Indexes 1 to 4 give the four-part identity
     * (provider, user, album, media) that ProviderUtils upload and delete calls expect.
     */
    public static class OnlineMediaProjection {
        public static final int ID = 0;
        public static final int PROVIDER = 1;
        public static final int PROVIDER_USER_ID = 2;
        public static final int PROVIDER_ALBUM_ID = 3;
        public static final int PROVIDER_MEDIA_ID = 4;

        /**
         * Used both by ProviderUtils.getLocalAlbumMediaCached and by the direct local_media_id
         * query on CMPGallery.Gallery.Media.
         */
        public static final String[] PROJECTION_ONLINE_MEDIA_CACHE = {
                "_id", // 0
                "provider", // 1
                "provider_user_id", // 2
                "provider_album_id", // 3
                "provider_media_id", // 4
        };
    }

    /**
     * Holds index constants for two different cursors. TAG_NAME and TAG_MEDIA_ID index
     * PROJECTION_FACE_TAGS; the rest index this class's PROJECTION_ONLINE_MEDIA_CACHE. That is why
     * ID and TAG_NAME can both be 0.
     */
    public static class OnlineLocalMediaProjection {
        public static final int TAG_NAME = 0;
        public static final int TAG_MEDIA_ID = 1;
        public static final int ID = 0;
        public static final int PROVIDER = 1;
        public static final int PROVIDER_USER_ID = 2;
        public static final int PROVIDER_ALBUM_ID = 3;
        public static final int PROVIDER_MEDIA_ID = 4;
        public static final int MIME_TYPE = 5;
        public static final int CREATED_TIME = 6;
        /**
         * Despite the name, index 7 reads the "provider_media_small_url" column.
         */
        public static final int PROVIDER_URL = 7;
        public static final int DESCRIPTION = 8;
        public static final int TITLE = 9;
        public static final int CAPTION = 10;
        /**
         * Wider version of OnlineMediaProjection's array: the first five positions match it,
         * followed by the descriptive columns that getSharedOnlineMedia copies into each result.
         */
        public static final String[] PROJECTION_ONLINE_MEDIA_CACHE = {
                "_id", // 0
                "provider", // 1
                "provider_user_id", // 2
                "provider_album_id", // 3
                "provider_media_id", // 4
                "mime_type", // 5
                "created_time", // 6
                "provider_media_small_url", // 7
                "description", // 8
                "title", // 9
                "caption", // 10
        };

        /**
         * Passed to ProviderUtils.getMediaTagsCachedAggregated; each row pairs a tag name with the
         * provider media id it belongs to.
         */
        public static final String[] PROJECTION_FACE_TAGS = {
                "name", // 0
                "provider_media_id", // 1
        };
    }

    /**
     * Projection for rows of the online album cache; it has no media id, so album uploads and
     * deletes pass null for that argument.
     */
    public static class OnlineAlbumProjection {
        public static final int ID = 0;
        public static final int PROVIDER = 1;
        public static final int PROVIDER_USER_ID = 2;
        public static final int PROVIDER_ALBUM_ID = 3;

        public static final String[] PROJECTION_ONLINE_ALBUM_CACHE = {
                "_id", // 0
                "provider", // 1
                "provider_user_id", // 2
                "provider_album_id", // 3
        };
    }

    /**
     * Class-level indexes into PROJECTION_LOCAL_FACE_TAGS. getTagsListFromCursor declares local
     * variables with the same values instead of using these.
     */
    static final int TAG_ID = 0;

    static final int TAG_NAME = 1;

    static final int TAG_LOCATION_X1 = 2;

    static final int TAG_LOCATION_X2 = 3;

    static final int TAG_LOCATION_Y1 = 4;

    static final int TAG_LOCATION_Y2 = 5;

    static final int TAG_TYPE = 6;

    /**
     * Index 8 reads "attribute_data7"; position 7 ("attribute_data6") has no constant.
     */
    static final int CONTACT_ID = 8;

    /**
     * Extension-attribute columns read for a tag row: data1 is the tag name, data2 to data5 are
     * the X1, X2, Y1, Y2 bounds, attribute_mimetype is the tag kind, and data7 is the contact id.
     */
    public static final String[] PROJECTION_LOCAL_FACE_TAGS = {
            "_id", // 0
            "attribute_data1", // 1
            "attribute_data2", // 2
            "attribute_data3", // 3
            "attribute_data4", // 4
            "attribute_data5", // 5
            "attribute_mimetype", // 6
            "attribute_data6", // 7
            "attribute_data7", // 8
    };

    /**
     * Tag description handed to addTagsToMedia. That method reads only tagType, tagName and
     * contactId; the position and size fields are carried but not read there.
     */
    public static class TagInfo {
        int tagType;

        String tagName;

        String tagId;

        String contactId;

        float xCentrePercent;

        float yCentrePercent;

        float widthPercent;

        float heightPercent;

        TagInfo() {}
    }

    /**
     * Identity of one online copy of a local item. isLocalAlbumUploaded fills providerMediaId with
     * null because album rows carry no media id.
     */
    public static class OnlineProviderDetails extends ProviderDetails {
        public String providerMediaId;

        public OnlineProviderDetails(String provider, String providerUserId,
                String providerAlbumId, String providerMediaId) {
            super(provider, providerUserId, providerAlbumId);
            this.providerMediaId = providerMediaId;
        }

        /**
         * Prints all four identity parts, which makes it useful for logging a list of mapped
         * copies.
         */
        public String toString() {
            return "{" + "provider=" + provider + " providerUserId=" + providerUserId
                    + " providerAlbumId=" + providerAlbumId + " providerMediaId=" + providerMediaId
                    + "}";
        }
    }

    /**
     * One entry returned by getSharedOnlineMedia. The local entry has provider "Local", a
     * MediaStore _id in providerMediaId, and file and mimeType set. Online entries carry the first
     * matching tag name in location, and file and mimeType are null.
     */
    public static class OnlineProviderMediaDetails extends ProviderDetails {
        public String providerMediaId;
        public String providerUrl;
        public String title;
        public String description;
        public String caption;
        public String createdTime;
        public String location;
        public String file;
        public String mimeType;

        public OnlineProviderMediaDetails(String provider, String providerUserId,
                String providerAlbumId, String providerMediaId, String providerUrl, String title,
                String description, String caption, String createdTime, String location,
                String file, String mimeType) {
            super(provider, providerUserId, providerAlbumId);
            this.providerMediaId = providerMediaId;
            this.providerUrl = providerUrl;
            this.title = title;
            this.description = description;
            this.caption = caption;
            this.createdTime = createdTime;
            this.location = location;
            this.file = file;
            this.mimeType = mimeType;
        }

        /**
         * Leaves out file and mimeType, so the local and online entries of a list print with the
         * same shape.
         */
        public String toString() {
            return "{" + "provider=" + provider + " providerUserId=" + providerUserId
                    + " providerAlbumId=" + providerAlbumId + " providerMediaId=" + providerMediaId
                    + " providerUrl=" + providerUrl + " title=" + title + " description="
                    + description + " caption=" + caption + " createdTime=" + createdTime
                    + " location=" + location + "}";
        }
    }

    /**
     * Finds the cached online copy of mediaFilePath on the current SD card and uploads new title,
     * caption, description and location to it. Only the first mapped row is updated, even if the
     * file was shared to several providers. If there is no mapping, it only logs. Map values must
     * be Strings; any other type makes the casts throw, and the exception is rethrown to the
     * caller.
     */
    public static void updateLocalMediaInfo(Context ctx, String mediaFilePath,
            Map<String, ?> mapFields) throws Exception {
        Cursor mediaMapping = ProviderUtils.getLocalAlbumMediaCached(ctx.getContentResolver(),
                CMPShare.MediaSharing.getSDCardID(), mediaFilePath,
                OnlineMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE);
        if (mediaMapping != null) {
            // On an empty cursor moveToFirst already returns false, so the count check is only a
            // second guard for the same case.
            if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
                CMPGallery.Gallery.MediaMetaHolder newPhotoInfo = new CMPGallery.Gallery.MediaMetaHolder();
                try {
                    newPhotoInfo.title = (String) mapFields.get("TITLE");
                    newPhotoInfo.caption = (String) mapFields.get("CAPTION");
                    newPhotoInfo.description = (String) mapFields
                            .get("DESCRIPTION");
                    newPhotoInfo.location = (String) mapFields.get("LOCATION");
                } catch (Exception e) {
                    throw e;
                }

                // Passes the local path next to the provider identity, and null for the final
                // argument.
                ProviderUtils.uploadMediaMetadata(
                        ctx,
                        mediaMapping.getString(OnlineMediaProjection.PROVIDER),
                        mediaMapping.getString(OnlineMediaProjection.PROVIDER_USER_ID),
                        mediaMapping.getString(OnlineMediaProjection.PROVIDER_ALBUM_ID),
                        mediaMapping.getString(OnlineMediaProjection.PROVIDER_MEDIA_ID),
                        CMPShare.MediaSharing.getSDCardID(), mediaFilePath, newPhotoInfo, null);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "updateLocalMediaInfo()::Local image is still just local");
                }
            }
            // Runs on both branches, so the cursor is closed whether or not a mapping was found.
            mediaMapping.close();
        }
    }

    /**
     * Uploads straight to the copy named by fbMedia, with no cache lookup. Unlike the local
     * variant, it also sends LATITUDE, LONGITUDE and MIMETYPE. The local path argument is null
     * because only the online identity is known.
     */
    public static void updateOnlineMediaInfo(Context ctx, OnlineProviderDetails fbMedia,
            Map<String, ?> mapFields) throws Exception {
        CMPGallery.Gallery.MediaMetaHolder newPhotoInfo = new CMPGallery.Gallery.MediaMetaHolder();
        try {
            newPhotoInfo.title = (String) mapFields.get("TITLE");
            newPhotoInfo.caption = (String) mapFields.get("CAPTION");
            newPhotoInfo.description = (String) mapFields.get("DESCRIPTION");
            newPhotoInfo.location = (String) mapFields.get("LOCATION");
            newPhotoInfo.latitude = (String) mapFields.get("LATITUDE");
            newPhotoInfo.longitude = (String) mapFields.get("LONGITUDE");
            newPhotoInfo.mimetype = (String) mapFields.get("MIMETYPE");
        } catch (Exception e) {
            throw e;
        }
        ProviderUtils.uploadMediaMetadata(ctx, fbMedia.provider, fbMedia.providerUserId,
                fbMedia.providerAlbumId, fbMedia.providerMediaId,
                CMPShare.MediaSharing.getSDCardID(), null, newPhotoInfo, null);
    }

    /**
     * Album version of updateLocalMediaInfo: it looks up the cached album mapping for mediaAlbumID
     * and uploads to the first mapped album only. The media id argument is null and the local
     * album id goes in the path slot.
     */
    public static void updateLocalAlbumInfo(Context context, String mediaAlbumID,
            Map<String, ?> mapFields) throws Exception {
        Cursor albumMapping = ProviderUtils.getLocalAlbumCached(context.getContentResolver(),
                CMPShare.MediaSharing.getSDCardID(), mediaAlbumID,
                OnlineAlbumProjection.PROJECTION_ONLINE_ALBUM_CACHE);
        if (albumMapping != null) {
            if (albumMapping.moveToFirst() && albumMapping.getCount() > 0) {
                CMPGallery.Gallery.MediaMetaHolder newAlbumInfo = new CMPGallery.Gallery.MediaMetaHolder();
                try {
                    newAlbumInfo.title = (String) mapFields.get("TITLE");
                    newAlbumInfo.caption = (String) mapFields.get("CAPTION");
                    newAlbumInfo.description = (String) mapFields.get("DESCRIPTION");
                    newAlbumInfo.location = (String) mapFields.get("LOCATION");
                } catch (Exception e) {
                    throw e;
                }
                ProviderUtils.uploadMediaMetadata(
                        context,
                        albumMapping.getString(OnlineAlbumProjection.PROVIDER),
                        albumMapping.getString(OnlineAlbumProjection.PROVIDER_USER_ID),
                        albumMapping.getString(OnlineAlbumProjection.PROVIDER_ALBUM_ID),
                        null, CMPShare.MediaSharing.getSDCardID(), mediaAlbumID, newAlbumInfo, null);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "updateLocalAlbumInfo()::Local album is still just local");
                }
            }
            albumMapping.close();
        }
    }

    /**
     * Builds the same four-field holder as the other update methods. When a map is given, it
     * uploads only if the map flags previous album info.
     */
    public static void updateOnlineAlbumInfo(Context ctx, OnlineProviderDetails fbAlbum,
            Map<String, ?> mapFields) throws Exception {
        CMPGallery.Gallery.MediaMetaHolder newAlbumInfo = new CMPGallery.Gallery.MediaMetaHolder();
        try {
            newAlbumInfo.title = (String) mapFields.get("TITLE");
            newAlbumInfo.caption = (String) mapFields.get("CAPTION");
            newAlbumInfo.description = (String) mapFields.get("DESCRIPTION");
            newAlbumInfo.location = (String) mapFields.get("LOCATION");
        } catch (Exception e) {
            throw e;
        }

        // Boolean.parseBoolean accepts "true" in any letter case and returns false for null. For
        // example, "TRUE" uploads the holder together with the whole map, while a missing key or
        // "yes" uploads nothing.
        if(mapFields != null) {
            String hasPrevAlbumInfo = (String)mapFields.get("HasPrevAlbumInfo");
            if (Boolean.parseBoolean(hasPrevAlbumInfo)) {
                ProviderUtils.uploadMediaMetadata(ctx, fbAlbum.provider, fbAlbum.providerUserId,
                        fbAlbum.providerAlbumId, null, CMPShare.MediaSharing.getSDCardID(), null,
                        newAlbumInfo, mapFields, null);
            }
        } else {
            ProviderUtils.uploadMediaMetadata(ctx, fbAlbum.provider, fbAlbum.providerUserId,
                    fbAlbum.providerAlbumId, null, CMPShare.MediaSharing.getSDCardID(), null,
                    newAlbumInfo, null);
        }
    }

    /**
     * Returns one OnlineProviderDetails for each cache row whose local_media_id equals the given
     * key. The result is null for a null key, and an empty list when no row matches or the query
     * returns no cursor, so callers must handle both cases.
     */
    public static ArrayList<OnlineProviderDetails> isLocalMediaUploaded(Context context,
            String localMediaId) {
        ArrayList<OnlineProviderDetails> fsList = new ArrayList<OnlineProviderDetails>();
        if (localMediaId == null) {
            fsList = null;
        } else {
            // Queries the gallery media table directly instead of going through ProviderUtils, so
            // every mapped copy is returned, not only the first.
            Cursor mediaMapping = context.getContentResolver().query(CMPGallery.Gallery.Media.CONTENT_URI,
                    OnlineMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE,
                    "local_media_id=?", new String[] {
                            localMediaId
                    }, null);
            if (mediaMapping != null) {
                if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
                    do {
                        OnlineProviderDetails providerDetails = new OnlineProviderDetails(
                                mediaMapping.getString(OnlineMediaProjection.PROVIDER),
                                mediaMapping.getString(OnlineMediaProjection.PROVIDER_USER_ID),
                                mediaMapping.getString(OnlineMediaProjection.PROVIDER_ALBUM_ID),
                                mediaMapping.getString(OnlineMediaProjection.PROVIDER_MEDIA_ID));
                        fsList.add(providerDetails);
                    } while (mediaMapping.moveToNext());
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "isLocalMediaUploaded()::Local media is still just local");
                    }
                }
                mediaMapping.close();
            }
        }
        return fsList;
    }

    /**
     * Builds the local key from the Uri, for example "image/jpeg:<card id>:/sdcard/DCIM/a.jpg". If
     * either Uri lookup returns null, string concatenation places the text "null" in the key, and
     * that key will not match a cache row.
     */
    public static ArrayList<OnlineProviderDetails> isLocalMediaUploaded(Context context, Uri mediaId) {
        return isLocalMediaUploaded(context,getMediaTypeFromUri(context, mediaId) + ":"+
                CMPShare.MediaSharing.getSDCardID() + ":"+
                getLocalMediaPathFromUri(context, mediaId));
    }

    /**
     * Collects every known version of one local item. First comes a "Local" entry read from
     * VisualMedia by file path, when the key parses to a path and a row exists. Then comes one
     * entry per cached online copy. The list can be empty but is never null.
     */
    public static ArrayList<OnlineProviderMediaDetails> getSharedOnlineMedia(Context context,
            String localMediaId, boolean isImageGallery) {
        ArrayList<OnlineProviderMediaDetails> fsList = new ArrayList<OnlineProviderMediaDetails>();
            // MediaIdFields takes the file path back out of the "<type>:<card>:<path>" key; a null
            // path skips the local entry.
            String mMediaPath = new CMPShare.MediaSharing.MediaIdFields(localMediaId).getFilePath();
            if(mMediaPath != null) {
                String selection = "(_data=?)";
                Cursor c = context.getContentResolver().query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                        LocalMediaProjection.PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE,
                        selection, new String[] {
                                mMediaPath
                        }, null);
                if (c != null && c.moveToFirst()) {
                    // The local entry fills both the description and caption slots from the
                    // description column, and uses the date-taken value as createdTime.
                    OnlineProviderMediaDetails providerMediaDetails = new OnlineProviderMediaDetails(
                            "Local",
                            null,
                            null,
                            c.getString(LocalMediaProjection.ID),
                            null,
                            c.getString(LocalMediaProjection.TITLE),
                            c.getString(LocalMediaProjection.DESCRIPTION),
                            c.getString(LocalMediaProjection.DESCRIPTION),
                            c.getString(LocalMediaProjection.DATE_TAKEN),
                            c.getString(LocalMediaProjection.LOCATION),
                            c.getString(LocalMediaProjection.DATA),
                            c.getString(LocalMediaProjection.MIME_TYPE));

                    // Only the first VisualMedia row with this path is used.
                    fsList.add(providerMediaDetails);
                }
                if (c != null) {
                    c.close();
                }
            }

            // Same local_media_id lookup that isLocalMediaUploaded performs, but with the wider
            // projection so titles, URLs and times can be copied.
            Cursor mediaMapping = context.getContentResolver().query(CMPGallery.Gallery.Media.CONTENT_URI,
                    OnlineLocalMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE,
                    "local_media_id=?", new String[] {
                            localMediaId
                    }, null);
            if (mediaMapping != null) {
                if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {

                // Fetched once, before the loop over online rows, and rescanned for every row
                // instead of being queried per row.
                Cursor tagsCursor = ProviderUtils.getMediaTagsCachedAggregated(context.getContentResolver(),
                        localMediaId , true, OnlineLocalMediaProjection.PROJECTION_FACE_TAGS);

                        do {
                        String tagStr = null;
                        String cachedMediaID = mediaMapping.getString(OnlineLocalMediaProjection.PROVIDER_MEDIA_ID);
                        // For each online row, the tag cursor is rewound and the first tag with
                        // the same provider media id is kept. For example, with rows m1 and m2 and
                        // tags (Ann, m2), (Bob, m1), (Cy, m1), m1 gets Bob, m2 gets Ann, and Cy is
                        // never used.
                        if(tagsCursor != null && tagsCursor.moveToFirst()){
                            do {
                                String cursorMediaID = tagsCursor.getString(OnlineLocalMediaProjection.TAG_MEDIA_ID);
                                if(cursorMediaID.equals(cachedMediaID)) {
                                    tagStr = tagsCursor.getString(OnlineLocalMediaProjection.TAG_NAME); // first matching tag only
                                    break;
                                }
                            } while (tagsCursor.moveToNext());
                        }
                        // The matched tag name is passed in the location position, and file and
                        // mimeType are left null for online entries.
                        OnlineProviderMediaDetails providerMediaDetails = new OnlineProviderMediaDetails(
                                mediaMapping.getString(OnlineLocalMediaProjection.PROVIDER),
                                mediaMapping.getString(OnlineLocalMediaProjection.PROVIDER_USER_ID),
                                mediaMapping.getString(OnlineLocalMediaProjection.PROVIDER_ALBUM_ID),
                                cachedMediaID,
                                mediaMapping.getString(OnlineLocalMediaProjection.PROVIDER_URL),
                                mediaMapping.getString(OnlineLocalMediaProjection.TITLE),
                                mediaMapping.getString(OnlineLocalMediaProjection.DESCRIPTION),
                                mediaMapping.getString(OnlineLocalMediaProjection.CAPTION),
                                mediaMapping.getString(OnlineLocalMediaProjection.CREATED_TIME),
                                tagStr,
                                null,
                                null);


                        fsList.add(providerMediaDetails);
                    } while (mediaMapping.moveToNext());
                        // The tag cursor is closed here, after every online row has been read,
                        // because the loop above rescans it for each row.
                        if(tagsCursor != null){
                            tagsCursor.close();
                        }

                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "isLocalMediaUploaded()::Local media is still just local");
                    }
                }
                mediaMapping.close();
            }
        return fsList;
    }

    /**
     * Uri version; it builds the same "<mime>:<card>:<path>" key as the other Uri overloads before
     * delegating.
     */
    public static ArrayList<OnlineProviderMediaDetails> getSharedOnlineMedia(Context context,
            Uri mediaId, boolean isImageGallery) {
        return getSharedOnlineMedia(context, getMediaTypeFromUri(context, mediaId) + ":" +
                CMPShare.MediaSharing.getSDCardID() + ":"+
                getLocalMediaPathFromUri(context, mediaId),isImageGallery);
    }

    public static void afterUploadMedia(Context context,
            ArrayList<ProviderDetails> ProviderDetailsList, ArrayList<Uri> localMediaIDList){
    }

    public static void afterUploadAlbum(Context context,
            ArrayList<ProviderDetails> ProviderDetailsList, ArrayList<Uri> localMediaIDList){
    }

    public static void addLocalMediaToLocalAlbum(Context context, String localAlbumId,
            ArrayList<Uri> localMediaIDList){
    }

    /**
     * Compares by string prefix with the external images content URI. Any other Uri, including
     * internal image URIs, counts as not an image, and callers then use the video type.
     */
    private static boolean uriIsImage(Uri uri) {
        return uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

        /**
         * Builds the tag list sent for one local item. Area and keyword attribute rows for the
         * Uri's media id, sorted by name, become face or normal tags, and a non-empty location on
         * the media row adds one location tag. Returns null instead of an empty list when nothing
         * is found.
         */
        public static ArrayList<CgMedia.Media.Tag> getTagsListFromCursor(Context context, Uri uri) {
            // column indexes into PROJECTION_LOCAL_FACE_TAGS
            int tagName = 1;
            int tagLocationX1 = 2;
            int tagLocationX2 = 3;
            int tagLocationY1 = 4;
            int tagLocationY2 = 5;
            int tagType = 6;
            int contactId = 8;
            String media_id = uri.getLastPathSegment();
            String selectionArgs = null;
            boolean isImage = uriIsImage(uri);

            if (isImage) {
                selectionArgs = MediaStoreMotExtensions.Image.TYPE;
            } else {
                selectionArgs = MediaStoreMotExtensions.Video.TYPE;
            }

            // The two tag mime types are built into the SQL as quoted literals, while the media
            // type Uri and media id are bound as arguments.
            String selectionTemplate = "media_type_uri=? AND attribute_mimetype"
                    + " IN ('" + MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE
                    + "' , '"
                    + MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE
                    + "') AND media_id=?";


            Cursor localTagCursor = context
                     .getContentResolver()
                     .query(MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                             PROJECTION_LOCAL_FACE_TAGS,
                             selectionTemplate,
                     new String[] {
                            selectionArgs, media_id
                     }, "attribute_data1 ASC");
            ArrayList<CgMedia.Media.Tag> mTags = new ArrayList<CgMedia.Media.Tag>();
            if(localTagCursor != null && localTagCursor.moveToFirst()){
                do {
                    String tagTypeStr = localTagCursor.getString(tagType);

                    String name = localTagCursor.getString(tagName);

                    // -1 means no linked contact.
                    long contactIdStr = -1;

                    // The column is tested as text first, so a null or empty value keeps -1
                    // instead of being read as a number.
                    if(!TextUtils.isEmpty(localTagCursor.getString(contactId))){
                        contactIdStr = localTagCursor.getLong(contactId);
                    }

                    // Only area tags carry bounds. They are passed in X1, X2, Y1, Y2 order,
                    // matching columns 2 to 5. Every other type, meaning keyword tags under this
                    // filter, becomes a plain name tag.
                    if(MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE
                            .equals(tagTypeStr)) {
                        MediaCursorHelper.FaceTagInfo tagInfo = new MediaCursorHelper.FaceTagInfo(
                                name,
                                name,
                                tagTypeStr,
                                contactIdStr,
                                localTagCursor.getInt(tagLocationX1),
                                localTagCursor.getInt(tagLocationX2),
                                localTagCursor.getInt(tagLocationY1),
                                localTagCursor.getInt(tagLocationY2));
                        mTags.add(TagUtils.createFaceTagData(tagInfo));
                    } else {
                        MediaCursorHelper.TagInfo tagInfo = new MediaCursorHelper.TagInfo(
                                name,
                                name,
                                tagTypeStr);
                        mTags.add(TagUtils.createNormalTagData(tagInfo));
                    }
                } while (localTagCursor.moveToNext());
            }
            if(localTagCursor != null) {
                localTagCursor.close();
            }
            // Reads latitude, longitude and location from the media row itself, so the Uri's table
            // must have those columns.
            String[] LOCATION_PROJECTION = new String[] {"latitude", "longitude", "location"};
            Cursor c = context.getContentResolver().query(uri, LOCATION_PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                double latitude = c.getDouble(0);
                double longitude = c.getDouble(1);
                String location = c.getString(2);
                // A location tag is added only when the location text is non-empty; coordinates
                // alone do not produce one.
                if(!TextUtils.isEmpty(location)) {
                    // Adding location as Tag
                    MediaCursorHelper.LocationTagInfo tagInfo = new MediaCursorHelper.LocationTagInfo(
                            location,
                            location,
                            MediaStoreMotExtensions.CommonMediaAttributes.LocationInformation.CONTENT_ITEM_TYPE,
                            latitude,
                            longitude);
                    mTags.add(TagUtils.createLocationTagData(tagInfo));
                }
            }
            if(c!=null){
                c.close();
            }
            // Callers get null rather than an empty list, so a null check is needed before
            // iterating.
            if(mTags.size() <= 0){
                mTags = null;
            }
            return mTags;
        }

        /**
         * Finds the MediaStore row id through the key's file path, then returns a cursor over that
         * item's area and keyword attribute rows, using the same filter and order as
         * getTagsListFromCursor. Returns null when the path, the row or the id is missing.
         * Otherwise the caller owns the returned cursor and must close it.
         */
        public static Cursor getTagsCursorForLocalMediaId(Context context, String localMediaId,
                String[] projection) {
            String mMediaPath = new CMPShare.MediaSharing.MediaIdFields(localMediaId).getFilePath();
            String media_id = null;
            if(mMediaPath != null) {
                String selection = "(_data=?)";

                Cursor c = context
                        .getContentResolver()
                        .query(
                                MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                                new String[] {
                                    MediaStore.Images.Media._ID
                                },
                                selection, new String[] {
                                    mMediaPath
                                }, null);
                // The cursor is closed on the early-return path here, and again below on the
                // normal path.
                if (c != null && c.moveToFirst()) {
                    media_id = c.getString(0);
                    if( media_id == null) {
                        c.close();
                        return null;
                    }
                }
                if (c != null) {
                    c.close();
                }

                String selectionArgs1 = null;
                // Only an exact "IMAGE" media type in the key selects the image type; any other
                // value, including null, selects video.
                boolean isImage = "IMAGE".equals(new CMPShare.MediaSharing.MediaIdFields(localMediaId).getMediaType());
                if (isImage) {
                    selectionArgs1 = MediaStoreMotExtensions.Image.TYPE;
                } else {
                    selectionArgs1 = MediaStoreMotExtensions.Video.TYPE;
                }
                selection = "media_type_uri=? AND attribute_mimetype"
                        + " IN ('"
                        + MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE
                        + "' , '"
                        + MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE
                        + "') AND media_id=?";

                // media_id is still null when no VisualMedia row matched the path, and then no
                // attribute query is run.
                return media_id == null ? null : context.getContentResolver().query(
                        MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI,
                        projection, selection, new String[] {
                                selectionArgs1,
                                media_id
                        },
                        "attribute_data1 ASC");
            }
            return null;
        }

        /**
         * Returns the DATA (file path) column of the Uri's first row. The result is null for a
         * null context or Uri, a null cursor, or an empty result.
         */
        public static String getLocalMediaPathFromUri(Context ctx, Uri mediaUri) {
            String localMediaPath = null;
            if (ctx != null && mediaUri != null) {
                ContentResolver cr = ctx.getContentResolver();
                Cursor c = cr.query(mediaUri, new String[] {MediaStore.MediaColumns.DATA}, null, null,
                        null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        localMediaPath = c.getString(0);
                    }
                    c.close();
                }
            }
            return localMediaPath;
        }

        /**
         * Same lookup as getLocalMediaPathFromUri but for the MIME type, which becomes the first
         * field of the local key.
         */
        public static String getMediaTypeFromUri(Context ctx, Uri mediaUri) {
            String mediaType = null;
            if (ctx != null && mediaUri != null) {
                ContentResolver cr = ctx.getContentResolver();
                // fetches values based on the uri
                Cursor c = cr.query(mediaUri,
                        new String[] {
                            MediaStore.MediaColumns.MIME_TYPE
                        }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        mediaType = c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    }
                    c.close();
                }
            }
            return mediaType;
        }

        /**
         * Deletes each listed online copy through ProviderUtils. The list must not be null,
         * because the for-each loop dereferences it.
         */
        public static void deleteConnectedMedia(Context ctx,
                ArrayList<OnlineProviderDetails> fbMediaDetailsList) {
            for (OnlineProviderDetails fbMediaDetails : fbMediaDetailsList) {
                ProviderUtils.deleteAlbumMedia(ctx, fbMediaDetails.provider,
                        fbMediaDetails.providerUserId,
                        fbMediaDetails.providerAlbumId,
                        fbMediaDetails.providerMediaId, null);
            }
        }

        /**
         * Runs the single-file delete for each path in turn; a failure on one path stops the loop
         * before the remaining paths.
         */
        public static void deleteLocalMedia(Context ctx, ArrayList<String> mediaFileList) {
            for (String mediaFile : mediaFileList) {
                deleteLocalMedia(ctx, mediaFile);
            }

        }

        /**
         * Resolves the key's file path to its MediaStore _id, then removes the named tag through
         * TagDBHelper, using the media type taken from the key. Nothing happens when the path
         * cannot be parsed or no row matches.
         */
        public static void deleteLocalTag(Context ctx, String tagType, String tagName,
                String localMediaId) {
            String mMediaPath = new CMPShare.MediaSharing.MediaIdFields(localMediaId).getFilePath();
            if(mMediaPath != null) {
                String selection = "(_data=?)";

                Cursor c = ctx
                        .getContentResolver()
                        .query(
                                MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                                new String[] {
                                    "_id"
                                },
                                selection, new String[] {
                                    mMediaPath
                                }, null);
                if (c != null && c.moveToFirst()) {
                    String media_id = c.getString(0);
                    if( media_id != null) {
                        String mediaType = new CMPShare.MediaSharing.MediaIdFields(localMediaId).getMediaType();
                        TagDBHelper.deleteTagFromMedia(ctx, media_id, mediaType, tagName, tagType);
                    }
                }
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Splits the local album key into album id and creation date, and reports true only if a
         * MediaExtensionAlbums row matches both. A null part turns into the text "null" through
         * String.valueOf and matches nothing.
         */
        public static boolean isAlbumSharedWithLocal(Context ctx, String localAlbumId) {
            boolean isLocal = false;
            CMPShare.MediaSharing.AlbumIdFields mAlbumId = new CMPShare.MediaSharing.AlbumIdFields(localAlbumId);
            String albumId = mAlbumId.getAlbumId();
            String createdTime = mAlbumId.getCreatedDate();
            String selection = "_id" + "=?" + " AND album_date_created" + "=?";
            Cursor c = ctx.getContentResolver().query(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                    new String[] {
                        "_id"
                    },
                    selection, new String[] {
                        String.valueOf(albumId), String.valueOf(createdTime)
                    }, null);
            if(c!= null && c.getCount() > 0) {
                isLocal = true;
            }
            if(c!= null){
                c.close();
            }
            return isLocal;
        }

        /**
         * Writes a tag for a local item to two places: first the extension database through
         * TagDBHelper, then XMP data inside the file itself. Both writes are skipped when the key,
         * the path or the MediaStore row is missing. A non-numeric contactId makes Long.valueOf
         * throw NumberFormatException before any query runs.
         */
        public static void createLocalTag(Context ctx, String localMediaId, int tagType, String tagId,
                String contactId, int xCentre, int yCentre, int width, int height) {
            if (localMediaId != null) {
            String mMediaPath = new CMPShare.MediaSharing.MediaIdFields(localMediaId).getFilePath();
            long contactIdLong = -1;
            if(contactId != null) {
                contactIdLong = Long.valueOf(contactId);
            }
            if(mMediaPath != null) {
                String selection = "(_data=?)";
                Cursor c = ctx
                        .getContentResolver()
                        .query(
                                MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                                new String[] {
                                    MediaStore.Images.Media._ID
                                },
                                selection, new String[] {
                                    mMediaPath
                                }, null);
                String media_id = null;
                if (c != null && c.moveToFirst()) {
                    media_id = c.getString(0);
                    if( media_id == null) {
                        c.close();
                        return;
                    }
                    // The database write comes first; the XMP write below uses the same name and
                    // centre values.
                    TagDBHelper.setFaceTagForImageId(ctx.getContentResolver(), media_id,
                            new CMPShare.MediaSharing.MediaIdFields(localMediaId).getMediaType(), tagType, tagId, contactIdLong, xCentre,
                            yCentre, width, height);
                            XMPIOHelper.FaceTag xmpTag = new XMPIOHelper.FaceTag();
                            // No contact gives a keyword tag (type 3) with only a name and centre
                            // point. A contact gives a type 2 tag that also carries contactId,
                            // width and height. Because the test is on the parsed value, a
                            // contactId of "-1" also produces a keyword tag.
                            if (contactIdLong == -1) {
                                // keyword tag
                                xmpTag.tagType = 3;
                            } else {
                                // face tag linked to a contact
                                xmpTag.tagType = 2;
                                xmpTag.rawContactId  = contactId;
                                xmpTag.width = width;
                                xmpTag.height = height;
                            }
                            xmpTag.tagName = tagId;
                            xmpTag.locationX = xCentre;
                            xmpTag.locationY = yCentre;
                            ArrayList<XMPIOHelper.FaceTag> faceTags = new ArrayList<XMPIOHelper.FaceTag>();
                            faceTags.add(xmpTag);
                            // Passes a list holding just this one tag, written to the file at the
                            // resolved path.
                            XMPIOHelper.writeFaceTag(ctx, mMediaPath, faceTags);
                }
                if(c!=null){
                    c.close();
                }
            }
            }
        }

        /**
         * Deletes every cached online copy of mediaFile, not only the first, by calling
         * ProviderUtils.deleteAlbumMedia once per mapped row. It only logs when the file has no
         * mapping.
         */
        public static void deleteLocalMedia(Context ctx, String mediaFile) {
            Cursor mediaMapping = ProviderUtils.getLocalAlbumMediaCached(ctx.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(), mediaFile,
                    OnlineMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE);
            if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
                do {
                    ProviderUtils.deleteAlbumMedia(
                            ctx,
                            mediaMapping.getString(OnlineMediaProjection.PROVIDER),
                            mediaMapping.getString(OnlineMediaProjection.PROVIDER_USER_ID),
                            mediaMapping.getString(OnlineMediaProjection.PROVIDER_ALBUM_ID),
                            mediaMapping.getString(OnlineMediaProjection.PROVIDER_MEDIA_ID), null);
                } while (mediaMapping.moveToNext());
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "deleteLocalMedia()::Local image is still just local");
                }
            }
            mediaMapping.close();
        }

        /**
         * Returns one entry per cached online album for the local album id, with providerMediaId
         * null. Unlike the String version of isLocalMediaUploaded it never returns null; the worst
         * case is an empty list.
         */
        public static ArrayList<OnlineProviderDetails> isLocalAlbumUploaded(Context context,
                String localAlbumId) {
            ArrayList<OnlineProviderDetails> fsList = new ArrayList<OnlineProviderDetails>();
            Cursor mediaMapping = ProviderUtils.getLocalAlbumCached(context.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(), localAlbumId,
                    OnlineAlbumProjection.PROJECTION_ONLINE_ALBUM_CACHE);
            if (mediaMapping != null) {
                if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
                    do {
                        OnlineProviderDetails providerDetails = new OnlineProviderDetails(
                                mediaMapping.getString(OnlineAlbumProjection.PROVIDER),
                                mediaMapping.getString(OnlineAlbumProjection.PROVIDER_USER_ID),
                                mediaMapping.getString(OnlineAlbumProjection.PROVIDER_ALBUM_ID),
                                null);
                        fsList.add(providerDetails);
                    } while (mediaMapping.moveToNext());
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "isLocalAlbumUploaded()::Local album is still just local");
                    }
                }
                mediaMapping.close();
            }
            return fsList;
        }

        /**
         * Deletes each listed online album through ProviderUtils. The list must not be null.
         */
        public static void deleteConnectedAlbum(Context ctx,
                ArrayList<OnlineProviderDetails> fbAlbumDetailsList) {
            for (OnlineProviderDetails fbAlbumDetails : fbAlbumDetailsList) {
                ProviderUtils.deleteAlbum(ctx, fbAlbumDetails.provider,
                        fbAlbumDetails.providerUserId,
                        fbAlbumDetails.providerAlbumId, null);
            }
        }

        /**
         * Runs the single-album delete for each local album id in turn.
         */
        public static void deleteLocalAlbum(Context ctx, ArrayList<String> albumIdList) {
            for (String albumId : albumIdList) {
                deleteLocalAlbum(ctx, albumId);
            }
        }

        /**
         * The mediaFile argument is used as the local album id in the album cache lookup. Every
         * mapped online album is deleted.
         */
        public static void deleteLocalAlbum(Context ctx, String mediaFile) {
            Cursor albumMapping = ProviderUtils.getLocalAlbumCached(ctx.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(), mediaFile,
                    OnlineAlbumProjection.PROJECTION_ONLINE_ALBUM_CACHE);
            if (albumMapping != null) {
                if (albumMapping.moveToFirst() && albumMapping.getCount() > 0) {
                    do {
                        ProviderUtils.deleteAlbum(
                                ctx,
                                albumMapping.getString(OnlineAlbumProjection.PROVIDER),
                                albumMapping.getString(OnlineAlbumProjection.PROVIDER_USER_ID),
                                albumMapping.getString(OnlineAlbumProjection.PROVIDER_ALBUM_ID),
                                null);
                    } while (albumMapping.moveToNext());
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "deleteLocalAlbum()::Local album is still just local");
                    }
                }
                albumMapping.close();
            }
        }

        /**
         * Pushes a local item's new tags to all of its online copies, making one upload per copy
         * for each tag. For example, 2 mapped copies and 3 tags give 6 uploadMediaTag calls.
         */
        public static void addTagsToMedia(Context context, Uri mediaUri,
                ArrayList<TagInfo> tagInfoList) {

            // Same "<mime>:<card>:<path>" key that the other Uri overloads build.
            String localMediaId = getMediaTypeFromUri(context, mediaUri) + ":" +
                    CMPShare.MediaSharing.getSDCardID() + ":"+
                    getLocalMediaPathFromUri(context, mediaUri);
            Logger.i(TAG, "localMediaId=", localMediaId);

            Cursor mediaMapping = ProviderUtils.getLocalAlbumMediaCached(context.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(), localMediaId,
                    OnlineMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE);
            if(mediaMapping == null) {
                Logger.i(TAG , "There is no shared media");
            } else{
                if (mediaMapping.moveToFirst() && mediaMapping.getCount() > 0) {
                    do {
                        Logger.i(TAG , "There are shared media");
                        for (TagInfo tagInfo : tagInfoList) {
                            CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "Thread()::tagType=",tagInfo.tagType);
                            }
                            // Type 2 with a contact becomes a PEOPLE tag; type 2 without a
                            // contact, type 3 and every other type become KEYWORD.
                            if (tagInfo.tagType == 2) {
                                if (tagInfo.contactId == null) {
                                    tagHolder.type = "KEYWORD";
                                } else {
                                    tagHolder.type = "PEOPLE";
                                    // The provider id is looked up again for each tag of each row,
                                    // so the contact is mapped to the friend id for the provider
                                    // of the current copy.
                                    long providerId = DeviceSetup.getProviderId(context.getContentResolver(),mediaMapping.getString(OnlineMediaProjection.PROVIDER));
                                    tagHolder.friendProviderUserId = MyFriendsCursorHelper.getSourceIdForContactId(
                                            context, Long.valueOf(tagInfo.contactId),providerId);
                                }
                            } else if (tagInfo.tagType == 3) {
                                tagHolder.type = "KEYWORD";
                            } else {
                                // everything else is treated as a keyword
                                tagHolder.type = "KEYWORD";
                            }
                            tagHolder.tagName = tagInfo.tagName;
                            // No position is sent: x1 is set to -1, and y1, x2 and y2 stay at the
                            // TagHolder defaults.
                            tagHolder.x1 = -1;
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG,
                                        "onCompletion()::tagHolder.tagName=", tagHolder.tagName,
                                        " tagHolder.x1=", tagHolder.x1,
                                        " tagHolder.y1=" + tagHolder.y1,
                                        " tagHolder.x2=" + tagHolder.x2,
                                        " tagHolder.y2=" + tagHolder.y2,
                                        " tagHolder.friendProviderUserId=", tagHolder.friendProviderUserId);
                            }
                            // Argument order is provider, user, media id, SD card id, null path,
                            // holder, and then the album id, which comes after the holder.
                            ProviderUtils.uploadMediaTag(context, mediaMapping.getString(OnlineMediaProjection.PROVIDER),
                                    mediaMapping.getString(OnlineMediaProjection.PROVIDER_USER_ID),
                                    mediaMapping.getString(OnlineMediaProjection.PROVIDER_MEDIA_ID),
                                    CMPShare.MediaSharing.getSDCardID(), null, tagHolder, mediaMapping.getString(OnlineMediaProjection.PROVIDER_ALBUM_ID), null);
                        }
                    } while (mediaMapping.moveToNext());
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "addTagsToMedia()::Local tag is still just local");
                    }
                }
                mediaMapping.close();
            }
        }

        /**
         * Looks up the cached mapping for mediaFile and only writes a debug log when none exists;
         * the cursor is closed whenever one is returned.
         */
        public static void addRatingsToMedia(Context context, String mediaFile,
                ArrayList<TagInfo> tagInfoList) {
            Cursor mediaMapping = ProviderUtils.getLocalAlbumMediaCached(context.getContentResolver(),
                    CMPShare.MediaSharing.getSDCardID(), mediaFile,
                    OnlineMediaProjection.PROJECTION_ONLINE_MEDIA_CACHE);
            if (mediaMapping != null) {
                if ((!mediaMapping.moveToFirst() || mediaMapping.getCount() <= 0)
                        && Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "addTagsToMedia()::Local tag is still just local");
                }
                mediaMapping.close();
            }
        }

        /**
         * Removes the tag with the given provider id and type from each listed online copy, making
         * one ProviderUtils call per entry.
         */
        public static void deleteOnlineTag(Context ctx,
                ArrayList<OnlineProviderDetails> fbMediaDetailsList, String providerTagId, String providerTagType) {
            for (OnlineProviderDetails fbMediaDetails : fbMediaDetailsList) {
                ProviderUtils.deleteMediaTag(ctx, fbMediaDetails.provider,
                        fbMediaDetails.providerUserId, fbMediaDetails.providerAlbumId,
                        fbMediaDetails.providerMediaId, providerTagId, providerTagType,
                        null);
            }
        }

        public static void getLocalMediaPath(Context context, Uri localMediaUri) {
        }
    }
