package com.motorola.cgallery.myalbums;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderUtils {

    private static final String TAG = BGUtils.getCGTag("ProviderUtils");
    private static boolean cacheInitInProgress = false;

    public static String deleteAlbumMedia(final Context context,
            final String provider, final String providerUserId,
            final String blurMediaId, final String mediaId,
            final DrippableCall call) {
        final ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(context);
        final String retMediaId;
        // Without a provider nothing is deleted and null is returned.
        if(provider != null) {
            // Capabilities are keyed by the lower-cased provider name.
            final SNPhotoProvider.Capabilities cap = pc.getCapabilities(provider.toLowerCase());
            // The fixed user id is used for the album-name lookup and for both deletes.
            final String fixedProviderUserId = fixProviderUserId(providerUserId);
            final String localAlbumName = BGUtils.getAlbumNameFromAlbumId(provider, fixedProviderUserId, blurMediaId, context);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.e(TAG, "Album Name=", localAlbumName);
            }
            // The remote and local deletes run only when the album name is unknown or the provider
            // allows DELETE_CONTENT on that album; otherwise nothing is deleted and null is
            // returned.
            if(TextUtils.isEmpty(localAlbumName) || cap.albumIsAllowed(localAlbumName, "DELETE_CONTENT")) {
                deleteMediaEntity(context, provider,
                        fixedProviderUserId, blurMediaId, mediaId, null,
                        Cg.Gallery.Post.Request.Action.DELETE_MEDIA, "media_main", null, null);
                // Local rows are removed after the remote request is issued; the result is
                // whatever id the local delete reports.
                retMediaId = deleteAlbumMedia(context.getContentResolver(), provider,
                    fixedProviderUserId, blurMediaId, mediaId);
            } else {
                retMediaId = null;
            }

        } else {
            retMediaId = null;
        }
        return retMediaId;
    }

    public static String deleteMediaComment(final Context context, final String provider,
            final String providerUserId, final String mediaId, final String sdcardCommentId) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        // The remote delete request is issued before the local row is removed; the local result is
        // returned.
        deleteMediaEntity(context, provider, fixedProviderUserId, null, mediaId, sdcardCommentId,
                Cg.Gallery.Post.Request.Action.DELETE_COMMENTS, "comment", null, null);
        return deleteMediaComment(context.getContentResolver(), provider, fixedProviderUserId, mediaId,
                sdcardCommentId);
    }

    public static String deleteMediaRating(final Context context, final String provider,
            final String providerUserId, final String blurMediaId, final String ratingId,final DrippableCall call) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        // Same order as deleteMediaComment: remote request first, then the local delete whose
        // result is returned.
        deleteMediaEntity(context, provider, fixedProviderUserId, null, blurMediaId, ratingId,
                Cg.Gallery.Post.Request.Action.DELETE_RATINGS, "rating", null, call);
        return deleteMediaRating(context.getContentResolver(), provider, fixedProviderUserId,
                blurMediaId, ratingId);
    }

    public static String deleteAggregatedTag(final Context context, final String tagName, final String blurMediaId,
            final DrippableCall call) {
        // Every entry returned for this tag name and media id is deleted in one request; the
        // result is always null.
        final List<Map> lsTagDetails = getAggregatedTagByName(context, tagName, blurMediaId);
        deleteTagMultiple(context, lsTagDetails, call);
        return null;
    }

    public static String deleteTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        // Nothing is sent for a null context or a null or empty list, and the method always
        // returns null.
        if ((context != null) && (lsTagDetails != null) && !lsTagDetails.isEmpty()) {
            // The callback keeps the application context rather than the caller's, since it runs
            // after this method returns.
            final Context appcontext = context.getApplicationContext();

            final CMPServices.CMPServiceCallback cb = new CMPServices.CMPServiceCallback() {

                @Override
                public void onError(final ErrorTranslator.ErrorCodes error) {
                }

                @Override
                public void onResponse(final byte[] gpbData) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "deleteMediaTagMultiple -> onResponse() with deleteTag Response");
                    }
                    Cg.Gallery.Post.Response pResponse = null;
                    Cg.Gallery response = null;
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "GPB response size=", gpbData.length);
                    }

                    try {
                        response = Cg.Gallery.parseFrom(gpbData);
                        pResponse = response.getPost().getResponse();

                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.e(TAG, "deleteMediaTagMultiple Response-Get contains =", pResponse.toString());
                        }

                        // refresh the tags of every affected media item
                        for (int i = 0; i < lsTagDetails.size(); i++) {
                            // Null or empty entries are skipped. The tag id is read from the
                            // provideralbumid key.
                            final Map entry = lsTagDetails.get(i);

                            if ((entry != null) && (entry.size() > 0)) {
                                final String provider = (String) entry.get("provider");
                                final String providerUserId = (String) entry.get("provideruserid");
                                final String postId = (String) entry.get("PROVIDER_MEDIA_ID");
                                final String tagId = (String) entry.get("provideralbumid");

                                getMediaTagsLive(appcontext, provider, providerUserId, postId,
                                        true, tagId, true, null);
                            }
                        }

                        pResponse.getStatus();

                    } catch (final Throwable t) {
                        Cg.Gallery.Status status = null;

                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.e(TAG, "Error parsing createTag Response", t);
                        }
                        if (pResponse != null) {
                            status = pResponse.getStatus();
                            if (Logger.isLoggable(TAG, 3)) {
                                Logger.e(TAG, "Error message =", pResponse.getMessage());
                            }
                        } else {
                            // With no parsed response the status is taken as SERVER_ERROR; it is
                            // only logged.
                            status = Cg.Gallery.Status.SERVER_ERROR;
                        }
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.e(TAG, "Status=", status);
                        }
                    }

                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "createTag Response contains type=", String.valueOf(response));
                    }

                    // done receives null when parsing failed.
                    if (call != null) {
                        call.done(response);
                    }
                }
            };

            CMPServices.singleton(context).deleteTagMultiple(cb, lsTagDetails);
        }
        return null;
    }

    public static String deleteMediaTag(final Context context, final String provider, final String providerUserId,
            final String blurAlbumId, final String blurMediaId, final String tagId, final String tagType, final DrippableCall call) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        // Same order again; tagType goes only to the remote request.
        deleteMediaEntity(context, provider, fixedProviderUserId, blurAlbumId, blurMediaId, tagId,
                Cg.Gallery.Post.Request.Action.DELETE_TAGS, "tag", tagType, call);
        return deleteMediaTag(context.getContentResolver(), provider, fixedProviderUserId, blurMediaId,
                tagId);
    }

    /**
     * Both accessors lock on the class, so reads and writes of the flag are visible across
     * threads.
     */
    private static synchronized boolean cacheInitInProgress() {
        return cacheInitInProgress;
    }

    private static synchronized void setCacheInitInProgress(final boolean value) {
        cacheInitInProgress = value;
    }

    public static void initCache(final Context context, final List<ProviderDetails> lsDetails) {
        final ContentResolver cr = context.getContentResolver();
        // Runs only when no other init is marked in progress and no init time has been stored yet.
        if (!cacheInitInProgress() && (getCacheInitTime(cr) <= 0)) {
            setCacheInitInProgress(true);
            for (ProviderDetails provider : lsDetails) {
                ProviderUtils.getAlbumsLive(context, provider.provider, provider.providerUserId,
                        false, false, true, true, null);
            }
            setCacheInitInProgress(false);
            // The init time is written only after every provider's album fetch returns, so later
            // calls skip the work.
            updateCacheInitTime(cr);
        }
    }

    public static void dropProvider(final Context context,
            final String provider, final String providerUserId) {

        // remove specific provider images from the bitmap cache
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
        // Cached online bitmaps for the provider are dropped before its local rows.
        cache.cleanupCacheForProvider(BitmapRequest.Type.ONLINE, provider);

        final ContentResolver cr = context.getContentResolver();
        final int ret = ProviderUtils.dropProvider(cr, provider, fixedProviderUserId);

        // The update broadcast goes out only when at least one local row was removed, and it
        // carries the unfixed providerUserId.
        if (ret > 0) {
            final ResponseHolder holder = new ResponseHolder(
                    provider, providerUserId, null,
                    null, null, null);
            final Intent updateIntent = new Intent("com.motorola.blur.myalbums.UPDATE_PROVIDER");
            updateIntent.putExtra("com.motorola.cgallery.myalbums.request.args", holder);
            updateIntent.putExtra("com.motorola.cgallery.myalbums.request.status", "SUCCESS");

            context.sendBroadcast(updateIntent, null);
        }
    }

    public static void addProviders(final Context context,
            final List<ProviderDetails> lsDetails) {

        for (final ProviderDetails details : lsDetails) {
            // Each added provider's cached online bitmaps are dropped, then its albums are fetched
            // live.
            final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
            cache.cleanupCacheForProvider(BitmapRequest.Type.ONLINE, details.provider);

            ProviderUtils.getAlbumsLive(context, details.provider, details.providerUserId, false, false, true, true, null);
        }
    }

    public static void motoIdUpdate(final Context context) {

        // remove all remote images from the bitmap cache
        final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
        cache.cleanupCacheForProvider(BitmapRequest.Type.REMOTE, null);
    }

    public static void onlineProvidersCleared(final Context context) {
        final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
        // Same cleanup as motoIdUpdate, applied to ONLINE bitmaps with no provider filter.
        cache.cleanupCacheForProvider(BitmapRequest.Type.ONLINE, null);
    }

    public static Cursor getFetchCount(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String providerAlbumId, final String providerMediaId,
            final String fetchType) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);

        final Map<String, String> whereClauseMap = new HashMap<String, String>();

        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id",
                fixedProviderUserId);
        whereClauseMap.put("type", fetchType);
        // Album and media filters narrow the query only when given; the other three are always put
        // in, and buildWhereClause drops any that are null.
        if (providerAlbumId != null) {
            whereClauseMap.put(
                    "provider_album_id",
                    providerAlbumId);
        }

        if (providerMediaId != null) {
            whereClauseMap.put(
                    "provider_media_id",
                    providerMediaId);
        }

        final ArrayList<String> whereClauseArgs = new ArrayList<String>();
        final String whereClause = buildWhereClause(whereClauseMap,
                whereClauseArgs);

        final Cursor cursor = cr.query(
                CMPGallery.Gallery.FetchAnalytics.CONTENT_URI,
                CMPGallery.Gallery.FetchAnalytics.PROJECTION, whereClause,
                whereClauseArgs.toArray(new String[] {}), null);

        return cursor;
    }

    public static void updateAlbumMapping(final Context context, final String provider, final String title, final String caption,
            final String providerAlbumId, final String blurMediaId, final String localAlbumId) {

        // Both the provider user id and providerId are derived from null, unlike the list variant,
        // which uses the SD card id.
        final String fixedProviderUserId = fixProviderUserId(null);
        final String providerId = null;

        final CMPGallery.Gallery.MediaMetaHolder metaData = new CMPGallery.Gallery.MediaMetaHolder();
        // The title field carries localAlbumId here, while the title argument goes to updateAlbum
        // separately.
        metaData.title = localAlbumId;
        final long mediaTimestamp = System.currentTimeMillis();

        ProviderUtils.updateAlbum(context, provider, title, caption, fixedProviderUserId,
            providerAlbumId, blurMediaId, providerId ,localAlbumId, metaData, mediaTimestamp, false);
    }

    public static void updateAlbumMapping(final Context context,
            final ArrayList<String> provider,
            final String title,
            final String caption, final ArrayList<String> providerAlbumId,
            final ArrayList<String> blurMediaId, final ArrayList<String> localAlbumId) {

        final String providerId = CMPShare.MediaSharing.getSDCardID();

        if (localAlbumId != null) {
            for (String mediaUrl : localAlbumId) {
                // provider, providerAlbumId and blurMediaId are parallel lists read at the same
                // index and must each hold at least provider.size() entries. Every local album id
                // is paired with every provider: 2 album ids and 3 providers give 6 updates and at
                // least 1.5 s of sleeps.
                for (int i = 0; i < provider.size(); i++) {

                    final String localProvider = provider.get(i);
                    final String localProviderAlbumId = providerAlbumId.get(i);
                    final String localBlurMediaId = blurMediaId.get(i);
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "updateAlbumMapping -> provider =", localProvider);
                        Logger.d(TAG, "updateAlbumMapping -> title =", title);
                        Logger.d(TAG, "updateAlbumMapping -> caption =", caption);
                        Logger.d(TAG, "updateAlbumMapping -> providerAlbumId =", localProviderAlbumId);
                        Logger.d(TAG, "updateAlbumMapping -> blurMediaId =", localBlurMediaId);
                        Logger.d(TAG, "updateAlbumMapping -> albumId =", mediaUrl);
                    }

                    final CMPGallery.Gallery.MediaMetaHolder metaData = new CMPGallery.Gallery.MediaMetaHolder();
                    metaData.title = title;
                    final long mediaTimestamp = System.currentTimeMillis();

                    final String fixedProviderUserId = fixProviderUserId(null);
                    ProviderUtils.updateAlbum(context, localProvider, title,
                        caption, fixedProviderUserId, localProviderAlbumId,
                        localBlurMediaId, providerId ,mediaUrl, metaData, mediaTimestamp, false);

                    try {
                        // The pause separates the local update from the live album refresh; an
                        // interrupt only cuts this pause short and leaves the thread's interrupt
                        // flag cleared.
                        Thread.sleep(250);
                    } catch (final InterruptedException e) {
                    }

                    // The refresh passes "-1" as the provider user id rather than the fixed id
                    // used for the update.
                    ProviderUtils.getAlbumsLive(context, localProvider, "-1", true, true, false, false, null);
                }
            }
        }
    }

    public static void updateAlbumMediaMapping(final Context context, final ArrayList<String> provider,
            final ArrayList<String> providerAlbumId, final ArrayList<String> sharedBlurMediaId,
            final ArrayList<String> blurMediaId, final ArrayList<String> albumMediaId,
            final ArrayList<String> titles, final ArrayList<String> captions) {

        // All seven lists are read at index i, so each must have at least albumMediaId.size()
        // entries.
        for (int i = 0; i < albumMediaId.size(); i++) {
            final String mediaUrl = albumMediaId.get(i);
            final String localProvider = provider.get(i);
            String localProviderAlbumId = providerAlbumId.get(i);
            // An empty or null album id is stored and refreshed as "-1".
            if (TextUtils.isEmpty(localProviderAlbumId)) {
                localProviderAlbumId = "-1";
            }
            final String localBlurMediaId = sharedBlurMediaId.get(i);
            final String localLocalMediaId = blurMediaId.get(i);
            final String localTitle = titles.get(i);
            final String localCaption = captions.get(i);

            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "updateAlbumMediaMapping -> provider =", localProvider);
                Logger.d(TAG, "updateAlbumMediaMapping -> providerMediaId =", localBlurMediaId);
                Logger.d(TAG, "updateAlbumMediaMapping -> mediaId =", mediaUrl);
                Logger.d(TAG, "updateAlbumMediaMapping -> titles =", titles);
                Logger.d(TAG, "updateAlbumMediaMapping -> caption =", captions);
                Logger.d(TAG, "updateAlbumMediaMapping -> providerAlbumId =", localProviderAlbumId);
            }

            final String fixedProviderUserId = fixProviderUserId(null);
            final ContentResolver cr = context.getContentResolver();
            updateAlbumMediaMapping(context, cr, localProvider, fixedProviderUserId, localProviderAlbumId,
                localBlurMediaId, localLocalMediaId, mediaUrl, localTitle, localCaption);

            try {
                // Same pause as in updateAlbumMapping, between the local update and the live
                // refresh of that media item.
                Thread.sleep(250);
            } catch (final InterruptedException e) {
            }

            ProviderUtils.getSingleAlbumMediaLive(context, localProvider, null, localBlurMediaId,
                    false, true, localProviderAlbumId, null);
        }
    }

    public static Cursor getAlbumMediaCached(
            final ContentResolver contentResolver, final String mProvider,
            final String providerUserId, final String blurAlbumId,
            final String localAlbumId, final String localMediaId) {
        return getAlbumMediaCached(contentResolver,
                mProvider, providerUserId,
                blurAlbumId, localAlbumId, localMediaId, TimeLineOnlineCursorHelper.ONLINE_MEDIA_PROJECTION);
    }

    public static Cursor getAlbumMediaCached(
            final ContentResolver contentResolver, final String mProvider,
            final String providerUserId, final String blurAlbumId,
            final String localAlbumId, final String localMediaId,
            final String[] projection) {

        final StringBuilder whereClause = new StringBuilder();
        whereClause.append("provider")
                .append("= ?")
                .append(" and ")
                .append("provider_user_id")
                .append("= ?")
                .append(" and ")
                .append("provider_album_id")
                .append("= ?");

        final ArrayList<String> whereClauseArgs = new ArrayList<String>();

        // Args are added in the same order as the three placeholders above.
        whereClauseArgs.add(mProvider);
        whereClauseArgs.add(providerUserId);
        whereClauseArgs.add(blurAlbumId);

        // Rows come back by created_time, ascending.
        final String sortOrder = "created_time";

        final Cursor cursor = contentResolver.query(
                CMPGallery.Gallery.Media.CONTENT_URI,
                CMPGallery.Gallery.Media.PROJECTION,
                whereClause.toString(),
                whereClauseArgs.toArray(new String[whereClauseArgs.size()]),
                sortOrder);

        return cursor;
    }

    /*** Local DataStore methods ***/


    private static String buildWhereClause(final Map<String, String> nameValues,
            final ArrayList<String> whereClauseArgs) {
        final StringBuilder whereClause = new StringBuilder();
        final Set<Map.Entry<String, String>> entries = nameValues.entrySet();
        boolean whereClauseBegin = true;
        for (final Map.Entry<String, String> entry : entries) {
            String args = entry.getValue();
            // A null value drops its condition instead of matching NULL, so callers can put
            // optional filters in unconditionally. For {provider:"a", provider_user_id:null,
            // type:"b"} the result is "provider= ? and type= ?" with args ["a","b"], in the map's
            // iteration order.
            if (args != null) {
                if (whereClauseBegin) {
                    whereClause.append(entry.getKey() + "= ?");
                    whereClauseBegin = false;
                } else {
                    whereClause.append(" and " + entry.getKey() + "= ?");
                }
                // The arg is added in the same step as its placeholder, which keeps the two in the
                // same order whatever order the map yields.
                whereClauseArgs.add(args);
            }
        }
        // If every value is null the clause is empty and no args are added.
        return whereClause.toString();
    }

    private static long readAlbumId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String blurAlbumId, final String localMediaId,
            final String localAlbumId, final boolean passedProviderUserId) {

        ProviderDetails pd = new ProviderDetails();
        pd.provider = provider;
        pd.providerUserId = providerUserId;
        List<ProviderDetails> lsPd = new ArrayList<ProviderDetails>();
        lsPd.add(pd);
        // The query is built for a single provider and labelled "readAlbumId".
        final QueryParams qp = new QueryParams(lsPd, blurAlbumId, null, localMediaId, localAlbumId,
            null, null, "readAlbumId");
                return readId(cr, CMPGallery.Gallery.Album.CONTENT_URI,
                        CMPGallery.Gallery.Album.PROJECTION_ID, qp.getWhereClause(),
                        qp.getWhereClauseArgs(), "accessed_time");

    }

    private static long readAlbumIdForDelete(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String blurAlbumId, final String localMediaId,
            final String localAlbumId, final boolean passedProviderUserId) {

        ProviderDetails pd = new ProviderDetails();
        pd.provider = provider;
        pd.providerUserId = providerUserId;
        List<ProviderDetails> lsPd = new ArrayList<ProviderDetails>();
        lsPd.add(pd);
        final QueryParams qp = new QueryParams(lsPd, blurAlbumId, null, localMediaId, localAlbumId,
            null, null, "readAlbumId");
                // Same query as readAlbumId, read through readIdForDelete.
                return readIdForDelete(cr, CMPGallery.Gallery.Album.CONTENT_URI,
                        CMPGallery.Gallery.Album.PROJECTION_ID, qp.getWhereClause(),
                        qp.getWhereClauseArgs(), "accessed_time");
    }

    private static long readAlbumMediaId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String blurAlbumId, final String blurMediaId,
            final boolean accessedTime) {

        final Map<String, String> whereClauseMap = new HashMap<String, String>();

        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        // Without an album id the media row is matched across all albums of that provider and
        // user.
        if (blurAlbumId != null) {
            whereClauseMap.put("provider_album_id", blurAlbumId);
        }
        whereClauseMap.put("provider_media_id", blurMediaId);

        final ArrayList<String> whereClauseArgs = new ArrayList<String>();
        final String whereClause = buildWhereClause(whereClauseMap, whereClauseArgs);
            // A match has its accessed_time stamped.
            return readId(cr, CMPGallery.Gallery.Media.CONTENT_URI, CMPGallery.Gallery.Media.PROJECTION_ID, whereClause,
                    whereClauseArgs, "accessed_time");
    }

    private static long readMediaEntityId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String mediaId, final boolean accessedTime, final Uri entityUri,
            final String entityId, final String providerIdName) {

        final Map<String, String> whereClauseMap = new HashMap<String, String>();

        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        whereClauseMap.put("provider_media_id", mediaId);
        // providerIdName names the entity's id column; a null entityId drops that condition.
        whereClauseMap.put(providerIdName, entityId);

        final ArrayList<String> whereClauseArgs = new ArrayList<String>();
        final String whereClause = buildWhereClause(whereClauseMap, whereClauseArgs);
             return readId(cr, entityUri, CMPGallery.Gallery.Media.PROJECTION_ID, whereClause, whereClauseArgs,
                    "accessed_time");
    }

    // Returns the id of the first matching row (stamping its access time), or -1.
    private static long readId(final ContentResolver cr, final Uri provider,
            final String[] projection, final String whereClause,
            final ArrayList<String> whereClauseArgs, final String accessedTimeColumn) {

        Cursor cursor = null;
        try {
            cursor = cr.query(provider, projection, whereClause,
                    whereClauseArgs == null ? null : whereClauseArgs
                            .toArray(new String[whereClauseArgs.size()]), null);

            // A null cursor throws here and, like any other exception, ends in the -1 result, so
            // -1 stands for both no match and a failed query.
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(0);
                if (accessedTimeColumn != null) {
                    final ContentValues updateTime = new ContentValues();
                    updateTime.put(accessedTimeColumn, System.currentTimeMillis());
                    // The stamp goes to that one row by appending its id to the table URI.
                    final Uri uri = ContentUris.withAppendedId(provider, id);
                    cr.update(uri, updateTime, null, null);
                }
                return id;
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }


}
