package com.motorola.cgallery.myalbums;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that query the CMPGallery content provider tables, send share broadcasts, and
 * push media metadata through CMPServices.
 */
public class ProviderUtils {
    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    /**
     * Always returns null. The result arrives later through drippableCall, and only from
     * onResponse, because onError does nothing. drippableCall may be null.
     */
    public static String uploadMediaMetadata(final Context context, final String provider, final String inProviderUserId,
            final String providerAlbumId, final String providerMediaId, String sdcardId, String localMediaId,
            final CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, final DrippableCall drippableCall
            ) {
        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);
        // The callback only holds the application context, so the context passed in is not kept
        // alive while the service call is pending.
        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).setAlbumMediaMetadata(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }

            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, new Object[]{"uploadMediaMetadata -> onResponse() with uploadMediaMetadata Response"});
                }
                int responseLen = response.length;
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, new Object[]{"GPB response size=", Integer.valueOf(responseLen)});
                }
                // cg stays null if parsing throws, so drippableCall.done then receives null
                // instead of a parsed Gallery.
                Cg.Gallery cg = null;
                Cg.Gallery.Post.Response mResponse = null;
                try {
                    cg = Cg.Gallery.parseFrom(response);
                    mResponse = cg.getPost().getResponse();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, new Object[]{"uploadMediaMetadata Response-Get contains =", mResponse.toString()});
                    }
                    // After a successful parse, the cached copy is refreshed from the server. With
                    // a media id, the single media item is refreshed. Without one, only the album
                    // metadata is refreshed.
                    if (providerMediaId != null) {
                        getSingleAlbumMediaLive(appContext, provider, inProviderUserId, providerMediaId, true, false, providerAlbumId, null);
                    } else {
                        getSingleAlbumMetaLive(appContext, provider, inProviderUserId, providerAlbumId, true, false, null);
                    }
                    mResponse.getStatus();
                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, new Object[]{"Error parsing uploadMediaMetadata Response", t});
                    }
                    if (mResponse != null) {
                        mResponse.getStatus();
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.e(TAG, new Object[]{"Error message =", mResponse.getMessage()});
                        }
                    }
                    // Every failure is logged as SERVER_ERROR, whatever the actual cause was.
                    Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, new Object[]{"Status=", status});
                    }
                }
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, new Object[]{"uploadMediaMetadata Response contains type=", String.valueOf(cg)});
                }
                // Runs on both the success path and the failure path.
                if (drippableCall != null) drippableCall.done(cg);
            }
        },
                provider, fixedProviderUserId, providerAlbumId, providerMediaId,
                mediaMetaHolder.title, mediaMetaHolder.description, mediaMetaHolder.author, mediaMetaHolder.caption,
                mediaMetaHolder.location, mediaMetaHolder.mimetype, mediaMetaHolder.latitude, mediaMetaHolder.longitude);
        return null;
    }

    /**
     * Keeps the input order, one path per holder, including null localFilePath values. A null list
     * throws NullPointerException.
     */
    private ArrayList<String> splitMediaList(
            List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> mediaItemList = new ArrayList<String>();
        for (CMPGallery.Gallery.MediaItemHolder mediaItemHolder : mediaItemHolderList) {
            mediaItemList.add(mediaItemHolder.localFilePath);
        }
        return mediaItemList;
    }

    public void shareNewAlbum(Context context, List<ProviderDetails> providerDetailsList,
            CMPGallery.Gallery.AlbumMetaHolder albumMetaHolder, List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> providerList = new ArrayList<String>();
        ArrayList<String> providerUserList = new ArrayList<String>();
        ArrayList<String> providerAlbumList = new ArrayList<String>();
        ProviderDetails.splitList(providerDetailsList, providerList, providerUserList, providerAlbumList);
        ArrayList<String> mediaItemList = splitMediaList(mediaItemHolderList);
        // This check runs after the lists are built, so a null albumMetaHolder still throws even
        // when the other arguments are valid.
        if (albumMetaHolder == null) {
            throw new IllegalArgumentException("Album Meta holder cannot be null in shareNewAlbum.");
        }
        String uploadBroadcast;
        Intent myIntent;
        uploadBroadcast = "com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR";
        myIntent = new Intent(uploadBroadcast);
        // The media path list is stored under the action string itself as the extra key, so
        // receivers must read it with the same string.
        myIntent.putStringArrayListExtra(uploadBroadcast, mediaItemList);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", providerList);
        // Each album extra is added only when it is non-null. Receivers must treat a missing key
        // as "not supplied".
        if (albumMetaHolder.localFilePath != null) {
            myIntent.putExtra("com.motorola.blur.socialshare.ALBUM_CLIENT_ID", albumMetaHolder.localFilePath);
        }
        if (albumMetaHolder.caption != null) {
            myIntent.putExtra("com.motorola.blur.socialshare.ALBUM_CAPTION_KEY", albumMetaHolder.caption);
        }
        if (albumMetaHolder.title != null) {
            myIntent.putExtra("com.motorola.blur.socialshare.ALBUM_TITLE_KEY", albumMetaHolder.title);
        }
        context.sendBroadcast(myIntent);
    }

    /**
     * Sends the same action and the same two extras as addToOnlineAlbum, with no album metadata. A
     * receiver cannot tell these two calls apart.
     */
    public void shareToExistingAlbum(Context context, List<ProviderDetails> providerDetailsList,
            List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> providerList = new ArrayList<String>();
        ArrayList<String> providerUserList = new ArrayList<String>();
        ArrayList<String> providerAlbumList = new ArrayList<String>();
        ProviderDetails.splitList(providerDetailsList, providerList, providerUserList, providerAlbumList);
        ArrayList<String> mediaItemList = splitMediaList(mediaItemHolderList);
        String uploadBroadcast;
        Intent myIntent;
        uploadBroadcast = "com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR";
        myIntent = new Intent(uploadBroadcast);
        myIntent.putStringArrayListExtra(uploadBroadcast, mediaItemList);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", providerList);
        context.sendBroadcast(myIntent);
    }

    public void addToOnlineAlbum(Context context,
            List<ProviderDetails> providerDetailsList, List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> providerList = new ArrayList<String>();
        ArrayList<String> providerUserList = new ArrayList<String>();
        ArrayList<String> providerAlbumList = new ArrayList<String>();
        ProviderDetails.splitList(providerDetailsList, providerList, providerUserList, providerAlbumList);
        ArrayList<String> mediaItemList = splitMediaList(mediaItemHolderList);
        String uploadBroadcast;
        Intent myIntent;
        uploadBroadcast = "com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR";
        myIntent = new Intent(uploadBroadcast);
        myIntent.putStringArrayListExtra(uploadBroadcast, mediaItemList);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", providerList);
        context.sendBroadcast(myIntent);
    }

    public String uploadAlbumMedia(Context context, String provider, String providerUserId,
            String providerAlbumId, String sdcardId, String localMediaId,
            CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
        return null;
    }
    
    public Cursor getAlbumCommentsCached(String provider, String providerUserId,
            String providerAlbumId, String sdcardId, String localAlbumId, String[] projection) {
        return null;
    }

    /**
     * A null provider returns a null cursor without querying, so callers must check for null.
     */
    public static Cursor getAlbumMediaCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerAlbumId, String[] projection) {
        Cursor mCursor;
        if (provider == null) {
            mCursor = null;
        } else {
            String providerUserId = fixProviderUserId(inProviderUserId);
            ProviderDetails providerDetails = new ProviderDetails();
            providerDetails.provider = provider;
            providerDetails.providerUserId = providerUserId;
            List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
            providerDetailsList.add(providerDetails);
            ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                    providerDetailsList, providerAlbumId, null, null, null, null, null,
                    "getAlbumMediaCached");
            String sortOrder = "created_time";
            // ArrayList.toArray(T[]) reuses this one-slot array only when there are zero or one
            // args. With zero args it passes a single null element. With two or more args it
            // allocates a new array of exactly that size.
            String[] whereClauseArgsArray = new String[1];
            ArrayList<String> args = queryParams.getWhereClauseArgs();
            mCursor = cr.query(CMPGallery.Gallery.Media.CONTENT_URI,
                    projection, queryParams.getWhereClause(),
                    args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        }
        return mCursor;
    }

    public static Cursor getAlbumMediaCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerAlbumId, String providerMediaId, String[] projection) {
        String providerUserId = fixProviderUserId(inProviderUserId);
        ProviderDetails providerDetails = new ProviderDetails();
        providerDetails.provider = provider;
        providerDetails.providerUserId = providerUserId;
        List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        providerDetailsList.add(providerDetails);
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerDetailsList, providerAlbumId, providerMediaId, null, null, null, null,
                "getAlbumMediaCachedSingle");
        String sortOrder = "created_time";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Media.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    public static Cursor getTimelineMediaCachedAll(ContentResolver cr,
            List<ProviderDetails> providerList, boolean sort_by_media_date, String[] projection, long startTime, long endTime) {
        // This rewrites providerUserId in the caller's ProviderDetails objects in place. The
        // caller's list keeps the fixed ids after the call returns.
        for(ProviderDetails providerDetails: providerList) {
            String providerUserId = providerDetails.providerUserId;
            providerUserId = fixProviderUserId(providerUserId);
            providerDetails.providerUserId = providerUserId;
        }
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerList, null, null, null, null, null, null,
                "getAlbumMediaCachedAll");
        String sortOrder = null;
        // Timeline media sorts oldest first. Without sort_by_media_date, the order is left to the
        // provider.
        if (sort_by_media_date) {
            sortOrder = "created_time ASC";
        }
        String where = queryParams.getWhereClause();
        // The time range is applied only when startTime is positive and differs from endTime. For
        // example, 1000 and 2000 append " AND  (created_time BETWEEN 1000 AND 2000)", which
        // includes both ends. The numbers are inlined as literals, so the bound-arg count does not
        // change. If endTime is less than startTime, no rows match.
        if (startTime > 0 && startTime != endTime) {
            where += " AND ";
            where += " (created_time BETWEEN " + startTime + " AND " + endTime + ")";
        }
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.TimelineMedia.CONTENT_URI,
                projection, where,
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    public static Cursor getAlbumMediaCachedAll(ContentResolver cr,
            List<ProviderDetails> providerList, boolean sort_by_media_date, String[] projection, long startTime, long endTime) {
        // The caller's ProviderDetails objects are modified in place, as in
        // getTimelineMediaCachedAll.
        for(ProviderDetails providerDetails: providerList) {
            String providerUserId = providerDetails.providerUserId;
            providerUserId = fixProviderUserId(providerUserId);
            providerDetails.providerUserId = providerUserId;
        }
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerList, null, null, null, null, null, null,
                "getAlbumMediaCachedAll");
        String sortOrder = null;
        // Albums sort newest first, which is the opposite of the timeline ordering.
        if (sort_by_media_date) {
            sortOrder = "created_time DESC";
        }
        String where = queryParams.getWhereClause();
        if (startTime > 0 && startTime != endTime) {
            where += " AND ";
            where += " (created_time BETWEEN " + startTime + " AND " + endTime + ")";
        }
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI,
                projection, where,
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    /**
     * Selects by sdcard and local album id only, with no provider filter.
     */
    public static Cursor getLocalAlbumCached(ContentResolver cr, String sdcardId,
            String localAlbumId, String[] projection) {
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                null, null, null, sdcardId, localAlbumId, null, null,
                "getLocalAlbumCached");
        String sortOrder = "created_time";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    /**
     * Selects by sdcard and local media id only, with no provider filter.
     */
    public static Cursor getLocalAlbumMediaCached(ContentResolver cr, String sdcardId,
            String localMediaId, String[] projection) {
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                null, null, null, sdcardId, null, localMediaId, null,
                "getLocalAlbumMediaCached");
        String sortOrder = "created_time";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Media.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    public static Cursor getMediaCommentsCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerMediaId, String sdcardId,
            String localMediaId, String[] projection) {
        String providerUserId = fixProviderUserId(inProviderUserId);
        ProviderDetails providerDetails = new ProviderDetails();
        providerDetails.provider = provider;
        providerDetails.providerUserId = providerUserId;
        List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        providerDetailsList.add(providerDetails);
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerDetailsList, null, providerMediaId, null, null, localMediaId, null,
                "getMediaCommentsCached");
        String sortOrder = "created_time DESC";
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        // Here the array is sized exactly to the arg count, so no extra null slot is ever passed.
        String [] where = args == null ? null : args.toArray(new String[queryParams.getWhereClauseArgs().size()]);
        Cursor cursor = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                where, sortOrder);
        return cursor;
    }

    public static Cursor getUniqueMediaCommentsCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerMediaId, String sdcardId,
            String localMediaId, String[] projection, String notInClauseWithSrcAndId) {
        String providerUserId = fixProviderUserId(inProviderUserId);
        ProviderDetails providerDetails = new ProviderDetails();
        providerDetails.provider = provider;
        providerDetails.providerUserId = providerUserId;
        List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        providerDetailsList.add(providerDetails);
        // Uses the same query tag as getMediaCommentsCached, so the base clause and args match
        // that method.
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerDetailsList, null, providerMediaId, null, null, localMediaId, null,
                "getMediaCommentsCached");
        String sortOrder = "created_time DESC";
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        String [] where = args == null ? null : args.toArray(new String[queryParams.getWhereClauseArgs().size()]);
        // notInClauseWithSrcAndId is inserted as raw SQL after AND. It must be a complete
        // condition with no '?' placeholders, because the bound args come only from queryParams.
        String clause = queryParams.getWhereClause() + " AND " + notInClauseWithSrcAndId;
        Cursor cursor = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                projection, clause,
                where, sortOrder);
        return cursor;
    }

    /**
     * Only provider and providerMediaId are used; the other parameters are ignored. String.valueOf
     * turns a null argument into the text "null", which is then matched literally.
     */
    public static Cursor getMediaRatingsCached(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, String sdcardId, String localMediaId, String[] projection) {
        Cursor cursor = cr.query(CMPGallery.Gallery.Rating.CONTENT_URI,
                        projection, "provider = ? AND provider_media_id = ?",
                        new String[]{String.valueOf(provider), String.valueOf(providerMediaId)}, null);
        return cursor;
    }

    public static Cursor getMediaRatingsLikeCached(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, String sdcardId, String localMediaId, String[] projection) {
        // Like getMediaRatingsCached, but returns only ratings that carry rating_text.
        Cursor cursor = cr.query(CMPGallery.Gallery.Rating.CONTENT_URI,
                        projection, "provider = ? AND provider_media_id = ? AND rating_text is not null",
                        new String[]{String.valueOf(provider), String.valueOf(providerMediaId)}, null);
        return cursor;
    }

    public static Cursor getMediaTagsCachedName(ContentResolver cr, String provider,
            String inProviderUserId, String providerMediaId, String sdcardId,
            String localMediaId, String Name, String[] projection) {
        String providerUserId = fixProviderUserId(inProviderUserId);
        ProviderDetails providerDetails = new ProviderDetails();
        providerDetails.provider = provider;
        providerDetails.providerUserId = providerUserId;
        List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        providerDetailsList.add(providerDetails);
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerDetailsList, null, providerMediaId, null, null, localMediaId, null,
                "getMediaTagsCachedName");
        // The tag name is set before the where clause and its args are read from queryParams.
        queryParams.setTagName(Name);
        String sortOrder = "name";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        queryParams.setTagName(null);
        return mCursor;
    }

    public static Cursor getMediaTagsCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerMediaId, String sdcardId,
            String localMediaId, String[] projection) {
        String providerUserId = fixProviderUserId(inProviderUserId);
        ProviderDetails providerDetails = new ProviderDetails();
        providerDetails.provider = provider;
        providerDetails.providerUserId = providerUserId;
        List<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        providerDetailsList.add(providerDetails);
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerDetailsList, null, providerMediaId, null, null, localMediaId, null,
                "getMediaTagsCached");
        String sortOrder = "name";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }

    public static Cursor getMediaTagsCachedAggregated(ContentResolver cr, String localMediaId, boolean locationOnly, String[] projection) {
        String sortOrder = "name";
        // tags of every provider copy of the given local media item
        String selection = "provider_media_id IN (select provider_media_id from media where local_media_id=?)";
        // Splits tags into LOCATION and everything else. Rows with a NULL type match neither
        // branch, because SQL comparisons with NULL are never true.
        if (locationOnly) {
            selection += " AND type='LOCATION'";
        } else {
            selection += " AND type!='LOCATION'";
        }
        if (Logger.isLoggable(TAG, 3)) {
            Logger.e(TAG, new Object[]{"getMediaTagsCachedAggregated selection =", selection});
        }
        Cursor mCursor;
        Uri uri;
        uri = Uri.withAppendedPath(CMPGallery.Gallery.Tag.FILTER_CONTENT_URI, "name");
        mCursor = cr.query(uri,
                projection, selection,
                new String[]{String.valueOf(localMediaId)}, sortOrder);
        return mCursor;
    }

    public static Cursor getMediaTagsCachedAll(ContentResolver cr,
            List<ProviderDetails> providerList, boolean sort_by_media_date, String[] projection) {
        // The caller's ProviderDetails objects are modified in place, as in the other *CachedAll
        // queries. sort_by_media_date is not used; tags always sort by name.
        for(ProviderDetails providerDetails: providerList) {
            String providerUserId = providerDetails.providerUserId;
            providerUserId = fixProviderUserId(providerUserId);
            providerDetails.providerUserId = providerUserId;
        }
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerList, null, null, null, null, null, null,
                "getMediaTagsCachedAll");
        String sortOrder = "name";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        return mCursor;
    }
}
