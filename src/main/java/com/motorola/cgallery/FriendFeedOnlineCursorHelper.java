/*
 * Wraps the media rows of one feed item in the timeline helper interface. createCursor either
 * adopts a given cursor or queries the media table for rows whose feed_item_id equals the id at
 * the end of a content URI, then looks up the item's provider once from the first row.
 * Per-position getters move the shared mainCursor to the requested row and read columns by fixed
 * index, so any cursor handed in must follow MEDIA_PROJECTION's column order. Provider name and
 * user id come from a one-entry list, so every position reports the same provider, while comment,
 * rating and tag details are parsed from each row's app_params JSON.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendFeedOnlineCursorHelper extends TimeLineOnlineCursorHelper {

    private static final String TAG = BGUtils.getCGTag("FrndFdOnlnCrsHlpr");

    /**
     * One placeholder, filled by getMediaIdCursorFromFF with the numeric id parsed from the feed
     * item URI.
     */
    private static final String MEDIA_SELECTION = "feed_item_id=?";

    /**
     * Each index is the position of its column in MEDIA_PROJECTION; reordering either the array or
     * these constants makes every getter read the wrong column.
     */
    private static final int MEDIA_ID = 0;

    private static final int CAPTION = 1;
    private static final int TITLE = 2;
    private static final int MIME_TYPE = 3;
    private static final int MEDIA_URI = 4;
    private static final int THUMBNAIL_URI = 5;
    private static final int PROVIDER_PARAMS = 6;
    private static final int FULL_DL_TIME = 7;
    private static final int APP_PARAMS = 8;
    private static final int EXT_ID = 9;
    private static final int EXT_PERSON_ID = 10;
    private static final int FEED_ITEM_ID = 11;
    private static final int MEDIA_TYPE = 12;

    /**
     * Column order here defines the index constants above.
     */
    private final String[] MEDIA_PROJECTION = {
            "_id",
            "caption",
            "title",
            "mime_type",
            "media_uri",
            "thumb_uri",
            "media_prov_params",
            "full_dl_time",
            "app_params",
            "ext_id",
            "ext_person_id",
            "feed_item_id",
            "media_type",
    };

    /**
     * Constructor
     * @param context Application context
     */
    public FriendFeedOnlineCursorHelper(Context context) {
        super(context);
    }

    @Override
    public String getLocalMediaId(int position) {
        return null;
    }

    @Override
    public Cursor createCursor(Cursor cursor) {
        // A null or closed cursor yields null and leaves the previous mainCursor in place.
        if (cursor != null && !cursor.isClosed()) {
            this.mainCursor = cursor;
            getProviderDetailsList();
            return this.mainCursor;
        }
        return null;
    }

    @Override
    public Cursor createCursor(Uri uri) {
        if (uri != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // If the query returns null, mainCursor becomes null and null is returned, so later
            // getters cannot be used.
            this.mainCursor = getMediaIdCursorFromFF(uri);
            if (this.mainCursor != null) {
                getProviderDetailsList();
                return this.mainCursor;
            }
        }
        return null;
    }

    /**
     * Builds mProviderDetailsList from the first row only: the row's feed_item_id selects the feed
     * item, whose provider column is resolved to a provider name. If the cursor is empty or the
     * feed item is not found, the list is not rebuilt and keeps its earlier value.
     */
    private void getProviderDetailsList() {
        if (this.mainCursor.moveToFirst()) {
            int feedId = this.mainCursor.getInt(FEED_ITEM_ID);
            Uri itemUri = ContentUris.withAppendedId(ProviderShared.Items.FULL_CONTENT_URI, feedId);
            Cursor FFCursor = mContext.getContentResolver().query(itemUri, null, null,
                    null, null);
            if (FFCursor != null && FFCursor.moveToFirst()) {
                long providerId = FFCursor
                        .getLong(FFCursor.getColumnIndex("provider"));
                String providerName = DeviceSetup.getProviderName(mContentResolver,
                        providerId);
                this.mProviderDetailsList = new ArrayList<ProviderDetails>();
                // The provider user id is the first row's ext_person_id.
                this.mProviderDetailsList.add(new ProviderDetails(providerName,
                        this.mainCursor.getString(EXT_PERSON_ID), "-1"));
                // The item cursor is closed on both the found and not-found paths.
                FFCursor.close();
            } else if (FFCursor != null) {
                FFCursor.close();
            }
        }
    }

    private Cursor getMediaIdCursorFromFF(Uri ffUri) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {
                "getMediaIdCursorFromFF()::ffUri= ", ffUri
            });
        }
        // ContentUris.parseId reads the last path segment as a long, so a URI ending in /42
        // selects media rows with feed_item_id=42.
        Cursor mediaCursor = mContentResolver.query(ProviderShared.Media.CONTENT_URI,
                MEDIA_PROJECTION, MEDIA_SELECTION, new String[] {
                    Long.toString(ContentUris.parseId(ffUri))
                }, null);

        return mediaCursor;
    }

    /**
     * app_params is split by BGUtils into an array whose element 0 is used as the media id and
     * element 1 as the album id; null comes back when the row does not exist or the split yields
     * null.
     */
    private String getMediaIdFromExtID(int position) {
        if (mainCursor.moveToPosition(position)) {
            String[] data = BGUtils.getMediaIdAndAlbumIdFromAppParams(mainCursor
                    .getString(APP_PARAMS));
            return (data != null ? data[0] : null);
        }
        return null;
    }

    private String getAlbumIdFromExtID(int position) {
        if (mainCursor.moveToPosition(position)) {
            String[] data = BGUtils.getMediaIdAndAlbumIdFromAppParams(mainCursor
                    .getString(APP_PARAMS));
            return (data != null ? data[1] : null);
        }
        return null;
    }

    @Override
    public String getMediaIDFromCursor(int position) {
        return getMediaIdFromExtID(position);
    }

    @Override
    public int getCommentCountForMedia(int position) {
        // Arguments are evaluated left to right, and getProviderAlbumId and getMediaIDFromCursor
        // move mainCursor to position before getLong(MEDIA_ID) runs, so the media id is read from
        // the requested row.
        Cursor mergedCommentCursor = CommentActivity.createMergeCommentCursor(mContext,
                getProvider(position), getProviderUserId(position),
                getProviderAlbumId(position), getMediaIDFromCursor(position),
                mainCursor.getLong(MEDIA_ID));
        int commentCount = 0;

        // Crop the count to the max limit
        if (mergedCommentCursor != null && mergedCommentCursor.getCount() > 0) {
            commentCount = mergedCommentCursor.getCount();
            ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(mContext);
            // Capabilities are looked up by lower-cased provider name, and the count is capped: 25
            // merged comments with a maximum of 20 gives 20.
            SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(getProvider(position).toLowerCase());
            int maxCommentCount = capabilities.getMaxCommentCount();
            commentCount = commentCount >  maxCommentCount ? maxCommentCount : commentCount;
        }

        if (mergedCommentCursor != null) {
            mergedCommentCursor.close();
        }

        return commentCount;
    }

    /**
     * Fields whose key is absent from app_params keep their defaults: null for strings and 0 for
     * time.
     */
    public static final class CommentAppParams {
        public String text;
        public String id;
        public long time;
    }

    public CommentAppParams getCommentAppParamsFromCursor(int position) {
        mainCursor.moveToPosition(position);
        String dbAppParams = mainCursor.getString(APP_PARAMS);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                "getAppParamsFromCursor()::= ", dbAppParams
            });
        }

        JSONObject commentJSON;
        try {
            // app_params that is not a JSON object gives null rather than an empty result.
            commentJSON = new JSONObject(dbAppParams);
        } catch (JSONException e) {
            return null;
        }

        CommentAppParams commentAppParams = new CommentAppParams();
        // Each key is read in its own try, so one missing key leaves only that field unset.
        try {
            commentAppParams.text = commentJSON.getString("text");
        } catch (JSONException e) {
            // do nothing
        }

        try {
            commentAppParams.id = commentJSON.getString("commentid");
        } catch (JSONException e) {
            // do nothing
        }

        try {
            commentAppParams.time = commentJSON.getLong("time");
        } catch (JSONException e) {
            // do nothing
        }

        return commentAppParams;
    }

    public static final class RatingAppParams {
        public boolean like;
        public String rating;
    }

    public RatingAppParams getRatingAppParamsFromCursor(int position) {
        mainCursor.moveToPosition(position);
        String dbAppParams = mainCursor.getString(APP_PARAMS);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                "getAppParamsFromCursor()::= ", dbAppParams
            });
        }

        JSONObject ratingJSON;
        try {
            ratingJSON = new JSONObject(dbAppParams);
        } catch (JSONException e) {
            return null;
        }

        // A missing rating leaves it null and a missing userlike leaves like false.
        RatingAppParams ratingAppParams = new RatingAppParams();
        try {
            ratingAppParams.rating = ratingJSON.getString("rating");
        } catch (JSONException e) {
            // do nothing
        }

        try {
            ratingAppParams.like = ratingJSON.getBoolean("userlike");
        } catch (JSONException e) {
            // do nothing
        }

        return ratingAppParams;
    }

    @Override
    public int getMimeTypeIntFromCursor(int position) {
        // media_type 2 maps to video; every other value, including 0 for a null column, maps to
        // image.
        int mimeType = GlobalConfig.MIME_TYPE_IMAGE;
        mainCursor.moveToPosition(position);
        // media type 2 is video
        if (mainCursor.getInt(MEDIA_TYPE) == 2) {
            mimeType = GlobalConfig.MIME_TYPE_VIDEO;
        }
        return mimeType;
    }

    @Override
    public String getMimeTypeFromCursor(int position) {
        String mimeType = "image/jpg"; // Image is default
        mainCursor.moveToPosition(position);
        if (mainCursor.getInt(MEDIA_TYPE) == 2) {
            mimeType = "video/3gp";
        }
        return mimeType;
    }

    @Override
    public Uri getUriFromCursor(int position) {
        mainCursor.moveToPosition(position);
        // A video link stored as related data for this media id is preferred; the media_uri column
        // is used when the link is null or its text is empty.
        Uri videoUri = ProviderShared.RelatedData.queryLink(mContext,
                mainCursor.getLong(MEDIA_ID), 2,
                "videoUri");
        if (videoUri == null || TextUtils.isEmpty(videoUri.toString())) {
            String temp = mainCursor.getString(MEDIA_URI);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[] {
                    "getUriFromCursor()::= ", temp
                });
            }
            videoUri = Uri.parse(temp);
        }
        return videoUri;
    }

    @Override
    public Uri getMediaLargeUriFromCursor(int position) {
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(MEDIA_URI);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {
                "getMediaLargeUriFromCursor()::= ", temp
            });
        }
        return Uri.parse(temp);
    }

    @Override
    public Uri getThumbUriFromCursor(int position) {
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(THUMBNAIL_URI);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {
                "getThumbUriFromCursor()::= ", temp
            });
        }

        // A null thumb_uri gives a null Uri instead of parsing.
        return temp == null ? null : Uri.parse(temp);
    }

    public String getImageDescription(int position) {
        return null;
    }

    public String getImageTitle(int position) {
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(TITLE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {
                "getImageTitle()::= ", temp
            });
        }
        return temp;
    }

    public String getImageCaption(int position) {
        mainCursor.moveToPosition(position);
        String temp = mainCursor.getString(CAPTION);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {
                "getImageCaption()::= ", temp
            });
        }
        return temp;
    }

    @Override
    public String getProvider(int position) {
        // The position is ignored; the answer comes from the single entry built in
        // getProviderDetailsList, so createCursor must have succeeded on a non-empty cursor first.
        return this.mProviderDetailsList.get(0).provider;
    }

    @Override
    public String getProviderFromCursor(int position) {
        return getProvider(position);
    }

    @Override
    public String getProviderUserId(int position) {
        String providerUserId = this.mProviderDetailsList.get(0).providerUserId;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                    "getProviderUserId()::providerUserId= ", providerUserId
            });
        }
        return providerUserId;
    }

    public String getAlbumTitle(int position) {
        // Every position reports the same fixed album title.
        return "FF";
    }

    @Override
    public String getProviderAlbumId(int position) {
        return getAlbumIdFromExtID(position);
    }

    @Override
    public long getDateModifiedFromCursor(int position) {
        mainCursor.moveToPosition(position);
        long temp = mainCursor.getLong(FULL_DL_TIME);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                "getDateModifiedFromCursor()::= ", temp
            });
        }

        // The returned date is the feed item's pub_date, found with a separate query on every
        // call, not the row's full_dl_time; 0 is returned when the feed item is missing.
        int feedId = this.mainCursor.getInt(FEED_ITEM_ID);
        Uri itemUri = ContentUris.withAppendedId(ProviderShared.Items.FULL_CONTENT_URI, feedId);
        Cursor FFCursor = mContext.getContentResolver().query(itemUri, null, null, null, null);
        long longDate = 0;
        if (FFCursor != null && FFCursor.moveToFirst()) {
            // Wrapping in Date and calling getTime returns the same milliseconds that were stored
            // in pub_date.
            Date pubDate = new Date(FFCursor.getLong(FFCursor
                    .getColumnIndex("pub_date")));
            longDate = pubDate.getTime();
            if (FFCursor != null) {
                FFCursor.close();
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] {
                        "Date String is = ", pubDate
                });
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] {
                        "Date long is = ", longDate
                });
            }
        } else if (FFCursor != null) {
            FFCursor.close();
        }

        return longDate;
    }

    @Override
    public MediaCursorHelper.ImageDisplayInfo getImageDescriptionTitle(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                "getImageDescriptionTitle()"
            });
        }
        // getImageDescription always returns null here, so only title and caption carry data.
        return new MediaCursorHelper.ImageDisplayInfo(getImageDescription(position),
                getImageTitle(position), getImageCaption(position));
    }

    @Override
    public MediaCursorHelper.TagsList getAggregatedTagsListFromCursor(int position) {
        return getTagsListFromCursor(position);
    }

    @Override
    public MediaCursorHelper.TagsList getTagsListFromCursor(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                    "getTagsListFromCursor()::=position =", position
            });
        }
        mainCursor.moveToPosition(position);
        String dbAppParams = mainCursor.getString(APP_PARAMS);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] {
                    "getAppParamsFromCursor()::= ", dbAppParams
            });
        }

        // Unlike comment and rating parsing, any missing key fails the whole parse:
        // {"text":"cat","xcoord":10,"ycoord":20} gives one face tag named cat at (10, 20), while
        // dropping ycoord gives null.
        try {
            JSONObject tagsJSON = new JSONObject(dbAppParams);
            String tag = tagsJSON.getString("text");
            int xCoord = tagsJSON.getInt("xcoord");
            int yCoord = tagsJSON.getInt("ycoord");
            ArrayList<MediaCursorHelper.FaceTagInfo> FaceTagInfoList = new ArrayList<MediaCursorHelper.FaceTagInfo>();
            MediaCursorHelper.FaceTagInfo faceTagInfo = new MediaCursorHelper.FaceTagInfo(getProvider(position), tag, null, -1l,
                    xCoord, yCoord, 0, 0);
            FaceTagInfoList.add(faceTagInfo);
            return new MediaCursorHelper.TagsList(null, FaceTagInfoList, null);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getRemoteKey(int position) {
        // Long.MIN_VALUE marks both a missing cursor and a position outside the rows.
        if (mainCursor != null && mainCursor.moveToPosition(position)) {
            return mainCursor.getLong(MEDIA_ID);
        }
        return Long.MIN_VALUE;
    }

    @Override
    public Uri getMediaSmallUriFromCursor(int position) {
        // Small images reuse the thumbnail URI.
        return getThumbUriFromCursor(position);
    }
}
