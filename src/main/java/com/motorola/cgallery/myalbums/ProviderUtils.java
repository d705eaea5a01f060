/*
 * Keeps a local content-provider cache of online gallery data in step with a remote service, and
 * answers queries against that cache. Live methods send a request through the CMPServices
 * singleton. Their callback parses the reply with Cg.Gallery.parseFrom and merges albums, media,
 * comments, ratings or tags into the matching URIs. It then stamps a FetchAnalytics row,
 * broadcasts a status intent carrying a ResponseHolder and hands the parsed reply to the
 * DrippableCall. Cached methods build selections, mostly through QueryParams, and return the raw
 * Cursor. Upload and delete methods post a change, then refetch the affected entities so the cache
 * follows the server.
 */
package com.motorola.cgallery.myalbums;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.motgallery.R;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import android.text.TextUtils;
import android.util.Log;
import java.util.Map;
import android.net.Uri;
import java.util.ArrayList;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.cgallery.ProviderCapabilityCache;
import android.content.ContentUris;
import android.content.ContentValues;
import com.motorola.blur.provider.CMPShare;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import java.util.HashMap;
import java.util.Set;
import android.location.Address;
import android.location.Geocoder;
import com.motorola.cgallery.AlbumOnlineCursorHelper;
import java.io.IOException;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.DatabaseUtils;
import java.io.Serializable;

public class ProviderUtils {

    /**
     * Extra key for the count sent with the UPDATE_ALBUMS_COUNT and UPDATE_ALBUMS broadcasts.
     * getAlbumsLive sends -1 under it when parsing fails before the album list is read.
     */
    public static final String INTENT_COUNT = "com.motorola.cgallery.myalbums.album_count";
    /**
     * Extra key for the ResponseHolder that names the request's provider, user and ids, so a
     * receiver can tell which request a broadcast answers. Several methods below write the same
     * key as a literal string rather than through this constant.
     */
    public static final String INTENT_REQ_ARGS = "com.motorola.cgallery.myalbums.request.args";
    /**
     * Extra key for the status text: the Cg.Gallery.Status name, or the server_error string
     * resource when no status object was obtained.
     */
    public static final String INTENT_REQ_STATUS = "com.motorola.cgallery.myalbums.request.status";
    public static final String MEDIA_TAG = "tag";
    /**
     * Staleness window of 8 × 3,600,000 = 28,800,000 ms. getAlbumMediaLive skips the network when
     * the album's "media" fetch row is younger than this; getMediaTagsLive applies the same figure
     * as a literal.
     */
    public static final long FETCH_WAIT_TIME = DateUtils.HOUR_IN_MILLIS * 8;

    private static final String TAG = BGUtils.getCGTag("ProviderUtils");
    static final String ALBUM_QUERY_PREFIX = "albums";

    /**
     * Guards initCache against starting twice; it is read and written only through the two
     * synchronized static accessors, so both happen under the class lock.
     */
    private static boolean cacheInitInProgress;
    private static final HashSet<String> mQueriesInFlight = new HashSet<>();
    /**
     * Public column sets pairing the row _id with the provider keys, for callers that need to map
     * cached rows back to provider ids.
     */
    public static final String[] ALBUM_PROJECTION = {"_id", "provider_album_id"};
    public static final String[] MEDIA_PROJECTION = {"_id", "provider_media_id", "provider_album_id"};

    private ProviderUtils() {
    }

    /**
     * Returns false unconditionally; logging in this class is gated by Logger.isLoggable checks
     * instead.
     */
    public static boolean isLoggingOn() {
        return false;
    }

    /**
     * Maps a null user id to "-1", the value stored and queried for rows without a user, so a null
     * from a caller and a stored "-1" match. Non-null ids, including the empty string, pass
     * through unchanged. Most live and cached methods run their id through this before any request
     * or query.
     */
    private static String fixProviderUserId(String providerUserId) {
        if (providerUserId == null) {
            return "-1";
        }
        return providerUserId;
    }

    /**
     *
     * This will fetch the total count of available albums on CMP
     *
     * @param context
     * @param provider
     * @param providerUserId
     * @param call callback called at the end of response processing
     */
    public static void getAlbumCountLive(final Context context, final String provider, String providerUserId, final DrippableCall call) {

        // The ResponseHolder keeps the user id exactly as passed, possibly null, while the request
        // uses the "-1" form; receivers of the broadcast therefore see the caller's own value and
        // can compare it with what they sent.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, null, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        // The callback uses the application context, not the passed one, for its broadcast and its
        // string resource lookup.
        final Context appContext = context.getApplicationContext();
        // Results reach the caller only through the callback, as the UPDATE_ALBUMS_COUNT broadcast
        // and call.done; this method itself returns nothing.
        CMPServices.singleton(context).getAlbumCount(new CMPServices.CMPServiceCallback() {

            @Override
            public void onResponse(byte[] response) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getAlbumCountLive -> onResponse() with getAlbumCountLive Response");
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }
                Cg.Gallery gallery = null;
                int numberOfMedia = 0;
                Cg.Gallery.Status status = null;

                // The intent is built before parsing so that the count extra is attached only on
                // success, while the args and status extras below are attached whatever the
                // outcome.
                Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT");

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getAlbumCountLive Response-Get contains =", getResp.toString());
                    }

                    // The media count is placed on the intent before the status is read, so a
                    // failure after this point still broadcasts the count along with SERVER_ERROR.
                    numberOfMedia = getResp.getMediaCounts();
                    intent.putExtra(INTENT_COUNT, numberOfMedia);
                    status = getResp.getStatus();
                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing getAlbumCountLive Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                // When no status object exists the server_error resource text is sent instead, so
                // receivers always find a non-null status string.
                intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                appContext.sendBroadcast(intent, null);

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getAlbumCountLive Response contains type=", String.valueOf(gallery));
                }
                // call.done receives the parsed gallery, or null when parsing failed; callers must
                // handle the null case.
                if (call != null) {
                    call.done(gallery);
                }
            }

            // Service errors are only logged at debug level: no broadcast is sent and call.done is
            // not invoked, so a caller waiting on either hears nothing for this request.
            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "ErrorCodes=", error.toString());
                }
            }

        }, provider, fixedProviderUserId);

    }

    /**
     *
     * This will fetch all albums available on CMP
     *
     * @param context
     * @param provider
     * @param providerUserId
     * @param sortByDate
     */
    public static void getAlbumsLive(Context context, String provider, String providerUserId, boolean sortByDate) {
        // Convenience form: broadcasts UPDATE_ALBUMS, queues no media or tag follow-up fetches and
        // passes no callback.
        getAlbumsLive(context, provider, providerUserId, sortByDate, true, false, false, null);
    }

    /**
     *
     * This will fetch all albums available on CMP
     *
     * @param context
     * @param provider
     * @param providerUserId
     * @param sortByDate
     * @param sendBroadcast
     * @param fetchNextLevel fetches next level of items for each album
     * @param fetchTags fetches tags of media item.
     * @param call callback called at the end of response processing
     */
    public static void getAlbumsLive(final Context context, final String provider, String providerUserId, final boolean sortByDate,
                                     final boolean sendBroadcast, final boolean fetchNextLevel, final boolean fetchTags,
            final DrippableCall call) {

        // The holder again carries the unnormalised user id; every cache write below uses
        // fixedProviderUserId so rows for a null user are stored under "-1".
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, null, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "getAlbumsLive fetch next level", fetchNextLevel);
            Logger.d(TAG, "getAlbumsLive fetch Tags", fetchTags);
        }

        final Context appContext = context.getApplicationContext();

        CMPServices.singleton(context).getAlbums(new CMPServices.CMPServiceCallback() {
            @Override
            public void onResponse(byte[] response) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getAlbums -> onResponse() with getAlbums Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                // Timestamp taken when the reply arrives and passed down as downloaded_time for
                // every album row this reply writes, so all albums of one fetch share one value.
                long broadCastTimeStamp = System.currentTimeMillis();
                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;
                // -1 stands for "no count"; it becomes the list size as soon as the album list has
                // been read.
                int numAlbums = -1;
                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getAlbums Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> list = getResp.getMediasList();
                    numAlbums = list.size();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getAlbums Response-Get contains =" + numAlbums, " albums");
                    }

                    // updateAlbums deletes cached albums the reply no longer lists and upserts the
                    // rest; with fetchNextLevel each written row gets media_fetched 0, marking its
                    // media as still to be loaded.
                    updateAlbums(appContext, provider, fixedProviderUserId, list, broadCastTimeStamp, fetchNextLevel);

                    status = getResp.getStatus();
                    // Records a "providerAllAlbum" analytics row with the album count.
                    // updateAlbums has already written an "albums" row, so one successful reply
                    // leaves two rows of different types for the same provider and user.
                    updateFetchCount(appContext.getContentResolver(), provider, fixedProviderUserId, null, null, "providerAllAlbum", list.size());

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "sending Intent to Fetch Media");
                    }
                    // The FETCH_MEDIA_FOR_ALBUMS broadcast carries the provider and the normalised
                    // user id and is sent only after the album rows are written, so anything
                    // reading them on receipt sees the new set.
                    if (fetchNextLevel) {

                        Intent myIntent = new Intent("com.motorola.blur.blurgallery.FETCH_MEDIA_FOR_ALBUMS");
                        myIntent.putExtra("provider", provider);
                        myIntent.putExtra("provideruserid", fixedProviderUserId);
                        appContext.sendBroadcast(myIntent);
                    }

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing getAlbums Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                // UPDATE_ALBUMS goes out after the cache writes in both the success and the
                // failure path whenever sendBroadcast is set; the count extra is -1 only if the
                // list was never read.
                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS");
                    intent.putExtra(INTENT_COUNT, numAlbums);
                    intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                    intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                    appContext.sendBroadcast(intent, null);
                }
                if (call != null) {
                    call.done(gallery);
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getAlbums Response contains type=", String.valueOf(gallery));
                }
            }

            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }

        }, provider, fixedProviderUserId, 0, 0);

    }

    /**
     * Rewrites each ProviderDetails' user id in place, so after the call the caller's own list
     * holds "-1" where it held null. QueryParams already built its clause in the constructor, so
     * no second buildWhere call is needed here.
     */
    public static Cursor getAlbumsCachedAll(ContentResolver cr, List<ProviderDetails> mAvailableAccounts,
                                            boolean isSortingByDate, String[] projection) {
        for (ProviderDetails pd : mAvailableAccounts) {
            pd.providerUserId = fixProviderUserId(pd.providerUserId);
        }
        QueryParams params = new QueryParams(mAvailableAccounts, null, null, null, null, null, null,
                "getAlbumsCachedAll");

        // Name order is case-insensitive through COLLATE NOCASE; date order is created_time
        // ascending.
        String sortOrder = "album_name COLLATE NOCASE";
        if (isSortingByDate) {
            sortOrder = "created_time";
        }

        // QueryParams returns null args when its clause has no "?", so null is passed rather than
        // an array. With one arg the given one-slot array is filled; with more, toArray allocates
        // a new array of the exact size.
        return cr.query(
                CMPGallery.Gallery.AlbumGroup.CONTENT_URI,
                projection,
                params.getWhereClause(),
                params.getWhereClauseArgs() == null ? null : params.getWhereClauseArgs()
                        .toArray(new String[1]), sortOrder);
    }

    /**
     * Same provider selection as getAlbumsCachedAll with an album-name filter added; results are
     * always in case-insensitive name order.
     */
    public static Cursor getAlbumsCachedFiltered(ContentResolver cr, List<ProviderDetails> mAvailableAccounts,
                                                 String[] projection, String constraint) {
        for (ProviderDetails pd : mAvailableAccounts) {
            pd.providerUserId = fixProviderUserId(pd.providerUserId);
        }
        QueryParams params = new QueryParams(mAvailableAccounts, null, null, null, null, null, null,
                "getAlbumsCachedFiltered");
        // The constructor built a clause without the name, so buildWhere must run again after
        // setAlbumName or the filter is dropped. The constraint is bound as a LIKE argument, so
        // any % or _ the caller types acts as a wildcard.
        params.setAlbumName(constraint);
        params.buildWhere();
        String sortOrder = "album_name COLLATE NOCASE";
        return cr.query(
                CMPGallery.Gallery.AlbumGroup.CONTENT_URI,
                projection,
                params.getWhereClause(),
                params.getWhereClauseArgs() == null ? null : params.getWhereClauseArgs()
                        .toArray(new String[1]), sortOrder);
    }

    /**
     * Normalises the user id and delegates to getAlbumSingleCached, which normalises it again; the
     * second pass leaves "-1" unchanged.
     */
    public static Cursor getAlbumCached(ContentResolver cr, String provider, String providerUserId,
                                        String providerAlbumId, String[] projection) {
        providerUserId = fixProviderUserId(providerUserId);
        return getAlbumSingleCached(cr, provider, providerUserId, providerAlbumId, projection);
    }

    /**
     * Convenience form: broadcasts UPDATE_PHOTOS, queues no tag follow-up and passes no callback;
     * isForcedFetch is forwarded unchanged.
     */
    public static void getAlbumMediaLive(Context context, String provider, String providerUserId,
            String providerAlbumId, boolean isForcedFetch) {

        getAlbumMediaLive(context, provider, providerUserId, providerAlbumId, true, false, isForcedFetch, null);

    }

    /**
     * isForcedFetch bypasses the staleness check; otherwise the album's "media" analytics row
     * decides whether a request is sent at all.
     */
    public static void getAlbumMediaLive(final Context context, final String provider, String providerUserId,
            final String providerAlbumId, final boolean sendBroadcast, final boolean fetchNextLevel, boolean isForcedFetch,
            final DrippableCall call) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "getAlbumMediaLive called forced fetch=", isForcedFetch);
        }

        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        // isFetchNeeded starts true in both branches, so a missing analytics row, a null cursor or
        // any error while reading it all lead to a fetch.
        boolean isFetchNeeded = false;
        if (isForcedFetch) {
            isFetchNeeded = true;
        } else {
            isFetchNeeded = true;
            Cursor c = null;
            try {
                // Reads the row type "media" keyed by this album, which updateAlbumMediaAll writes
                // after each successful merge.
                c = ProviderUtils.getFetchCount(context.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, null, "media");

                if (c.moveToFirst()) {
                    long lastFetchTime = c.getLong(c.getColumnIndex("fetch_time"));
                    long currentTime = System.currentTimeMillis();

                    // Example: a last fetch at 1,000,000 ms and a current time of 28,801,000 ms
                    // give a diff of 28,800,000, exactly FETCH_WAIT_TIME, so the fetch goes ahead;
                    // one millisecond less and it is skipped. A fetch_time later than the clock
                    // gives a negative diff and also skips.
                    long diff = (currentTime - lastFetchTime);
                    isFetchNeeded = diff >= FETCH_WAIT_TIME;
                }

            } catch (Exception e) {
                // A null cursor surfaces here as a NullPointerException from moveToFirst; it is
                // printed and the fetch still proceeds because the flag is already true.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // When the cache is fresh nothing is sent: no broadcast and no call.done, so a caller that
        // relies on the callback has to force the fetch.
        if (isFetchNeeded) {
            final Context appContext = context.getApplicationContext();
            CMPServices.singleton(context).getImages(new CMPServices.CMPServiceCallback() {
                @Override
                public void onResponse(byte[] response) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getAlbumMediaLive -> onResponse() with getAlbumMediaLive Response");
                    }

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "GPB response size=", response.length);
                    }

                    Cg.Gallery gallery = null;
                    Cg.Gallery.Status status = null;

                    try {
                        gallery = Cg.Gallery.parseFrom(response);
                        Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "getAlbumMediaLive Response-Get contains =", getResp.toString());
                        }

                        // updateAlbumMediaAll deletes rows the reply no longer lists, writes the
                        // rest in batches, sends UPDATE_PHOTOS_INTERMEDIATE broadcasts carrying
                        // the status text computed here, and records the "media" fetch row.
                        List<CgMedia.Media> medias = getResp.getMediasList();
                        status = getResp.getStatus();
                        updateAlbumMediaAll(appContext, provider, fixedProviderUserId, providerAlbumId, null, null, medias, sendBroadcast, fetchNextLevel, responseHolder,
                                ((status == null) ? appContext.getString(R.string.server_error) : status.toString())
                        );
                    } catch (Throwable t) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Error parsing getAlbumMediaLive Response", t);
                        }
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    // FETCH_TAGS_FOR_MEDIA is sent whenever fetchNextLevel is set, including after
                    // a parse failure, because the check sits outside the try block.
                    if (fetchNextLevel) {

                        Intent myIntent = new Intent("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA");
                        appContext.sendBroadcast(myIntent);

                    }

                    // The final UPDATE_PHOTOS broadcast follows any intermediate ones sent during
                    // the batched write, so receivers can treat it as the end of this fetch.
                    if (sendBroadcast) {
                        Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_PHOTOS");
                        intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                        intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                        appContext.sendBroadcast(intent, null);
                    }
                    if (call != null) {
                        call.done(gallery);
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getAlbumMediaLive Response contains type=", String.valueOf(gallery));
                    }
                }

                @Override
                public void onError(ErrorTranslator.ErrorCodes error) {
                }
            }, provider, fixedProviderUserId, providerAlbumId, 0, 0);
        }
    }

    /**
     * Requests one media item by providerMediaId. Only the first returned item is written to the
     * cache; further items in the reply are used only to start tag fetches.
     */
    public static void getSingleAlbumMediaLive(final Context context, final String provider, String providerUserId,
            final String providerMediaId, final boolean sendBroadcast, final boolean fetchNextLevel, final String providerAlbumId,
            final DrippableCall call) {

        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, providerMediaId, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        final Context appContext = context.getApplicationContext();

        CMPServices.singleton(context).getSingleMedia(new CMPServices.CMPServiceCallback() {
            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getSingleAlbumMediaLive -> onResponse() with getSingleAlbumMediaLive Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getSingleAlbumMediaLive Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> medias = getResp.getMediasList();
                    // With fetchNextLevel, tag fetches for every returned item are started before
                    // the media row is written. Each one is forced, sends no broadcast and has no
                    // callback, so its results reach the cache only.
                    if (medias != null && medias.size() > 0) {
                        // fetch the tags of each media when the next level is requested
                        if (fetchNextLevel && medias != null) {
                            for (Iterator<CgMedia.Media> iterator = medias.iterator(); iterator.hasNext(); ) {
                                CgMedia.Media media = iterator.next();
                                ProviderUtils.getMediaTagsLive(appContext, provider, fixedProviderUserId, media.getId(), false, providerAlbumId,
                                        true, null);
                            }
                        }
                        // Only medias.get(0) is stored. With sdcardId and localMediaId passed as
                        // null, a newly inserted row carries no local link; an existing row keeps
                        // the link it already had.
                        ProviderUtils.updateAlbumMedia(appContext.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, null,
                                null, medias.get(0));
                    }
                    status = getResp.getStatus();

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing getSingleAlbumMediaLive Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_PHOTOS");
                    intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                    intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                    appContext.sendBroadcast(intent, null);
                }
                if (call != null) {
                    call.done(gallery);
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getSingleAlbumMediaLive Response contains type=", String.valueOf(gallery));
                }

            }

            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }
        }, provider, fixedProviderUserId, providerAlbumId, providerMediaId);

    }

    /**
     * Reuses the single-media request with a null media id to read one album's metadata, then
     * upserts that album with the current time as downloaded_time; fetchNextLevel is stored as
     * media_fetched 0.
     */
    public static void getSingleAlbumMetaLive(final Context context, final String provider, String providerUserId, final String providerAlbumId,
            final boolean sendBroadcast, final boolean fetchNextLevel, final DrippableCall call) {

        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).getSingleMedia(new CMPServices.CMPServiceCallback() {

            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getSingleAlbumMetaLive -> onResponse() with getSingleAlbumMetaLive Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "getSingleAlbumMetaLive Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> medias = getResp.getMediasList();
                    if (medias != null && medias.size() > 0) {
                        // updateAlbum looks the row up by provider, user and album id; with
                        // sdcardId and localAlbumId null, a new row gets no local album link.
                        ProviderUtils.updateAlbum(appContext, provider, fixedProviderUserId, providerAlbumId, null, null, medias.get(0),
                                System.currentTimeMillis(), fetchNextLevel);

                    }
                    status = getResp.getStatus();

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing getSingleAlbumMetaLive Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                if (sendBroadcast) {
                    // Album metadata changes are announced as UPDATE_ALBUMS rather than
                    // UPDATE_PHOTOS, so album list screens are the ones that hear about them.
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS");
                    intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                    intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                    appContext.sendBroadcast(intent, null);
                }
                if (call != null) {
                    call.done(gallery);
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getSingleAlbumMetaLive Response contains type=", String.valueOf(gallery));
                }
            }

            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }
        }, provider, fixedProviderUserId, providerAlbumId, null);

    }

    public static void getAlbumCommentsLive(Context context, String provider, String providerUserId, String providerAlbumId) {
    }

    /**
     * Convenience form: broadcasts UPDATE_COMMENTS and passes no callback.
     */
    public static void getMediaCommentsLive(Context context, String provider, String inProviderUserId, String providerMediaId, String providerAlbumId) {
        getMediaCommentsLive(context, provider, inProviderUserId, providerMediaId, true, providerAlbumId, null);
    }

    /**
     * Fetches a media item's comments through getMediaEntities with the GET_COMMENTS action and
     * replaces the cached comments for that media with the reply.
     */
    public static void getMediaCommentsLive(Context context, String provider, String inProviderUserId, String providerMediaId, boolean sendBroadcast, String providerAlbumId, final DrippableCall call) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Exception(), new Object[]{"getMediaCommentsLive:: provider=", provider, " inProviderUserId=", inProviderUserId, " providerMediaId=", providerMediaId, " providerAlbumId=", providerAlbumId});
        }

        // The holder carries both album and media ids, so a receiver can match the broadcast to
        // the media screen that asked.
        final ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, providerAlbumId, providerMediaId, null, null);
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);
        cmp.getMediaEntities(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(final ErrorTranslator.ErrorCodes errorCode) {
            }

            @Override
            public void onResponse(final byte[] gpbData) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"getMediaCommentsLive -> onResponse() with getMediaCommentsLive Response"});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"GPB response size=", Integer.valueOf(gpbData.length)});
                }
                Cg.Gallery gallery = null;
                Cg.Gallery.Status resultStatus = null;
                try {
                    gallery = Cg.Gallery.parseFrom(gpbData);

                    Cg.Gallery.Get.Response getRespResponse = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"getMediaCommentsLive Response-Get contains =", getRespResponse.toString()});
                    }

                    // Only the first returned media's comments are used. updateMediaCommentAll
                    // deletes every stored comment for the media before inserting the list, so
                    // comments the provider dropped disappear from the cache.
                    List<CgMedia.Media> medias = getRespResponse.getMediasList();
                    if (medias != null && medias.size() > 0) {
                            List<CgMedia.Media.Comment> lsCommentsFromProvider = getRespResponse.getMedias(0).getCommentsList();

                            updateMediaCommentAll(appContext.getContentResolver(),
                                    provider,
                                    fixedProviderUserId,
                                    providerMediaId,
                                    null,
                                    null,
                                    lsCommentsFromProvider);

                            resultStatus = getRespResponse.getStatus();
                            // The "comments" fetch row is written only when at least one media
                            // came back, with the comment count. When the list is empty
                            // resultStatus stays null, so receivers get the server_error text.
                            updateFetchCount(appContext.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, providerMediaId, "comments", lsCommentsFromProvider.size());
                    }

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing getMediaCommentsLive Response", t});
                    }
                    resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                }

                // UPDATE_COMMENTS is sent after the cache has been rewritten, so a receiver
                // re-querying the Comment URI sees the new set.
                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_COMMENTS");

                    intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status", resultStatus == null ? appContext.getString(R.string.server_error) : resultStatus.toString());

                    appContext.sendBroadcast(intent, null);
                }
                if(call!=null) {
                    call.done(gallery);
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"getMediaCommentsLive Response contains type=", String.valueOf(gallery)});
                }
            }
        },
        /*provider*/provider,
        /*providerUserId*/fixedProviderUserId,
        /*providerAlbumId*/providerAlbumId,
        /*providerMediaId*/providerMediaId,
        /*provideroffset*/0,
        /*provider limit*/0,
        /*provider action*/Cg.Gallery.Get.Request.Action.GET_COMMENTS
        );
    }

    /**
     * Convenience form: broadcasts UPDATE_RATINGS and passes no callback.
     */
    public static void getMediaRatingsLive(Context context, String provider, String inProviderUserId, String providerMediaId) {
        getMediaRatingsLive(context, provider, inProviderUserId, providerMediaId, true, null);
    }

    /**
     * Same flow as the comment fetch but with the GET_RATINGS action and no album id. The
     * "ratings" fetch row is written inside updateMediaRatingAll, not in this callback.
     */
    public static void getMediaRatingsLive(Context context, String provider, String inProviderUserId, String providerMediaId, boolean sendBroadcast, final DrippableCall call) {
        ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, null, providerMediaId, null, null);
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);
        cmp.getMediaEntities(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(final ErrorTranslator.ErrorCodes errorCode) {
            }

            @Override
            public void onResponse(final byte[] gpbData) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"getMediaRatingsLive -> onResponse() with getMediaRatingsLive Response"});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"GPB response size=", Integer.valueOf(gpbData.length)});
                }
                Cg.Gallery gallery = null;
                Cg.Gallery.Status resultStatus = null;
                try {
                    gallery = Cg.Gallery.parseFrom(gpbData);

                    Cg.Gallery.Get.Response getRespResponse = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"getMediaRatingsLive Response-Get contains =", getRespResponse.toString()});
                    }
                    List<CgMedia.Media> medias = getRespResponse.getMediasList();
                    if (medias != null && medias.size() > 0) {
                            List<CgMedia.Media.Rating> lsRatingsFromProvider = getRespResponse.getMedias(0).getRatingsList();

                            updateMediaRatingAll(appContext,
                                    provider,
                                    fixedProviderUserId,
                                    providerMediaId,
                                    null,
                                    null,
                                    lsRatingsFromProvider);
                            resultStatus = getRespResponse.getStatus();
                    }

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing getMediaRatingsLive Response", t});
                    }
                    resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                }

                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_RATINGS");

                    intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status", resultStatus == null ? appContext.getString(R.string.server_error) : resultStatus.toString());

                    appContext.sendBroadcast(intent, null);
                }
                if(call!=null) {
                    call.done(gallery);
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"getMediaRatingsLive Response contains type=", String.valueOf(gallery)});
                }
            }
        },
        /*provider*/provider,
        /*providerUserId*/fixedProviderUserId,
        /*providerAlbumId*/null,
        /*providerMediaId*/providerMediaId,
        /*provideroffset*/0,
        /*provider limit*/0,
        /*provider action*/Cg.Gallery.Get.Request.Action.GET_RATINGS
        );
    }

    /**
     * Convenience form: broadcasts UPDATE_TAGS and passes no callback; isForcedFetch is forwarded
     * unchanged.
     */
    public static void getMediaTagsLive(Context context, String provider, String inProviderUserId, String providerMediaId, String providerAlbumId, boolean isForcedFetch) {
        getMediaTagsLive(context, provider, inProviderUserId, providerMediaId, true, providerAlbumId, isForcedFetch, null);
    }

    /**
     * Fetches tags for several media in one getTagMultiple request. Each returned media is written
     * under its own id and under the album named by media.getParent(), not under ids taken from
     * the request list.
     */
    public static void getMediaTagsMultipleLive(final Context context, String provider, String inProviderUserId, List<Map> lsTag, boolean sendBroadcast, final DrippableCall call) {
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);

        // The holder names only provider and user, since one reply can cover many media and
        // albums.
        ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, null, null, null, null);
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);
        cmp.getTagMultiple(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(final ErrorTranslator.ErrorCodes errorCode) {
            }

            @Override
            public void onResponse(final byte[] gpbData) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"getMediaTagsMultipleLive -> onResponse()"});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"GPB response size=", Integer.valueOf(gpbData.length)});
                }
                Cg.Gallery gallery = null;
                // resultStatus comes from the response, or is SERVER_ERROR when processing fails.
                Cg.Gallery.Status resultStatus = null;
                try {
                    gallery = Cg.Gallery.parseFrom(gpbData);
                    Cg.Gallery.Get.Response getRespResponse = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{": getMediaTagsLive Response-Get contains =", getRespResponse.toString()});
                    }

                    List<CgMedia.Media> medias = getRespResponse.getMediasList();
                    if (medias != null && medias.size() > 0) {

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"media list size = ", Integer.valueOf(medias.size())});
                        }
                        // Each media's stored tags are replaced wholesale by updateMediaTagAll,
                        // which also writes that media's "tags" fetch row; the order of media in
                        // the reply does not matter.
                        for (CgMedia.Media media: medias) {
                            String mediaId = media.getId();
                            String albumId = media.getParent();

                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Media Id=", mediaId});
                                Logger.e(TAG, new Object[]{"Album Id=", albumId});
                            }

                            List<CgMedia.Media.Tag> lsTagsFromProvider = media.getTagsList();
                            updateMediaTagAll(appContext,
                                    provider,
                                    fixedProviderUserId,
                                    mediaId,
                                    albumId,
                                    null,
                                    null,
                                    lsTagsFromProvider);
                        }

                    }
                    // The status is read even when the reply lists no media, so an empty but valid
                    // reply is reported with the server's own status.
                    resultStatus = getRespResponse.getStatus();

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing getMediaTagsLive Response", t});
                    }
                    resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                }

                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_TAGS");

                    intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status", resultStatus == null ? appContext.getString(R.string.server_error) : resultStatus.toString());

                    appContext.sendBroadcast(intent, null);
                }
                if(call!=null) {
                    call.done(gallery);
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"getMediaTagsLive Response contains type=", String.valueOf(gallery)});
                }
            }
        },
            lsTag,
        provider,
        fixedProviderUserId
        );
    }

    /**
     * Fetches one media item's tags unless a "tags" fetch row younger than 28,800,000 ms (the same
     * 8 hours as FETCH_WAIT_TIME) exists and isForcedFetch is false.
     */
    public static void getMediaTagsLive(Context context, String provider, String inProviderUserId, String providerMediaId, boolean sendBroadcast, String providerAlbumId, boolean isForcedFetch, final DrippableCall call) {
        // The normalised id is used for the staleness lookup, the request and the cache writes;
        // the ResponseHolder below still gets the caller's original value.
        String providerUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        boolean goToServer = true;
        if (isForcedFetch == false) {
            Cursor cursor = null;
            try {
                    cursor = getFetchCount(context.getContentResolver(), provider, providerUserId, null, providerMediaId, "tags");
                    // The lookup is keyed by media id with a null album id. A missing row keeps
                    // goToServer true, and a query error is printed and also leads to a fetch.
                    if (cursor.moveToFirst()) {
                        long fetchTime = cursor.getLong(cursor.getColumnIndex("fetch_time"));
                        long now = System.currentTimeMillis();
                        // Tags fetched less than 8 hours ago are not fetched again.
                        if (now - fetchTime < 28800000L) {
                            goToServer = false;
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        if (goToServer) {
            ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, providerAlbumId, providerMediaId, null, null);
            final Context appContext = context.getApplicationContext();
            CMPServices cmp = CMPServices.singleton(context);
            cmp.getMediaEntities(new CMPServices.CMPServiceCallback() {
                @Override
                public void onError(final ErrorTranslator.ErrorCodes errorCode) {
                }

                @Override
                public void onResponse(final byte[] gpbData) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"getMediaTagsLive -> onResponse() with getMediaTagsLive Response"});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"GPB response size=", Integer.valueOf(gpbData.length)});
                    }
                    Cg.Gallery gallery = null;
                    Cg.Gallery.Status resultStatus = null;
                    try {
                        gallery = Cg.Gallery.parseFrom(gpbData);

                        Cg.Gallery.Get.Response getRespResponse = gallery.getGet().getResponse();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{": getMediaTagsLive Response-Get contains =", getRespResponse.toString()});
                        }

                        List<CgMedia.Media> medias = getRespResponse.getMediasList();
                        // Only the first returned media's tags are used; updateMediaTagAll deletes
                        // the stored tags for this media, inserts the reply's tags and writes the
                        // "tags" fetch row.
                        if (medias != null && medias.size() > 0) {
                            List<CgMedia.Media.Tag> lsTagsFromProvider = getRespResponse.getMedias(0).getTagsList();
                            updateMediaTagAll(appContext,
                                    provider,
                                    providerUserId,
                                    providerMediaId,
                                    providerAlbumId,
                                    null,
                                    null,
                                    lsTagsFromProvider);
                            resultStatus = getRespResponse.getStatus();
                        } else {
                            // When the reply lists no media, a "tags" row with count 0 is still
                            // written so the 8-hour skip also applies to media without tags.
                            // Existing tag rows are left in place in this case, and the status
                            // stays null.
                            updateFetchCount(appContext.getContentResolver(), provider, providerUserId, null, providerMediaId, "tags", 0);
                        }

                    } catch (Throwable t) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"Error parsing getMediaTagsLive Response", t});
                        }
                        resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                    }

                    if (sendBroadcast) {
                        Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_TAGS");

                        intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                        intent.putExtra("com.motorola.cgallery.myalbums.request.status", resultStatus == null ? appContext.getString(R.string.server_error) : resultStatus.toString());

                        appContext.sendBroadcast(intent, null);
                    }
                    if(call!=null) {
                        call.done(gallery);
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"getMediaTagsLive Response contains type=", String.valueOf(gallery)});
                    }
                }
            },
            /*provider*/provider,
            /*providerUserId*/providerUserId,
            /*providerAlbumId*/providerAlbumId,
            /*providerMediaId*/providerMediaId,
            /*provideroffset*/0,
            /*provider limit*/0,
            /*provider action*/Cg.Gallery.Get.Request.Action.GET_TAGS
            );
        }
    }

    /* Creates the album at the provider; the local album is updated from the response.
     * Always returns null.
     */
    public static String uploadAlbum(final Context context, String provider, String title, String caption, String inProviderUserId, String sdcardId, String localAlbumId, CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, final DrippableCall call) {
        ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, null, null, sdcardId, null);
        responseHolder.setLocalAlbumId(localAlbumId);
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);

        // Title and caption fall back to the metadata holder when the passed values are empty;
        // description and author always come from the holder, so mediaMetaHolder must be non-null
        // or this call throws before any request is sent.
        cmp.createAlbum(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(final ErrorTranslator.ErrorCodes errorCode) {
            }

            @Override
            public void onResponse(final byte[] gpbData) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"uploadAlbum -> onResponse() with uploadAlbum Response"});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"GPB response size=", Integer.valueOf(gpbData.length)});
                }
                Cg.Gallery gallery = null;
                Cg.Gallery.Post.Response postResponse = null;
                Cg.Gallery.Status resultStatus = null;

                try {
                    // The time is taken before parsing and becomes the album row's
                    // downloaded_time.
                    long now = System.currentTimeMillis();
                    gallery = Cg.Gallery.parseFrom(gpbData);

                    postResponse = gallery.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"uploadAlbum Response-Get contains =", postResponse.toString()});
                    }
                    // Only the first mapping is read. Any failure after postResponse has been set
                    // is reported with that response's own status rather than SERVER_ERROR.
                    Cg.Gallery.Mapping mapping = postResponse.getMapping(0);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Provider alubm id=", mapping.getProviderMediaId()});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"blur album id=", mapping.getBlurMediaId()});
                    }
                    // The mapping's provider media id becomes the album's provider_album_id.
                    // updateAlbum writes sdcardId and localAlbumId only when it inserts a new row;
                    // an existing row keeps its own values for those columns.
                    updateAlbum(appContext,
                            provider,
                            title,
                            caption,
                            fixedProviderUserId,
                            /*providerAlbumId*/mapping.getProviderMediaId(),
                            /*blurAlbumId*/mapping.getBlurMediaId(),
                            sdcardId,
                            localAlbumId,
                            mediaMetaHolder,
                            now,
                            false
                    );
                    postResponse.getStatus();
                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing uploadAlbum Response", t});
                    }
                    if (postResponse != null) {
                        resultStatus = postResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"Error message =", postResponse.getMessage()});
                        }
                    }
                    else {
                        resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Status=", resultStatus});
                    }
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"uploadAlbum Response contains type=", String.valueOf(gallery)});
                }
                if(call!=null) {
                    call.done(gallery);
                }

            }
        },
            /*provider*/provider,
            /*providerUserId*/fixedProviderUserId,
            /*title*/TextUtils.isEmpty(title) ? mediaMetaHolder.title : title,
            /*description*/mediaMetaHolder.description,
            /*author*/mediaMetaHolder.author,
            /*caption*/TextUtils.isEmpty(caption) ? mediaMetaHolder.caption : caption,
            /*content type*/ CgMedia.Media.Content.Type.IMAGE
        );

        return null;
    }

    /**
     * Posts new metadata for an album, or for one media item when providerMediaId is non-null,
     * then refetches that item or album with a broadcast so the cache holds the server's values
     * rather than the ones sent.
     */
    public static String uploadMediaMetadata(final Context context, final String provider, final String inProviderUserId,
            final String providerAlbumId, final String providerMediaId, String sdcardId, String localMediaId,
            final CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, final DrippableCall drippableCall
            ) {
        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);
        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).setAlbumMediaMetadata(new CMPServices.CMPServiceCallback() {
            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }

            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"uploadMediaMetadata -> onResponse() with uploadMediaMetadata Response"});
                }
                int responseLen = response.length;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"GPB response size=", Integer.valueOf(responseLen)});
                }
                Cg.Gallery cg = null;
                Cg.Gallery.Post.Response mResponse = null;
                try {
                    cg = Cg.Gallery.parseFrom(response);
                    mResponse = cg.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"uploadMediaMetadata Response-Get contains =", mResponse.toString()});
                    }
                    if (providerMediaId != null) {
                        // The unnormalised id is passed on because both callees normalise it
                        // themselves; the refetch is only requested once the reply parsed, so a
                        // parse failure leaves the cache as it was.
                        getSingleAlbumMediaLive(appContext, provider, inProviderUserId, providerMediaId, true, false, providerAlbumId, null);
                    } else {
                        getSingleAlbumMetaLive(appContext, provider, inProviderUserId, providerAlbumId, true, false, null);
                    }
                    mResponse.getStatus();
                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing uploadMediaMetadata Response", t});
                    }
                    if (mResponse != null) {
                        mResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"Error message =", mResponse.getMessage()});
                        }
                    }
                    Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Status=", status});
                    }
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"uploadMediaMetadata Response contains type=", String.valueOf(cg)});
                }
                if (drippableCall != null) drippableCall.done(cg);
            }
        },
                provider, fixedProviderUserId, providerAlbumId, providerMediaId,
                mediaMetaHolder.title, mediaMetaHolder.description, mediaMetaHolder.author, mediaMetaHolder.caption,
                mediaMetaHolder.location, mediaMetaHolder.mimetype, mediaMetaHolder.latitude, mediaMetaHolder.longitude);
        return null;
    }

    /**
     * Collects each holder's localFilePath in list order; null paths stay as null entries in the
     * result.
     */
    private ArrayList<String> splitMediaList(
            List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> mediaItemList = new ArrayList<String>();
        for (CMPGallery.Gallery.MediaItemHolder mediaItemHolder : mediaItemHolderList) {
            mediaItemList.add(mediaItemHolder.localFilePath);
        }
        return mediaItemList;
    }

    /**
     * Sends an UPLOAD_IMAGE_BLUR broadcast listing the file paths and provider names, plus the
     * album's client id, caption and title when each is non-null. A null albumMetaHolder throws
     * IllegalArgumentException after the lists have been built but before anything is sent.
     */
    public void shareNewAlbum(Context context, List<ProviderDetails> providerDetailsList,
            CMPGallery.Gallery.AlbumMetaHolder albumMetaHolder, List<CMPGallery.Gallery.MediaItemHolder> mediaItemHolderList) {
        ArrayList<String> providerList = new ArrayList<String>();
        ArrayList<String> providerUserList = new ArrayList<String>();
        ArrayList<String> providerAlbumList = new ArrayList<String>();
        ProviderDetails.splitList(providerDetailsList, providerList, providerUserList, providerAlbumList);
        ArrayList<String> mediaItemList = splitMediaList(mediaItemHolderList);
        if (albumMetaHolder == null) {
            throw new IllegalArgumentException("Album Meta holder cannot be null in shareNewAlbum.");
        }
        String uploadBroadcast;
        Intent myIntent;
        uploadBroadcast = "com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR";
        myIntent = new Intent(uploadBroadcast);
        // The file list is stored under the action string itself as the extra key, so receivers
        // must read it by that same name.
        myIntent.putStringArrayListExtra(uploadBroadcast, mediaItemList);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", providerList);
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
     * Sends the same broadcast as shareNewAlbum without any album extras, so the receiver sees
     * only the file paths and provider names.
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

    /**
     * Builds an intent identical to the one from shareToExistingAlbum: file paths and provider
     * names only.
     */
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
     * Lists one album's cached media, oldest first by created_time.
     */
    public static Cursor getAlbumMediaCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerAlbumId, String[] projection) {
        Cursor mCursor;
        // A null provider returns a null cursor without querying, so callers must check for null
        // before using the result.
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
            String[] whereClauseArgsArray = new String[1];
            ArrayList<String> args = queryParams.getWhereClauseArgs();
            mCursor = cr.query(CMPGallery.Gallery.Media.CONTENT_URI,
                    projection, queryParams.getWhereClause(),
                    args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        }
        return mCursor;
    }

    /**
     * Same as the album form but adds a provider_media_id term, so the cursor holds only the
     * stored copies of one media item in that album.
     */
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

    /**
     * Queries the TimelineMedia URI for the given accounts, oldest first when sort_by_media_date
     * is set and in provider order otherwise. Each ProviderDetails' user id is normalised in
     * place.
     */
    public static Cursor getTimelineMediaCachedAll(ContentResolver cr,
            List<ProviderDetails> providerList, boolean sort_by_media_date, String[] projection, long startTime, long endTime) {
        for(ProviderDetails providerDetails: providerList) {
            String providerUserId = providerDetails.providerUserId;
            providerUserId = fixProviderUserId(providerUserId);
            providerDetails.providerUserId = providerUserId;
        }
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerList, null, null, null, null, null, null,
                "getAlbumMediaCachedAll");
        String sortOrder = null;
        if (sort_by_media_date) {
            sortOrder = "created_time ASC";
        }
        String where = queryParams.getWhereClause();
        // The range is added only when startTime > 0 and differs from endTime. Example: 0 to 5000
        // or 5000 to 5000 adds nothing, while 1000 to 5000 adds "BETWEEN 1000 AND 5000", inclusive
        // at both ends. The numbers are concatenated, not bound, so the arg list is unaffected.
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

    /**
     * Same account and range rules as the timeline query, but against the Album URI and newest
     * first by created_time.
     */
    public static Cursor getAlbumMediaCachedAll(ContentResolver cr,
            List<ProviderDetails> providerList, boolean sort_by_media_date, String[] projection, long startTime, long endTime) {
        for(ProviderDetails providerDetails: providerList) {
            String providerUserId = providerDetails.providerUserId;
            providerUserId = fixProviderUserId(providerUserId);
            providerDetails.providerUserId = providerUserId;
        }
        ProviderUtils.QueryParams queryParams = new ProviderUtils.QueryParams(
                providerList, null, null, null, null, null, null,
                "getAlbumMediaCachedAll");
        String sortOrder = null;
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
     * QueryParams gets no providers here, only sdcardId and localAlbumId, so sdcardId must be
     * non-null or buildWhere throws IllegalArgumentException.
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
     * As with the local album query, sdcardId must be non-null; the selection matches sdcard_id
     * and local_media_id only.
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

    /**
     * Newest comment first. The selection combines the provider and user match with
     * provider_media_id and local_media_id when each is non-null.
     */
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
        String [] where = args == null ? null : args.toArray(new String[queryParams.getWhereClauseArgs().size()]);
        Cursor cursor = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                where, sortOrder);
        return cursor;
    }

    /**
     * Same selection as getMediaCommentsCached with the caller's own SQL fragment appended after
     * AND.
     */
    public static Cursor getUniqueMediaCommentsCached(ContentResolver cr, String provider,
            String inProviderUserId, String providerMediaId, String sdcardId,
            String localMediaId, String[] projection, String notInClauseWithSrcAndId) {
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
        String [] where = args == null ? null : args.toArray(new String[queryParams.getWhereClauseArgs().size()]);
        // The fragment must be a complete condition and must not contain "?" placeholders, since
        // only QueryParams' args are bound.
        String clause = queryParams.getWhereClause() + " AND " + notInClauseWithSrcAndId;
        Cursor cursor = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                projection, clause,
                where, sortOrder);
        return cursor;
    }

    /**
     * Filters on provider and media id only, with exact bound matches; String.valueOf turns a null
     * argument into the text "null", which then matches nothing.
     */
    public static Cursor getMediaRatingsCached(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, String sdcardId, String localMediaId, String[] projection) {
        Cursor cursor = cr.query(CMPGallery.Gallery.Rating.CONTENT_URI,
                        projection, "provider = ? AND provider_media_id = ?",
                        new String[]{String.valueOf(provider), String.valueOf(providerMediaId)}, null);
        return cursor;
    }

    /**
     * Same filter as getMediaRatingsCached, keeping only rows whose rating_text is not null, which
     * is where like counts and raw rates are stored.
     */
    public static Cursor getMediaRatingsLikeCached(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, String sdcardId, String localMediaId, String[] projection) {
        Cursor cursor = cr.query(CMPGallery.Gallery.Rating.CONTENT_URI,
                        projection, "provider = ? AND provider_media_id = ? AND rating_text is not null",
                        new String[]{String.valueOf(provider), String.valueOf(providerMediaId)}, null);
        return cursor;
    }

    /**
     * Lists a media item's tags whose name matches Name, ordered by name.
     */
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
        // buildWhere must run again after setTagName for "name like ?" to be added. The name is
        // bound as given, so % and _ act as wildcards and, under SQLite's default LIKE, ASCII
        // letters match regardless of case.
        queryParams.setTagName(Name);
        queryParams.buildWhere();
        String sortOrder = "name";
        String[] whereClauseArgsArray = new String[1];
        ArrayList<String> args = queryParams.getWhereClauseArgs();
        Cursor mCursor = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                projection, queryParams.getWhereClause(),
                args == null ? null : args.toArray(whereClauseArgsArray), sortOrder);
        queryParams.setTagName(null);
        return mCursor;
    }

    /**
     * Lists a media item's cached tags under one provider and user, ordered by name; getTags uses
     * this to read back a tag's box before a delete.
     */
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

    /**
     * Queries FILTER_CONTENT_URI with "name" appended, returning tags ordered by name for the
     * local media item.
     */
    public static Cursor getMediaTagsCachedAggregated(ContentResolver cr, String localMediaId, boolean locationOnly, String[] projection) {
        String sortOrder = "name";
        // tags of every provider copy of the given local media item
        String selection = "provider_media_id IN (select provider_media_id from media where local_media_id=?)";
        // locationOnly keeps only LOCATION tags; otherwise every other type is returned.
        if (locationOnly) {
            selection += " AND type='LOCATION'";
        } else {
            selection += " AND type!='LOCATION'";
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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

    /**
     * Builds its own selection instead of using QueryParams: provider names and user ids each go
     * into a separate IN list of bound args. Example with p1/u1 and p2/u2 and nonLocation true:
     * "tags.provider in (?,?)  and tags.provider_user_id in (?,?)  and type !='LOCATION'" with
     * args [p1, p2, u1, u2].
     */
    public static Cursor getMediaTagsCachedAllUnique(ContentResolver cr,
            List<ProviderDetails> providerList, String[] projection,
            boolean nonLocation, long providerUserId) {
        String fixedProviderUserId;
        
        for (ProviderDetails provider : providerList) {
            fixedProviderUserId = fixProviderUserId(provider.providerUserId);
            provider.providerUserId = fixedProviderUserId;
        }
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();

        // Because the two IN lists are independent, any listed provider can pair with any listed
        // user id, unlike QueryParams, which also matches each pair separately.
        if (providerList != null && !providerList.isEmpty()) {
            selection.append("tags.provider in (");
            boolean removeComma = true;
            for (ProviderDetails provider : providerList) {
                if (removeComma) {
                    removeComma = false;
                } else {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs.add(provider.provider);
            }
            selection.append(") ");
            selection.append(" and ");
            selection.append("tags.provider_user_id in (");
            removeComma = true;
            for (ProviderDetails provider : providerList) {
                if (removeComma) {
                    removeComma = false;
                } else {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs.add(provider.providerUserId);
            }
            selection.append(")  and ");
        }
        // nonLocation true excludes LOCATION tags; false keeps only them.
        selection.append("type");
        if (nonLocation)
        	selection.append(" !='");
        else
        	selection.append(" ='");
        selection.append("LOCATION");
        selection.append("'");
        // The results are sorted case-insensitively by tags.name, and the URI path carries
        // "tags.name" as its appended segment.
        Cursor cursor = cr.query(Uri.withAppendedPath(
                CMPGallery.Gallery.Tag.TAG_MEDIA_CONTENT_URI, "tags.name"),
                projection, selection.toString(),
                selectionArgs.toArray(new String[1]),
                "tags.name COLLATE NOCASE");

        return cursor;
    }

    /**
     * Returns tag rows for the given accounts whose name matches tagName with LIKE, ordered by
     * name; each ProviderDetails' user id is normalised in place first.
     */
    public static Cursor getMediaIdsCachedByTag(ContentResolver cr, List<ProviderDetails> providerList,
            String tagName, String[] projection) {
        String fixedProviderUserId;
        for (ProviderDetails protocolProvider : providerList) {
            fixedProviderUserId = fixProviderUserId(protocolProvider.providerUserId);
            protocolProvider.providerUserId = fixedProviderUserId;
        }
        QueryParams queryParams = new QueryParams(providerList, null, null, null,
                null, null, null, "getMediaIdsCachedByTag");
        queryParams.setTagName(tagName);
        queryParams.buildWhere();

        ArrayList<String> whereClauseArgs = queryParams.getWhereClauseArgs();
        return cr.query(CMPGallery.Gallery.Tag.CONTENT_URI, projection, queryParams.getWhereClause(),
                whereClauseArgs == null ? null : whereClauseArgs.toArray(new String[1]),
                        "name");
    }

    /**
     * projection[0] is appended to BY_TAG_CONTENT_URI, so projection must hold at least one
     * column. Example with one account p/u, tag "x" and nonLocation true: "tags.provider in (?)
     * and tags.provider_user_id in (?)  and tags.name= ? and type !='LOCATION'" with args [p, u,
     * x].
     */
    public static Cursor getMediaColumnDataForTag(ContentResolver cr, List<ProviderDetails> providerList,
            String tagName, String[] projection, boolean nonLocation) {
        String fixedProviderUserId;
        for (ProviderDetails provider : providerList) {
            fixedProviderUserId = fixProviderUserId(provider.providerUserId);
            provider.providerUserId = fixedProviderUserId;
        }
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        String sortOrder = null;

        if (providerList != null && !providerList.isEmpty()) {
            selection.append("tags.provider in (");
            boolean removeComma = true;
            for (ProviderDetails provider : providerList) {
                if (removeComma) {
                    removeComma = false;
                } else {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs.add(provider.provider);
            }
            selection.append(") ");
            selection.append(" and ");
            selection.append("tags.provider_user_id in (");
            removeComma = true;
            for (ProviderDetails provider : providerList) {
                if (removeComma) {
                    removeComma = false;
                } else {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs.add(provider.providerUserId);
            }
            selection.append(") ");
        }
        // Unlike getMediaIdsCachedByTag, the tag name here is an exact match, not LIKE.
        if (tagName != null) {
            selection.append(" and ");
            selection.append("tags.name");
            selection.append("= ?");
            selectionArgs.add(tagName);
        }
        selection.append(" and type");
        if (nonLocation)
        	selection.append(" !='");
        else
        	selection.append(" ='");
        selection.append("LOCATION");
        selection.append("'");
        return cr.query(
                Uri.withAppendedPath(CMPGallery.Gallery.Media.BY_TAG_CONTENT_URI, projection[0]), projection,
                selection.toString(), selectionArgs.toArray(new String[1]), sortOrder);
    }

    /**
     * Posts one comment built from its text alone. After a parsed reply it refetches the media's
     * comments with a broadcast, then sends UPLOAD_COMMENTS with the status; a parse failure sends
     * neither broadcast.
     */
    public static String uploadMediaComment(final Context context,
            final String provider, String inProviderUserId,
            final String providerMediaId, final String sdcardId,
            final String localMediaId, final String comment,
            final String providerAlbumId, final DrippableCall call) {

        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        //Create a Comment
        CgMedia.Media.Comment.Builder comment2Send = CgMedia.Media.Comment.newBuilder();
        // Only the content field is set; author, id and date are left for the server to fill in.
        comment2Send.setContent(comment);

        final Context appCtx = context.getApplicationContext();

        CMPServices.CMPServiceCallback callback = new CMPServices.CMPServiceCallback() {

            @Override
            public void onError(ErrorTranslator.ErrorCodes origin) {
            }

            @Override
            public void onResponse(byte[] data) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "createComment -> onResponse() with createComment Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", data.length);
                }
                Cg.Gallery gpbGalleryResponse = null;
                Cg.Gallery.Post.Response postResponse = null;
                Cg.Gallery.Status status = null;
                try {
                    gpbGalleryResponse = Cg.Gallery.parseFrom(data);
                    postResponse = gpbGalleryResponse.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "createComment Response-Get contains =",
                                postResponse.toString());
                    }
                    // Refetch the comments so the cache holds the new one
                    getMediaCommentsLive(appCtx, provider, fixedProviderUserId, providerMediaId, true,providerAlbumId, null);

                    // The status is read after the refetch has been requested, so UPLOAD_COMMENTS
                    // may arrive before or after UPDATE_COMMENTS.
                    status = postResponse.getStatus();
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPLOAD_COMMENTS");
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status",
                            (status != null) ? status.toString() : appCtx.getString(R.string.server_error));

                    appCtx.sendBroadcast(intent, null);
                } catch (Throwable error) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing createComment Response", error);
                    }

                    if (postResponse != null) {
                        status = postResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Error message =", postResponse.getMessage());
                        }

                    } else {
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Status=", status);
                    }
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "createComment Response contains type=", gpbGalleryResponse.toString());
                }

                if (call != null) {
                    call.done(gpbGalleryResponse);
                }
            }
            
        };
        
        CMPServices.singleton(context).createComment(callback, provider, fixedProviderUserId, providerMediaId, comment2Send,
                providerAlbumId);
        
        return null;
    }

    /**
     * Posts a rating whose rate is the decimal text of ratingValue, so 4 becomes "4". After a
     * parsed reply the media's ratings are refetched with an UPDATE_RATINGS broadcast; no
     * rating-specific broadcast follows.
     */
    public static String uploadMediaRating(final Context context,
            final String provider, String inProviderUserId,
            final String providerMediaId, final String sdcardId,
            final String localMediaId, final String rating, final int ratingValue, 
            final DrippableCall call) {

        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);
        
        //Create a Rating
        CgMedia.Media.Rating.Builder rating2Send = CgMedia.Media.Rating.newBuilder();
        // Concatenation with the empty string gives plain decimal text, for example -1 becomes
        // "-1".
        rating2Send.setRate("" + ratingValue);
        
        final Context appCtx = context.getApplicationContext();

        CMPServices.CMPServiceCallback callback = new CMPServices.CMPServiceCallback() {

            @Override
            public void onError(ErrorTranslator.ErrorCodes origin) {
            }

            @Override
            public void onResponse(byte[] data) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "createRating -> onResponse() with createRating Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "GPB response size=", data.length);
                }
                Cg.Gallery gpbGalleryResponse = null;
                Cg.Gallery.Post.Response postResponse = null;
                try {
                    gpbGalleryResponse = Cg.Gallery.parseFrom(data);
                    postResponse = gpbGalleryResponse.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "createRating Response-Get contains =",
                                postResponse.toString());
                    }
                    // Refetch the ratings so the cache holds the new one
                    getMediaRatingsLive(appCtx, provider, fixedProviderUserId, providerMediaId, true, null);

                    postResponse.getStatus();
                } catch (Throwable error) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing createRating Response", error);
                    }
                    Cg.Gallery.Status status = null;
                    if (postResponse != null) {
                        status = postResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Error message =", postResponse.getMessage());
                        }

                    } else {
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Status=", status);
                    }
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "createRating Response contains type=", gpbGalleryResponse.toString());
                }

                if (call != null) {
                    call.done(gpbGalleryResponse);
                }
            }
            
        };
        
        CMPServices.singleton(context).createRating(callback, provider, fixedProviderUserId, providerMediaId,
                rating2Send);

        return null;
    }

    /**
     * Builds the outgoing tag from tag.type, compared case-insensitively against KEYWORD, PEOPLE
     * and LOCATION. Any other type throws IllegalArgumentException before a request is sent, and a
     * null type throws NullPointerException at the first comparison.
     */
    public static String uploadMediaTag(final Context context,
            final String provider, String inProviderUserId,
            final String providerMediaId, final String sdcardId,
            final String localMediaId, final CMPGallery.Gallery.TagHolder tag, final String providerAlbumId, 
            final DrippableCall call) {

        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        //Create a Tag
        CgMedia.Media.Tag.Builder tag2Send = CgMedia.Media.Tag.newBuilder();
        tag2Send.setTag(tag.tagName);
        if (tag.type.equalsIgnoreCase("KEYWORD")) {
            // An x1 of -1 means "no region" and sends a bare keyword; otherwise the box goes out
            // with x1 and y1 as the corner and x2 and y2 placed in the width and height fields.
            if (tag.x1 != -1) {
                //set x
                CgMedia.Media.Tag.People.Builder people = CgMedia.Media.Tag.People.newBuilder();
                people.setName(tag.tagName);

                people.setX(tag.x1);
                //set y
                people.setY(tag.y1);
                //set width
                people.setWidth(tag.x2);
                //set height
                people.setHeight(tag.y2);

                tag2Send.setPeople(people);
            }
            tag2Send.setType(CgMedia.Media.Tag.Type.KEYWORD);
        } else if (tag.type.equalsIgnoreCase("PEOPLE")) {
            // For PEOPLE tags the box is copied unconditionally, including a -1 x1, since no
            // region check is made in this branch.
            CgMedia.Media.Tag.People.Builder people = CgMedia.Media.Tag.People.newBuilder();
            // With a friend's user id the tag is PEOPLE naming that uid. Without one, the provider
            // matched in the check below gets a PEOPLE tag with the name and an empty uid, and
            // every other provider gets a KEYWORD tag with the name.
            if (tag.friendProviderUserId != null && !("".equals(tag.friendProviderUserId))) {
                people.setUid(tag.friendProviderUserId);
                tag2Send.setType(CgMedia.Media.Tag.Type.PEOPLE);
            } else {
                //If provider is facebook we'll default to it
                if ("facebook".equalsIgnoreCase(provider)) {
                    people.setName(tag.tagName);
                    people.setUid("");
                    tag2Send.setType(CgMedia.Media.Tag.Type.PEOPLE);
                } else {
                    people.setName(tag.tagName);
                    tag2Send.setType(CgMedia.Media.Tag.Type.KEYWORD);
                }

            }
            people.setX(tag.x1);
            //set y
            people.setY(tag.y1);
            //set width
            people.setWidth(tag.x2);
            //set height
            people.setHeight(tag.y2);

            tag2Send.setPeople(people);
        } else if (tag.type.equalsIgnoreCase("LOCATION")) {

            // With a place name, latitude and longitude are set alongside it; without one the
            // location text is a single space, so the field is never empty.
            CgMedia.Media.Location.Builder location = CgMedia.Media.Location.newBuilder();
            if (tag.place != null) {
                location.setLatitude(tag.latitude);
                location.setLongitude(tag.longitude);
                location.setLocation(tag.place);
            } else {
                location.setLocation(" ");
            }
            // When both coordinates are non-null they are set again, so coordinates are sent even
            // when there is no place name.
            if (tag.latitude != null && tag.longitude != null) {
                location.setLongitude(tag.longitude);
                location.setLatitude(tag.latitude);
            }
            tag2Send.setLocation(location);
            tag2Send.setType(CgMedia.Media.Tag.Type.LOCATION);
        } else {
            // The message starts with this class's log tag so the source is visible in a stack
            // trace.
            throw new IllegalArgumentException(TAG + " Tag type is not set properly.");
        }

        final Context appCtx = context.getApplicationContext();

        CMPServices.CMPServiceCallback callback = new CMPServices.CMPServiceCallback() {

            @Override
            public void onError(ErrorTranslator.ErrorCodes origin) {
            }

            @Override
            public void onResponse(byte[] data) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, ": uploadMediaTag -> onResponse() with createTag Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "GPB response size=", data.length);
                }
                Cg.Gallery gpbGalleryResponse = null;
                Cg.Gallery.Post.Response postResponse = null;
                try {
                    gpbGalleryResponse = Cg.Gallery.parseFrom(data);
                    postResponse = gpbGalleryResponse.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, ": uploadMediaTag Response-Get contains =",
                                postResponse.toString());
                    }
                    // Refetch the tags so the cache holds the new one
                    getMediaTagsLive(appCtx, provider, fixedProviderUserId, providerMediaId, true,providerAlbumId, true, null);
                    postResponse.getStatus();
                } catch (Throwable error) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Error parsing createTag Response", error);
                    }
                    Cg.Gallery.Status status = null;
                    if (postResponse != null) {
                        status = postResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Error message =", postResponse.getMessage());
                        }

                    } else {
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Status=", status);
                    }
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "createTag Response contains type=", gpbGalleryResponse.toString());
                }

                if (call != null) {
                    call.done(gpbGalleryResponse);
                }
            }
        };

        // The tag builder is passed unbuilt; after a parsed reply the media's tags are refetched
        // by force with a broadcast so the cache shows the new tag.
        CMPServices.singleton(context).createTag(callback, provider, fixedProviderUserId, providerMediaId, tag2Send,
                providerAlbumId);

        return null;
    }

    /**
     * Deletes a media entity on the provider. For a "tag" entity the tag details are
     * looked up first and the media's tags are refetched after a successful response.
     */
    private static void deleteMediaEntity(final Context context,
            final String provider, final String fixedProviderUserId,
            final String providerAlbumId, final String providerMediaId,
            final String providerEntityId, 
            Cg.Gallery.Post.Request.Action action, final String entityType,
            final String providerTagType, 
            final DrippableCall call) {
        // For tag deletes the tag's stored details are read from the cache before the request is
        // queued and sent along with it; other entity types send a null holder.
        CMPGallery.Gallery.TagHolder tagHolder = null;
        if ("tag".equalsIgnoreCase(entityType)) {
            tagHolder = getTags(context, provider, fixedProviderUserId,
                    providerAlbumId,
                    providerMediaId, providerEntityId, providerTagType);
        }

        final Context appCtx = context.getApplicationContext();

        CMPServices.CMPServiceCallback callback = new CMPServices.CMPServiceCallback() {

            @Override
            public void onError(ErrorTranslator.ErrorCodes origin) {
            }

            @Override
            public void onResponse(byte[] data) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, ": deleteMediaEntities -> onResponse() with deleteMediaEntities Response");
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "GPB response size=", data.length);
                }
                Cg.Gallery gpbGalleryResponse = null;
                Cg.Gallery.Post.Response postResponse = null;
                try {
                    gpbGalleryResponse = Cg.Gallery.parseFrom(data);
                    postResponse = gpbGalleryResponse.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG,
                                ": deleteMediaEntities Response-Get contains =",
                                postResponse.toString());
                    }
                    postResponse.getStatus();
                    if ("tag".equalsIgnoreCase(entityType)) {
                        getMediaTagsLive(appCtx, provider, fixedProviderUserId, providerMediaId, true,providerAlbumId, true, null);
                    }
                } catch (Throwable error) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "::Error parsing deleteMediaEntities Response", error);
                    }
                    Cg.Gallery.Status status = null;
                    if (postResponse != null) {
                        status = postResponse.getStatus();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "::Error message =", postResponse.getMessage());
                        }

                    } else {
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "::Status=", status);
                    }
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG,
                            ": deleteMediaEntities Response contains type=",
                            gpbGalleryResponse.toString());
                }

                if (call != null) {
                    call.done(gpbGalleryResponse);
                }

            }
        };

        // The action and entityType together tell the service what to delete; providerEntityId is
        // null for whole-media and whole-album deletes.
        CMPServices.singleton(context).deleteMediaEntities(callback, provider, fixedProviderUserId, providerAlbumId, providerMediaId,
                providerEntityId, action,entityType, tagHolder);
    }

    /**
     * True only when the album id resolves to a non-empty name and the provider's capabilities
     * allow deleting that album. Capabilities are looked up by the lower-cased provider name, so
     * provider must be non-null.
     */
    public static boolean canDeleteAlbum(Context context, String provider, String inProviderUserId, String providerAlbumId) {

        ProviderCapabilityCache cache = ProviderCapabilityCache.getInstance(context.getApplicationContext());
        SNPhotoProvider.Capabilities capabilities = cache.getCapabilities(provider.toLowerCase());
        String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        String albumName = BGUtils.getAlbumNameFromAlbumId(provider, fixedProviderUserId,
                providerAlbumId, context);
        return (!TextUtils.isEmpty(albumName) && capabilities.canDeleteAlbum(albumName));
    }

    /**
     * Deletes an album remotely and locally when its name is known and deletion is allowed, and
     * returns providerAlbumId; returns null with nothing changed otherwise.
     */
    public static String deleteAlbum(Context context, String provider, String inProviderUserId,
            String providerAlbumId, DrippableCall call) {
        ProviderCapabilityCache cache = ProviderCapabilityCache.getInstance(context);
        SNPhotoProvider.Capabilities capabilities = cache.getCapabilities(provider.toLowerCase());
        String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        String albumName = BGUtils.getAlbumNameFromAlbumId(provider, fixedProviderUserId,
                providerAlbumId, context);
        // The same two checks as canDeleteAlbum, repeated here so a direct call cannot skip them.
        if (TextUtils.isEmpty(albumName))
            return null;

        if (!capabilities.canDeleteAlbum(albumName))
            return null;

        // The local media rows and the album row are removed right after the remote request is
        // queued, without waiting for its reply, so the cache reflects the delete even if the
        // server later refuses it.
        deleteMediaEntity(context, provider, fixedProviderUserId, providerAlbumId, null, null,
                Cg.Gallery.Post.Request.Action.DELETE_MEDIA, "media_album", null, call);
        deleteAlbumMediaAll(context.getContentResolver(), provider, fixedProviderUserId,
                providerAlbumId);
        return deleteAlbum(context.getContentResolver(), provider, fixedProviderUserId,
                providerAlbumId);

    }

    /**
     * blurMediaId is used as the album id for both the name lookup and the delete. Returns mediaId
     * when the delete goes ahead and null for a null provider or a refused album.
     */
    public static String deleteAlbumMedia(final Context context,
            final String provider, final String providerUserId,
            final String blurMediaId, final String mediaId,
            final DrippableCall call) {
        final ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(context);
        final String retMediaId;
        if(provider != null) {
            final SNPhotoProvider.Capabilities cap = pc.getCapabilities(provider.toLowerCase());
            final String fixedProviderUserId = fixProviderUserId(providerUserId);
            final String localAlbumName = BGUtils.getAlbumNameFromAlbumId(provider, fixedProviderUserId, blurMediaId, context);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Album Name=", localAlbumName);
            }
            // An album whose name cannot be found lets the delete through, while a named album
            // needs the DELETE_CONTENT permission.
            if(TextUtils.isEmpty(localAlbumName) || cap.albumIsAllowed(localAlbumName, "DELETE_CONTENT")) {
                deleteMediaEntity(context, provider,
                        fixedProviderUserId, blurMediaId, mediaId, null,
                        Cg.Gallery.Post.Request.Action.DELETE_MEDIA, "media_main", null, null);
                // The local media row is removed right after the remote request is queued, without
                // waiting for its reply.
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

    /**
     * Queues the remote comment delete without a callback, then deletes the local comment whose
     * provider_comment_id equals sdcardCommentId; returns the media id.
     */
    public static String deleteMediaComment(final Context context, final String provider,
            final String providerUserId, final String mediaId, final String sdcardCommentId) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        deleteMediaEntity(context, provider, fixedProviderUserId, null, mediaId, sdcardCommentId,
                Cg.Gallery.Post.Request.Action.DELETE_COMMENTS, "comment", null, null);
        return deleteMediaComment(context.getContentResolver(), provider, fixedProviderUserId, mediaId,
                sdcardCommentId);
    }

    /**
     * Queues the remote rating delete, passing call on, then deletes the local rating whose
     * provider_rating_id equals ratingId; returns the media id.
     */
    public static String deleteMediaRating(final Context context, final String provider,
            final String providerUserId, final String blurMediaId, final String ratingId,final DrippableCall call) {
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        deleteMediaEntity(context, provider, fixedProviderUserId, null, blurMediaId, ratingId,
                Cg.Gallery.Post.Request.Action.DELETE_RATINGS, "rating", null, call);
        return deleteMediaRating(context.getContentResolver(), provider, fixedProviderUserId,
                blurMediaId, ratingId);
    }

    /**
     * Finds every stored non-location tag with this name across the provider copies of the local
     * media, using blurMediaId as the local media id, and deletes them all in one request; returns
     * null.
     */
    public static String deleteAggregatedTag(final Context context, final String tagName, final String blurMediaId,
            final DrippableCall call) {
        final List<Map> lsTagDetails = getAggregatedTagByName(context, tagName, blurMediaId);
        deleteTagMultiple(context, lsTagDetails, call);
        return null;
    }

    /**
     * Sends one deleteTagMultiple request for the whole list and returns null; a null context or a
     * null or empty list sends nothing and never calls call.done.
     */
    public static String deleteTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        if ((context != null) && (lsTagDetails != null) && !lsTagDetails.isEmpty()) {
            final Context appcontext = context.getApplicationContext();

            final CMPServices.CMPServiceCallback cb = new CMPServices.CMPServiceCallback() {

                @Override
                public void onError(final ErrorTranslator.ErrorCodes error) {
                }

                @Override
                public void onResponse(final byte[] gpbData) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "deleteMediaTagMultiple -> onResponse() with deleteTag Response");
                    }
                    Cg.Gallery.Post.Response pResponse = null;
                    Cg.Gallery response = null;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "GPB response size=", gpbData.length);
                    }

                    try {
                        response = Cg.Gallery.parseFrom(gpbData);
                        pResponse = response.getPost().getResponse();

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "deleteMediaTagMultiple Response-Get contains =", pResponse.toString());
                        }

                        // refresh the tags of every affected media item
                        for (int i = 0; i < lsTagDetails.size(); i++) {
                            // Entries are the maps built by getAggregatedTagByName; null or empty
                            // maps are skipped.
                            final Map entry = lsTagDetails.get(i);

                            if ((entry != null) && (entry.size() > 0)) {
                                final String provider = (String) entry.get("provider");
                                final String providerUserId = (String) entry.get("provideruserid");
                                final String postId = (String) entry.get("PROVIDER_MEDIA_ID");
                                // The value read into tagId is the entry's "provideralbumid" and
                                // is passed on as the album id for the forced refetch.
                                final String tagId = (String) entry.get("provideralbumid");

                                getMediaTagsLive(appcontext, provider, providerUserId, postId,
                                        true, tagId, true, null);
                            }
                        }

                        pResponse.getStatus();

                    } catch (final Throwable t) {
                        Cg.Gallery.Status status = null;

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Error parsing createTag Response", t);
                        }
                        if (pResponse != null) {
                            status = pResponse.getStatus();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, "Error message =", pResponse.getMessage());
                            }
                        } else {
                            status = Cg.Gallery.Status.SERVER_ERROR;
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, "Status=", status);
                        }
                    }

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "createTag Response contains type=", String.valueOf(response));
                    }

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
        deleteMediaEntity(context, provider, fixedProviderUserId, blurAlbumId, blurMediaId, tagId,
                Cg.Gallery.Post.Request.Action.DELETE_TAGS, "tag", tagType, call);
        return deleteMediaTag(context.getContentResolver(), provider, fixedProviderUserId, blurMediaId,
                tagId);
    }

    /**
     * Synchronized accessor for the init flag; the setter below uses the same lock.
     */
    private static synchronized boolean cacheInitInProgress() {
        return cacheInitInProgress;
    }

    private static synchronized void setCacheInitInProgress(final boolean value) {
        cacheInitInProgress = value;
    }

    /**
     * Runs only when no init is marked in progress and no "ALL" analytics row with a positive time
     * exists. For each account it requests albums without a broadcast, with media and tag
     * follow-up, then writes the "ALL" row, after which later calls return at once.
     */
    public static void initCache(final Context context, final List<ProviderDetails> lsDetails) {
        final ContentResolver cr = context.getContentResolver();
        // A missing "ALL" row reads as -1 and a present one as its fetch_time, so only a first run
        // or a wiped analytics table passes this check.
        if (!cacheInitInProgress() && (getCacheInitTime(cr) <= 0)) {
            setCacheInitInProgress(true);
            for (ProviderDetails provider : lsDetails) {
                ProviderUtils.getAlbumsLive(context, provider.provider, provider.providerUserId,
                        false, false, true, true, null);
            }
            setCacheInitInProgress(false);
            // The "ALL" row is written as soon as the requests are issued, so later calls skip
            // initialisation even if those requests fail.
            updateCacheInitTime(cr);
        }
    }

    /**
     * Clears the provider's ONLINE bitmaps, deletes the provider's cached rows from all six
     * tables, and broadcasts UPDATE_PROVIDER with status SUCCESS only when at least one row was
     * deleted.
     */
    public static void dropProvider(final Context context,
            final String provider, final String providerUserId) {

        // remove specific provider images from the bitmap cache
        final String fixedProviderUserId = fixProviderUserId(providerUserId);
        final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
        cache.cleanupCacheForProvider(BitmapRequest.Type.ONLINE, provider);

        final ContentResolver cr = context.getContentResolver();
        // The delete matches on provider alone, so rows of every account under that provider are
        // dropped, not only those of providerUserId.
        final int ret = ProviderUtils.dropProvider(cr, provider, fixedProviderUserId);

        // Zero deleted rows means nothing was cached for the provider, and no broadcast is sent.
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

    /**
     * For each account, clears its provider's ONLINE bitmaps and starts a full album fetch with
     * media and tag follow-up and no broadcast; requests go out in list order.
     */
    public static void addProviders(final Context context,
            final List<ProviderDetails> lsDetails) {

        for (final ProviderDetails details : lsDetails) {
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

    /**
     * Same cache call as motoIdUpdate, but for the ONLINE bitmap type.
     */
    public static void onlineProvidersCleared(final Context context) {
        final LRUBitmapCache cache = BGUtils.getBitmapCache(context);
        cache.cleanupCacheForProvider(BitmapRequest.Type.ONLINE, null);
    }

    /**
     * Returns analytics rows matching provider, user (null becomes "-1"), type and, when given,
     * album and media ids; the caller owns and must close the cursor.
     */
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
        // A null album or media id is simply not filtered, so a lookup without an album can also
        // match a row that has one; a null provider or type is likewise dropped by
        // buildWhereClause.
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

        // An empty args list becomes an empty array here, never null, which suits a clause without
        // placeholders.
        final Cursor cursor = cr.query(
                CMPGallery.Gallery.FetchAnalytics.CONTENT_URI,
                CMPGallery.Gallery.FetchAnalytics.PROJECTION, whereClause,
                whereClauseArgs.toArray(new String[] {}), null);

        return cursor;
    }

    /**
     * Records a link between a provider album and a local album under user "-1" with no SD card
     * id, using the current time as downloaded_time.
     */
    public static void updateAlbumMapping(final Context context, final String provider, final String title, final String caption,
            final String providerAlbumId, final String blurMediaId, final String localAlbumId) {

        final String fixedProviderUserId = fixProviderUserId(null);
        final String providerId = null;

        final CMPGallery.Gallery.MediaMetaHolder metaData = new CMPGallery.Gallery.MediaMetaHolder();
        // The metadata title is set to localAlbumId, so the written row gets that value as
        // album_name while title and caption come from the parameters.
        metaData.title = localAlbumId;
        final long mediaTimestamp = System.currentTimeMillis();

        ProviderUtils.updateAlbum(context, provider, title, caption, fixedProviderUserId,
            providerAlbumId, blurMediaId, providerId ,localAlbumId, metaData, mediaTimestamp, false);
    }

    /**
     * Pairs every local album id with every provider index, so the providerAlbumId and blurMediaId
     * lists must be at least as long as provider. Each pair writes a row under user "-1" with the
     * SD card id from CMPShare, waits, then refetches that provider's albums.
     */
    public static void updateAlbumMapping(final Context context,
            final ArrayList<String> provider,
            final String title,
            final String caption, final ArrayList<String> providerAlbumId,
            final ArrayList<String> blurMediaId, final ArrayList<String> localAlbumId) {

        final String providerId = CMPShare.MediaSharing.getSDCardID();

        if (localAlbumId != null) {
            for (String mediaUrl : localAlbumId) {
                // Example: 2 local ids and 3 providers give 6 writes and 6 refetches, with at
                // least 1.5 s of sleeping on the calling thread.
                for (int i = 0; i < provider.size(); i++) {

                    final String localProvider = provider.get(i);
                    final String localProviderAlbumId = providerAlbumId.get(i);
                    final String localBlurMediaId = blurMediaId.get(i);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
                        // Blocks the calling thread for 250 ms between writes; an interrupt ends
                        // the wait early and is swallowed, leaving the thread's interrupt status
                        // cleared.
                        Thread.sleep(250);
                    } catch (final InterruptedException e) {
                    }

                    // Refetches albums sorted by date with an UPDATE_ALBUMS broadcast and no media
                    // or tag follow-up, so the new link shows in album lists.
                    ProviderUtils.getAlbumsLive(context, localProvider, "-1", true, true, false, false, null);
                }
            }
        }
    }

    /**
     * All seven lists are read by the same index, so each must hold at least albumMediaId.size()
     * entries. sharedBlurMediaId becomes provider_media_id, blurMediaId becomes blur_media_id, and
     * albumMediaId becomes local_media_id.
     */
    public static void updateAlbumMediaMapping(final Context context, final ArrayList<String> provider,
            final ArrayList<String> providerAlbumId, final ArrayList<String> sharedBlurMediaId,
            final ArrayList<String> blurMediaId, final ArrayList<String> albumMediaId,
            final ArrayList<String> titles, final ArrayList<String> captions) {

        for (int i = 0; i < albumMediaId.size(); i++) {
            final String mediaUrl = albumMediaId.get(i);
            final String localProvider = provider.get(i);
            String localProviderAlbumId = providerAlbumId.get(i);
            // An empty provider album id is stored and queried as "-1", matching what
            // updateAlbumMediaBulk does.
            if (TextUtils.isEmpty(localProviderAlbumId)) {
                localProviderAlbumId = "-1";
            }
            final String localBlurMediaId = sharedBlurMediaId.get(i);
            final String localLocalMediaId = blurMediaId.get(i);
            final String localTitle = titles.get(i);
            final String localCaption = captions.get(i);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "updateAlbumMediaMapping -> provider =", localProvider);
                Logger.d(TAG, "updateAlbumMediaMapping -> providerMediaId =", localBlurMediaId);
                Logger.d(TAG, "updateAlbumMediaMapping -> mediaId =", mediaUrl);
                Logger.d(TAG, "updateAlbumMediaMapping -> titles =", titles);
                Logger.d(TAG, "updateAlbumMediaMapping -> caption =", captions);
                Logger.d(TAG, "updateAlbumMediaMapping -> providerAlbumId =", localProviderAlbumId);
            }

            final String fixedProviderUserId = fixProviderUserId(null);
            final ContentResolver cr = context.getContentResolver();
            // Rows are written under user "-1"; the title and caption are applied only when
            // non-empty.
            updateAlbumMediaMapping(context, cr, localProvider, fixedProviderUserId, localProviderAlbumId,
                localBlurMediaId, localLocalMediaId, mediaUrl, localTitle, localCaption);

            try {
                Thread.sleep(250);
            } catch (final InterruptedException e) {
            }

            // Refetches the single media item with tag follow-up and no broadcast, using a null
            // user id that the callee normalises to "-1".
            ProviderUtils.getSingleAlbumMediaLive(context, localProvider, null, localBlurMediaId,
                    false, true, localProviderAlbumId, null);
        }
    }

    /**
     * Uses the online media projection; the local album and media ids are passed through, but the
     * selection below matches provider, user and album only.
     */
    public static Cursor getAlbumMediaCached(
            final ContentResolver contentResolver, final String mProvider,
            final String providerUserId, final String blurAlbumId,
            final String localAlbumId, final String localMediaId) {
        return getAlbumMediaCached(contentResolver,
                mProvider, providerUserId,
                blurAlbumId, localAlbumId, localMediaId, TimeLineOnlineCursorHelper.ONLINE_MEDIA_PROJECTION);
    }

    /**
     * Exact match on provider, user and provider album id, ordered by created_time. The user id is
     * used as given here, unlike most cached queries, which normalise it first.
     */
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

        whereClauseArgs.add(mProvider);
        whereClauseArgs.add(providerUserId);
        whereClauseArgs.add(blurAlbumId);

        final String sortOrder = "created_time";

        final Cursor cursor = contentResolver.query(
                CMPGallery.Gallery.Media.CONTENT_URI,
                projection,
                whereClause.toString(),
                whereClauseArgs.toArray(new String[whereClauseArgs.size()]),
                sortOrder);

        return cursor;
    }

    /*** Local DataStore methods ***/


    private static String buildWhereClause(final Map<String, String> nameValues,
            final ArrayList<String> whereClauseArgs) {
        // Joins "key= ?" terms with " and " in the map's iteration order and adds each value to
        // whereClauseArgs in that same order, so placeholders and args stay aligned whatever a
        // HashMap's order is. Null values drop out entirely. Example: provider "p",
        // provider_user_id "-1", type null give "provider= ? and provider_user_id= ?" (or the
        // reverse) with matching args.
        final StringBuilder whereClause = new StringBuilder();
        final Set<Map.Entry<String, String>> entries = nameValues.entrySet();
        boolean whereClauseBegin = true;
        for (final Map.Entry<String, String> entry : entries) {
            String args = entry.getValue();
            if (args != null) {
                if (whereClauseBegin) {
                    whereClause.append(entry.getKey() + "= ?");
                    whereClauseBegin = false;
                } else {
                    whereClause.append(" and " + entry.getKey() + "= ?");
                }
                whereClauseArgs.add(args);
            }
        }
        return whereClause.toString();
    }

    /**
     * Looks up an album's row id through QueryParams and stamps its accessed_time through readId.
     * Callers pass their sdcardId in the parameter named localMediaId, which QueryParams receives
     * in its sdcardId slot.
     */
    private static long readAlbumId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String blurAlbumId, final String localMediaId,
            final String localAlbumId, final boolean passedProviderUserId) {

        ProviderDetails pd = new ProviderDetails();
        pd.provider = provider;
        pd.providerUserId = providerUserId;
        List<ProviderDetails> lsPd = new ArrayList<ProviderDetails>();
        lsPd.add(pd);
        // QueryParams' slots are (providers, album, media, sdcard, local album, local media, local
        // tag), so the arguments land as album id, no media id, sdcard id and local album id.
        final QueryParams qp = new QueryParams(lsPd, blurAlbumId, null, localMediaId, localAlbumId,
            null, null, "readAlbumId");
                return readId(cr, CMPGallery.Gallery.Album.CONTENT_URI,
                        CMPGallery.Gallery.Album.PROJECTION_ID, qp.getWhereClause(),
                        qp.getWhereClauseArgs(), "accessed_time");

    }

    /**
     * Same lookup as readAlbumId but through readIdForDelete, so no accessed_time is written to a
     * row that is about to be removed.
     */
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
                return readIdForDelete(cr, CMPGallery.Gallery.Album.CONTENT_URI,
                        CMPGallery.Gallery.Album.PROJECTION_ID, qp.getWhereClause(),
                        qp.getWhereClauseArgs(), "accessed_time");
    }

    /**
     * Finds a media row by provider, user, media id and, when non-null, album id, so a null album
     * id means any album; the match's accessed_time is stamped.
     */
    private static long readAlbumMediaId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String blurAlbumId, final String blurMediaId,
            final boolean accessedTime) {

        final Map<String, String> whereClauseMap = new HashMap<String, String>();

        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        if (blurAlbumId != null) {
            whereClauseMap.put("provider_album_id", blurAlbumId);
        }
        // A null media id drops this term, so the first row of the album would match; callers pass
        // the id of the item being written or deleted.
        whereClauseMap.put("provider_media_id", blurMediaId);

        final ArrayList<String> whereClauseArgs = new ArrayList<String>();
        final String whereClause = buildWhereClause(whereClauseMap, whereClauseArgs);
            return readId(cr, CMPGallery.Gallery.Media.CONTENT_URI, CMPGallery.Gallery.Media.PROJECTION_ID, whereClause,
                    whereClauseArgs, "accessed_time");
    }

    /**
     * Finds a comment, rating or tag row for one media item. providerIdName names the entity's id
     * column and entityId its value; a null entityId drops that filter, so the first row for the
     * media matches.
     */
    private static long readMediaEntityId(final ContentResolver cr,
            final String provider, final String providerUserId,
            final String mediaId, final boolean accessedTime, final Uri entityUri,
            final String entityId, final String providerIdName) {

        final Map<String, String> whereClauseMap = new HashMap<String, String>();

        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        whereClauseMap.put("provider_media_id", mediaId);
        // The column name is the caller's, so it must be a real column of the table behind
        // entityUri.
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

            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(0);
                // Callers treat only ids above 0 as found, so a row with id 0 would be handled as
                // missing. The stamp is a second write through the row's URI, so every successful
                // lookup also updates the row.
                if (accessedTimeColumn != null) {
                    final ContentValues updateTime = new ContentValues();
                    updateTime.put(accessedTimeColumn, System.currentTimeMillis());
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

    // Returns the value of the first column of the first matching row, or -1 if none or on error.
    private static long readIdForDelete(ContentResolver cr, Uri uri, String[] projection, String whereClause, ArrayList<String> whereClauseArgs, String accessTimeCol) {
        // Unlike readId it writes nothing; a null cursor or any query error is printed and gives
        // -1.
        Cursor cursor = null;
        try {
            String[] whereclauseArgs = null;
            if (whereClauseArgs != null) {
                whereclauseArgs = whereClauseArgs.toArray(new String[1]);
            }
            cursor = cr.query(uri, projection, whereClause, whereclauseArgs, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the online album projection and no SD card filter.
     */
    public static Cursor getAlbumsCached(ContentResolver cr, String provider, String providerUserId, boolean sortByDate, String sdcardId) {
        return getAlbumsCached(cr, provider, providerUserId, sortByDate, sdcardId, AlbumOnlineCursorHelper.ONLINE_ALBUM_PROJECTION);
    }

    /**
     * Exact match on provider and user id as given, sorted by album_name (case-sensitive) or
     * created_time. updateAlbums uses this listing as the current cache state for its merge.
     */
    public static Cursor getAlbumsCached(ContentResolver cr, String provider, String providerUserId, boolean sortByDate, String sdcardId, String[] projection) {
        StringBuilder selection = new StringBuilder();
        selection.append("provider= ?");
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(provider);
        selection.append(" and provider_user_id= ?");
        arrayList.add(providerUserId);
        String sortOrder = "album_name";
        if (sortByDate) {
            sortOrder = "created_time";
        }
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, selection.toString(), arrayList.toArray(new String[1]), sortOrder);
    }

    /**
     * Each non-null argument appends its condition and pushes its value, so the args stay in
     * placeholder order. With all four set the selection is "(provider=? and provider_user_id=?
     * and provider_album_id=?) or local_album_id=?" with args [provider, user, album, local].
     * With only localAlbumId set it is "(local_album_id=?)" with args [local].
     */
    public static Cursor getAlbumsAggregatedCached(ContentResolver cr, String provider, String inProviderUserId, String localAlbumId, String providerAlbumId, String[] projection) {
        String selection = "(";
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (provider != null) {
            selection = selection + "provider=? and ";
            selectionArgs.add(provider);
        }
        if (inProviderUserId != null) {
            selection = selection + "provider_user_id=? and ";
            selectionArgs.add(inProviderUserId);
        }
        if (providerAlbumId != null) {
            selection = selection + "provider_album_id=?)";
            selectionArgs.add(providerAlbumId);
        } else if (!selectionArgs.isEmpty()) {
            selection = selection.substring(0, selection.length() - " and ".length()) + ")";
        }
        if (localAlbumId != null) {
            selection = selection + (selectionArgs.isEmpty() ? "local_album_id=?)" : " or local_album_id=?");
            selectionArgs.add(localAlbumId);
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getAlbumAggregated selection = ", selection);
        }
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, selection,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), null);
    }

    /**
     * Deletes the found row through its URI while also requiring provider_album_id to match;
     * returns providerAlbumId whether or not a row was found.
     */
    private static String deleteAlbum(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localAlbumId) {
        long dbValId = readAlbumIdForDelete(cr, provider, inProviderUserId, providerAlbumId, sdcardId, localAlbumId, false);
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), "provider_album_id=?", new String[]{providerAlbumId});
        }
        return providerAlbumId;
    }

    /**
     * Looks up the media row by provider, user, album and media id, which also stamps its access
     * time, then deletes it by row URI; returns providerMediaId either way.
     */
    public static String deleteAlbumMedia(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String providerMediaId, String sdcardId, String localMediaId) {
        long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMediaId, false);
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), null, null);
        }
        return providerMediaId;
    }

    /**
     * Generic delete of one comment, rating or tag row; entityIdCol must be the id column of the
     * table behind entityUri. Returns providerMediaId whether or not a row was found.
     */
    public static String deleteMediaEntity(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, Uri entityUri, String providerEntityId, String entityIdCol) {
        long dbValId = readMediaEntityId(cr, provider, inProviderUserId, providerMediaId, false, entityUri, providerEntityId, entityIdCol);
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(entityUri, dbValId), null, null);
        }
        return providerMediaId;
    }

    /**
     * Deletes every media row of the album for that provider and user in one call; the user id is
     * bound as given, so callers pass the normalised form.
     */
    public static String deleteAlbumMediaAll(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId) {
        StringBuilder selection = new StringBuilder("provider= ?");
        selection.append(" and provider_user_id= ?");
        selection.append(" and provider_album_id= ?");
        List<String> arrayList = new ArrayList<>();
        arrayList.add(provider);
        arrayList.add(inProviderUserId);
        arrayList.add(providerAlbumId);
        cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, selection.toString(), arrayList.toArray(new String[1]));
        return providerAlbumId;
    }

    public boolean deleteAlbums(String provider, String inProviderUserId, List<CMPGallery.Gallery.Media> providerAlbums) {
        return false;
    }

    /**
     * Upserts one album row from a provider reply. Location comes from the last LOCATION tag that
     * yields one. The cover URL prefers MEDIUM, then LARGE, then SMALL. An existing row gets a new
     * accessed_time; a new row gets local_album_id and, without a created date, the current time.
     */
    public static String updateAlbum(Context context, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localAlbumId, CgMedia.Media providerAlbum, long dlTime, boolean needFetchMedia) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("provider", provider);
        values.put("provider_user_id", inProviderUserId);
        values.put("provider_album_id", providerAlbumId);
        // needFetchMedia stores media_fetched 0, meaning the album's media are still to be loaded;
        // false stores 1.
        if (needFetchMedia) {
            values.put("media_fetched", Integer.valueOf(0));
        } else {
            values.put("media_fetched", Integer.valueOf(1));
        }
        values.put("downloaded_time", Long.valueOf(dlTime));
        boolean createdTimeDefined = false;
        if (providerAlbum.getMeta() != null) {
            if (providerAlbum.getMeta().getTitle() != null) {
                values.put("album_name", providerAlbum.getMeta().getTitle());
            }
            // title is written even when null, while album_name is only written for a non-null
            // title and otherwise keeps its stored value.
            values.put("title", providerAlbum.getMeta().getTitle());
            if (providerAlbum.getMeta().getModifiedDate() != null) {
                values.put("modified_time", providerAlbum.getMeta().getModifiedDate());
            }
            if (providerAlbum.getMeta().getDescription() != null) {
                values.put("description", providerAlbum.getMeta().getDescription());
            }
            if (providerAlbum.getMeta().getCreatedDate() != null) {
                values.put("created_time", providerAlbum.getMeta().getCreatedDate());
                createdTimeDefined = true;
            }
            // number_of_media is the total the provider reports, which may differ from the media
            // rows actually cached.
            values.put("number_of_media", Integer.valueOf(providerAlbum.getMeta().getTotalCount()));
        }
        List<CgMedia.Media.Tag> alTags = providerAlbum.getTagsList();
        if (alTags != null && !alTags.isEmpty()) {
            for (int iTag = 0; iTag < alTags.size(); iTag++) {
                CgMedia.Media.Tag providerTag = alTags.get(iTag);
                String sTagType = getTagType(providerTag);
                // getTagType never returns null, so this comparison is safe for any tag.
                if (sTagType.equalsIgnoreCase("LOCATION")) {
                    String placeName;
                    CgMedia.Media.Location location = providerTag.getLocation();
                    if (location.getLocation() != null) {
                        placeName = location.getLocation();
                        values.put("location", placeName);
                    } else if (!(location.getLatitude() == null || location.getLongitude() == null)) {
                        // The reverse lookup blocks the calling thread; an IOException leaves
                        // location unset, and a non-numeric coordinate throws
                        // NumberFormatException out of this method.
                        Geocoder geocoder = new Geocoder(context);
                        if (geocoder != null) {
                            try {
                                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()), 1);
                                if (!(addresses == null || addresses.size() <= 0 || addresses.get(0) == null)) {
                                    // Example: locality "A" and admin area "B" give "A, B"; a
                                    // missing part appears as the text "null".
                                    placeName = addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea();
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.i(TAG, "Location TAG, Place Name = ", placeName);
                                    }
                                    values.put("location", placeName);
                                }
                            } catch (IOException e) {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, "Exception in getting the geo location");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each size is looked up once; getURL returns the first content of that size.
        String sURL = getURL(providerAlbum, CgMedia.Media.Content.Size.MEDIUM);
        String sURLLARGE = getURL(providerAlbum, CgMedia.Media.Content.Size.LARGE);
        String sURLSMALL = getURL(providerAlbum, CgMedia.Media.Content.Size.SMALL);
        if (sURL != null) {
            values.put("provider_album_url", sURL);
        } else if (sURLLARGE != null) {
            values.put("provider_album_url", sURLLARGE);
        } else if (sURLSMALL != null) {
            values.put("provider_album_url", sURLSMALL);
        }
        // The lookup matches provider, user, album id and, when non-null, sdcardId and
        // localAlbumId.
        long dbValId = readAlbumId(cr, provider, inProviderUserId, providerAlbumId, sdcardId, localAlbumId, false);
        if (dbValId > 0) {
            values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), values, null, null);
        } else {
            if (localAlbumId != null) {
                values.put("local_album_id", localAlbumId);
            }
            // A created date from the provider is kept as given; only its absence falls back to
            // the insert time.
            if (!createdTimeDefined) {
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            }
            cr.insert(CMPGallery.Gallery.Album.CONTENT_URI, values);
        }
        return providerAlbumId;
    }

    /**
     * Upserts an album row from local data. Non-empty title and caption are written first; the
     * holder's non-null fields follow, so a holder caption replaces the passed one. New rows get
     * created_time as the current time, plus sdcard_id and local_album_id when given.
     */
    public static String updateAlbum(Context context, String provider, String title, String caption, String inProviderUserId, String providerAlbumId, String blurAlbumId, String sdcardId, String localAlbumId, CMPGallery.Gallery.MediaMetaHolder albumMetaData, long dlTime, boolean needFetchMedia) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("provider", provider);
        values.put("provider_user_id", inProviderUserId);
        values.put("provider_album_id", providerAlbumId);
        values.put("downloaded_time", Long.valueOf(dlTime));
        // Empty strings count as absent, so an empty title or caption never clears a stored value.
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (!TextUtils.isEmpty(caption)) {
            values.put("caption", caption);
        }
        // A null holder is allowed; only the passed title and caption are written then.
        if (albumMetaData != null) {
            if (albumMetaData.title != null) {
                values.put("album_name", albumMetaData.title);
            }
            if (albumMetaData.caption != null) {
                values.put("caption", albumMetaData.caption);
            }
            if (albumMetaData.description != null) {
                values.put("description", albumMetaData.description);
            }
            if (albumMetaData.author != null) {
                values.put("author", albumMetaData.author);
            }
        }
        // The lookup can also match by sdcardId and localAlbumId, so a row created for a local
        // album is found again when the provider id arrives.
        long dbValId = readAlbumId(cr, provider, inProviderUserId, providerAlbumId, sdcardId, localAlbumId, false);
        if (dbValId > 0) {
            values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), values, null, null);
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localAlbumId != null) {
                values.put("local_album_id", localAlbumId);
            }
            // created_time is set only on insert, so an existing row keeps its original creation
            // time.
            values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            cr.insert(CMPGallery.Gallery.Album.CONTENT_URI, values);
        }
        return providerAlbumId;
    }

    /**
     * Maps the content type's enum number 1 to 4 to IMAGE, VIDEO, AUDIO or FLASH; any other number
     * gives null, and callers then leave mime_type unwritten.
     */
    private static String getContentType(CgMedia.Media providerMedia) {
        String mediaType = null;
        switch (providerMedia.getContentType().getNumber()) {
            case 1:
                mediaType = "IMAGE";
                break;
            case 2:
                mediaType = "VIDEO";
                break;
            case 3:
                mediaType = "AUDIO";
                break;
            case 4:
                mediaType = "FLASH";
                break;
        }
        return mediaType;
    }

    /**
     * Returns the URL of the first content whose size equals the requested one; contents without a
     * size are skipped, and null means none matched.
     */
    private static String getURL(CgMedia.Media providerMedia, CgMedia.Media.Content.Size size) {
        String sURL = null;
        for (CgMedia.Media.Content content : providerMedia.getContentsList()) {
            if (content.hasSize() && content.getSize().equals(size)) {
                sURL = content.getUrl();
                break;
            }
        }
        return sURL;
    }

    /**
     * Upserts one media row from a provider reply. The lookup matches provider, user, media id
     * and, when non-null, album id. Returns providerAlbumId, not the media id.
     */
    public static String updateAlbumMedia(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localMediaId, CgMedia.Media providerMedia) {
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", inProviderUserId);
        if (providerAlbumId != null) {
            values.put("provider_album_id", providerAlbumId);
        }
        values.put("provider_media_id", providerMedia.getId());
        boolean createdTimeDefined = false;
        if (providerMedia.getMeta() != null) {
            if (providerMedia.getMeta().getTitle() != null) {
                values.put("media_name", providerMedia.getMeta().getTitle());
            }
            if (providerMedia.getMeta().getModifiedDate() != null) {
                values.put("modified_time", providerMedia.getMeta().getModifiedDate());
            }
            if (providerMedia.getMeta().getDescription() != null) {
                values.put("description", providerMedia.getMeta().getDescription());
            }
            // created_time prefers a non-empty created date, then a non-empty modified date; a new
            // row without either gets the current time.
            if (!TextUtils.isEmpty(providerMedia.getMeta().getCreatedDate())) {
                values.put("created_time", providerMedia.getMeta().getCreatedDate());
                createdTimeDefined = true;
            } else if (!TextUtils.isEmpty(providerMedia.getMeta().getModifiedDate())) {
                values.put("created_time", providerMedia.getMeta().getModifiedDate());
                createdTimeDefined = true;
            }
            if (providerMedia.getMeta().getTitle() != null) {
                values.put("title", providerMedia.getMeta().getTitle());
            }
            // caption prefers a non-empty caption and otherwise takes the description, which may
            // itself be empty.
            if (!TextUtils.isEmpty(providerMedia.getMeta().getCaption())) {
                values.put("caption", providerMedia.getMeta().getCaption());
            } else if (providerMedia.getMeta().getDescription() != null) {
                values.put("caption", providerMedia.getMeta().getDescription());
            }
        }
        // An unknown type gives null, so mime_type is not written and the stored value stays.
        String sCType = getContentType(providerMedia);
        if (sCType != null) {
            values.put("mime_type", sCType);
        }
        String sURL = getURL(providerMedia, CgMedia.Media.Content.Size.LARGE);
        // For every type other than IMAGE, including an unknown one, the first VIDEO content's URL
        // replaces the LARGE one; with no VIDEO content the LARGE URL stays.
        if (!"IMAGE".equalsIgnoreCase(sCType)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "VIDEO mimetype");
            }
            for (CgMedia.Media.Content content : providerMedia.getContentsList()) {
                if (content.hasType() && content.getType() == CgMedia.Media.Content.Type.VIDEO) {
                    sURL = content.getUrl();
                    break;
                }
            }
        }
        String sURLSMALL = getURL(providerMedia, CgMedia.Media.Content.Size.SMALL);
        String sURLMEDIUM = getURL(providerMedia, CgMedia.Media.Content.Size.MEDIUM);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "largeURL:", sURL);
            Logger.d(TAG, "smallURL:", sURLSMALL);
        }
        // The large URL falls back to MEDIUM. Example: contents SMALL "s" and MEDIUM "m" with no
        // LARGE give large "m" and small "m".
        if (sURL != null) {
            values.put("provider_media_large_url", sURL);
        } else if (sURLMEDIUM != null) {
            values.put("provider_media_large_url", sURLMEDIUM);
        }
        // The small URL prefers MEDIUM and otherwise takes SMALL, which may be null and then
        // clears the stored value.
        if (sURLMEDIUM != null) {
            values.put("provider_media_small_url", sURLMEDIUM);
        } else {
            values.put("provider_media_small_url", sURLSMALL);
        }
        if (!(providerMedia.getMeta() == null || providerMedia.getMeta().getModifiedDate() == null)) {
            values.put("modified_time", providerMedia.getMeta().getModifiedDate());
        }
        // An existing row keeps its sdcard_id and local_media_id; those columns are set only when
        // a new row is inserted.
        long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMedia.getId(), false);
        if (dbValId > 0) {
            values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), values, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localMediaId != null) {
                values.put("local_media_id", localMediaId);
            }
            if (!createdTimeDefined) {
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            }
            cr.insert(CMPGallery.Gallery.Media.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        // The album id is returned so callers can chain further album-level work.
        return providerAlbumId;
    }

    /**
     * Writes a link between a provider media item and a local media item. Returns null without
     * writing when localMediaId is null; otherwise returns providerAlbumId.
     */
    public static String updateAlbumMediaMapping(Context context, ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String providerMediaId, String blurMediaId, String localMediaId, String title, String caption) {
        String retValue;
        CMPShare.MediaSharing.MediaIdFields medIdFields = null;
        // MediaIdFields parses localMediaId into the path, media type and SD card id used below.
        if (localMediaId != null) {
            medIdFields = new CMPShare.MediaSharing.MediaIdFields(localMediaId);
        }
        if (medIdFields == null) {
            retValue = null;
        } else {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(title)) {
                values.put("title", title);
            }
            if (!TextUtils.isEmpty(caption)) {
                values.put("caption", caption);
            }
            values.put("provider", provider);
            values.put("provider_user_id", inProviderUserId);
            // A null album id is stored as the empty string, while the lookup below still passes
            // null and so matches the media in any album.
            if (providerAlbumId != null) {
                values.put("provider_album_id", providerAlbumId);
            } else {
                values.put("provider_album_id", "");
            }
            // media_name holds the local file path and mime_type the local media type, both taken
            // from the parsed id.
            values.put("media_name", medIdFields.getMediaPath());
            values.put("mime_type", medIdFields.getMediaType());
            values.put("provider_media_id", providerMediaId);
            values.put("blur_media_id", blurMediaId);
            // An existing row gets the new provider ids and metadata; a new one also gets
            // sdcard_id, local_media_id and created_time.
            long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMediaId, false);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "values=", values.toString());
            }
            if (dbValId > 0) {
                values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
                cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), values, null, null);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "update: values=", values.toString());
                }
            } else {
                if (medIdFields.getSdCardId() != null) {
                    values.put("sdcard_id", medIdFields.getSdCardId());
                }
                if (localMediaId != null) {
                    values.put("local_media_id", localMediaId);
                }
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
                cr.insert(CMPGallery.Gallery.Media.CONTENT_URI, values);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "create: values=", values.toString());
                }
            }
            retValue = providerAlbumId;
        }
        return retValue;
    }

    /**
     * Row-by-row merge: deletes media the reply no longer lists, upserts each listed item through
     * updateAlbumMedia, then writes the "media" fetch row. Every delete and every write is
     * followed by a 250 ms sleep; 3 deletions and 10 items block the caller for about 3.25 s.
     */
    public static String updateAlbumMediaAll(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localMediaId, List<CgMedia.Media> providerMedias) {
        Cursor cursor = getAlbumMediaCached(cr, provider, inProviderUserId, providerAlbumId, new String[]{"provider_media_id", "local_media_id"});
        // MergeList reads and closes the cursor while building its lists, so the cursor is not
        // used again here.
        MergeList mergeList = new MergeList(providerMedias, "media", cursor);
        for (String s : mergeList.getDeleteList()) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Deleting the Media id 1 =", s);
            }
            // The delete is scoped to the album the cursor listed.
            cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider=? and provider_user_id=? and provider_album_id=? and provider_media_id=?",
                    new String[]{provider, fixProviderUserId(inProviderUserId), providerAlbumId, s});
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
        // Items are written in reply order; each call looks its row up by album and media id, so
        // repeated ids update the same row.
        for (CgMedia.Media media : providerMedias) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Calling update inside updateAlbumMediaAll");
            }
            updateAlbumMedia(cr, provider, inProviderUserId, providerAlbumId, null, null, media);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
        // The fetch row records the reply's item count; getAlbumMediaLive reads its fetch_time for
        // the 8-hour check.
        updateFetchCount(cr, provider, inProviderUserId, providerAlbumId, null, "media", providerMedias.size());
        return providerAlbumId;
    }

    /**
     * Used by getAlbumMediaLive: the same deletion pass as the row-by-row merge, then a single
     * batched write through updateAlbumMediaBulk with broadcasts, then the "media" fetch row.
     */
    public static String updateAlbumMediaAll(Context ctx, String provider, String providerUserId,
                    String providerAlbumId, String sdcardId, String localMediaId,
                    List <CgMedia.Media> providerMediaList,
                    boolean sendBroadcast,
                    boolean fetchNextLevel,
                    ResponseHolder responseHolder, String status) {

        ContentResolver cr = ctx.getContentResolver();

        // Get the delta of to be deleted providerAlbumMedia for this provider + provider user id + provider album id
        String [] projection = { "provider_media_id", "local_media_id" };
        MergeList mergeList = new MergeList(providerMediaList, "media", getAlbumMediaCached(cr, provider, providerUserId,
            providerAlbumId, projection));
        List <String> deleteList = mergeList.getDeleteList();

        Iterator<String> deleteIter = deleteList.iterator();
        while(deleteIter.hasNext()) {
            String id = deleteIter.next();
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Deleting the Media id=", id);
            }
            cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider=? and provider_user_id=? and provider_album_id=? and provider_media_id=?",
                    new String[]{provider, fixProviderUserId(providerUserId), providerAlbumId, id});
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
    
            }
        }

        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Calling update inside updateAlbumMediaAll send broadcast");
        }
        // sdcardId and localMediaId are passed as null, so newly inserted rows carry no local
        // link.
        updateAlbumMediaBulk(ctx, provider, providerUserId, providerAlbumId, null, null, providerMediaList,
                        sendBroadcast,
                        fetchNextLevel,
                        responseHolder, status);
        updateFetchCount(cr, provider, providerUserId, providerAlbumId, null, "media", providerMediaList.size());
        return providerAlbumId;
    }

    /**
     * Writes a media list through batched content-provider operations, sending progress broadcasts
     * when asked; returns the album id, with an empty id returned as "-1".
     */
    public static String updateAlbumMediaBulk(Context ctx, String provider,
                    String providerUserId, String providerAlbumId, String sdcardId,
                    String localMediaId, List <CgMedia.Media> providerMediaList, boolean sendBroadcast,
                    boolean fetchNextLevel,
                    ResponseHolder responseHolder, String status) {

        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "updateAlbumMediaBulk Called");
        }
        ContentResolver cr = ctx.getContentResolver();

        // An empty album id becomes "-1" for both the stored rows and the lookups, matching
        // updateAlbumMediaMapping.
        if(TextUtils.isEmpty(providerAlbumId)) {
            providerAlbumId = "-1";
        }
        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
        int mSize = providerMediaList.size();
        int current_position = 0;
        // The first intermediate broadcast goes out before any write, so receivers hear of the
        // fetch even when the list is empty.
        if(sendBroadcast) {
            Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE");
            intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
            intent.putExtra("com.motorola.cgallery.myalbums.request.status", status);
            ctx.sendBroadcast(intent,null);
        }
        for (CgMedia.Media providerMedia : providerMediaList) {
            current_position++;
            ContentValues values = new ContentValues();
            values.put("provider", provider);
            values.put("provider_user_id", providerUserId);
            values.put("provider_album_id", providerAlbumId);
            values.put("provider_media_id", providerMedia.getId());
            // tag_fetched 0 marks the media's tags as still to be loaded; 1 marks them as not
            // needed.
            if (fetchNextLevel) {
                values.put("tag_fetched", 0);
            }
            else {
                values.put("tag_fetched", 1);
            }
            boolean createdDate = false;
            if (providerMedia.getMeta() != null) {
                if(providerMedia.getMeta().getTitle() != null) {
                    values.put("media_name", providerMedia.getMeta().getTitle());
                }
                if(providerMedia.getMeta().getModifiedDate() != null) {
                    values.put("modified_time", providerMedia.getMeta().getModifiedDate());
                }
                if (providerMedia.getMeta().getDescription() != null) {
                    values.put("description", providerMedia.getMeta().getDescription());
                }
                // Same created date, caption and URL rules as updateAlbumMedia, repeated here
                // because values go into an operation rather than a direct write.
                if (!TextUtils.isEmpty(providerMedia.getMeta().getCreatedDate())) {
                    values.put("created_time", providerMedia.getMeta().getCreatedDate());
                    createdDate = true;
                }
                else if (!TextUtils.isEmpty(providerMedia.getMeta().getModifiedDate())) {
                    values.put("created_time", providerMedia.getMeta().getModifiedDate());
                    createdDate = true;
                }
                if (providerMedia.getMeta().getTitle() != null) {
                    values.put("title", providerMedia.getMeta().getTitle());
                }
                if (!TextUtils.isEmpty(providerMedia.getMeta().getCaption())) {
                    values.put("caption", providerMedia.getMeta().getCaption());
                }
                else if (providerMedia.getMeta().getDescription() != null) {
                    values.put("caption", providerMedia.getMeta().getDescription());
                }
            }
            String contentType = getContentType(providerMedia);
            if(contentType != null) {
                values.put("mime_type", contentType);
            }
            // As in updateAlbumMedia, a non-IMAGE or unknown type takes the first VIDEO content's
            // URL as the large URL.
            String largeURL = getURL(providerMedia, CgMedia.Media.Content.Size.LARGE);
            if (!"IMAGE".equalsIgnoreCase(contentType)) {
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "VIDEO mimetype");
                }
                for (CgMedia.Media.Content content : providerMedia.getContentsList()) {
                    if (content.hasType() && content.getType() == CgMedia.Media.Content.Type.VIDEO) {
                        largeURL = content.getUrl();
                        break;
                    }
                }
            }
            String smallURL = getURL(providerMedia, CgMedia.Media.Content.Size.SMALL);
            String mediumURL = getURL(providerMedia, CgMedia.Media.Content.Size.MEDIUM);
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "largeURL:", largeURL);
                Logger.d(TAG, "smallURL:", smallURL);
            }
            if(largeURL != null) {
                values.put("provider_media_large_url", largeURL);
            } else if (mediumURL != null) {
                values.put("provider_media_large_url", mediumURL);
            }
            if(mediumURL != null) {
                values.put("provider_media_small_url", mediumURL);
            } else {
                values.put("provider_media_small_url", smallURL);
            }
            if(providerMedia.getMeta() != null && providerMedia.getMeta().getModifiedDate() != null) {
                values.put("modified_time", providerMedia.getMeta().getModifiedDate());
            }
            //Check If the Media exist or not
            long dbValId = readAlbumMediaId(cr, provider, providerUserId, providerAlbumId, providerMedia.getId(), false);
            Uri uriBulk;
            ContentProviderOperation.Builder b;
            // Lookups run one at a time before the batch is applied and also stamp accessed_time.
            // If the same media id appears twice within one batch, neither lookup sees a row and
            // both become inserts.
            if (dbValId > 0) {
                values.put("accessed_time", System.currentTimeMillis());
                uriBulk = ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId);
                b = ContentProviderOperation.newUpdate(uriBulk).withValues(values);
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "update: values=", values.toString());
                }
            }
            else {
                if(sdcardId != null) {
                    values.put("sdcard_id", sdcardId);
                }
                if(localMediaId != null) {
                    values.put("local_media_id", localMediaId);
                }
                if (!createdDate) {
                    values.put("created_time", System.currentTimeMillis());
                }

                uriBulk = CMPGallery.Gallery.Media.CONTENT_URI;
                b = ContentProviderOperation.newInsert(uriBulk).withValues(values);
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Insert: values=", values.toString());
                }
            }
            // Operations are built immediately, so each holds a copy of the values at this point.
            op_list.add(b.build());

            // Apply the operations in batches of 30 and at the end of the list
            if(current_position == mSize || (current_position % 30) == 0) {
                try {
                    // Example with 65 items: batches apply at positions 30, 60 and 65, and
                    // intermediate broadcasts follow the first two only, three in all with the one
                    // before the loop. A failed batch is logged and skipped; later batches still
                    // run.
                    cr.applyBatch("com.motorola.blur.gallery", op_list);
                }  catch (RemoteException e) {
                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Ignoring unexpected remote exception", e);
                    }
                } catch (OperationApplicationException e) {
                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Ignoring unexpected exception", e);
                    }
                }
                // No intermediate broadcast follows the last batch; the caller sends the final
                // UPDATE_PHOTOS.
                if(current_position < mSize && sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE");
                    intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status", status);
                    ctx.sendBroadcast(intent,null);
                }
                try {
                    Thread.sleep(250L);
                } catch(InterruptedException e) {
        
                }
                // A fresh list is needed because the applied operations would otherwise be sent
                // again with the next batch.
                op_list = new ArrayList<ContentProviderOperation>();
            }
        } 
        return providerAlbumId;
    }

    /**
     * Upserts one analytics row keyed by provider, user, type and the optional album and media
     * ids, found through getFetchCount. fetch_time is set to now on every write, created_time only
     * on insert.
     */
    private static void updateFetchCount(ContentResolver cr,
                    String provider, String providerUserId,
                    String providerAlbumId, String providerMediaId,
                    String type, int count) {

        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("count", count);
        values.put("type", type);
        long currentTime = System.currentTimeMillis();
        values.put("fetch_time", currentTime);

        // Album and media ids are stored only when given, so a null leaves that column unset on
        // insert and unchanged on update.
        if(providerAlbumId != null) {
            values.put("provider_album_id", providerAlbumId);
        }

        if(providerMediaId != null) {
            values.put("provider_media_id", providerMediaId);
        }

        Cursor cursor = null;
        long dbValId = -1;
        try {
            // A failed lookup is printed and treated as "no row", so the write falls through to an
            // insert.
            cursor = getFetchCount(cr, provider, providerUserId, providerAlbumId, providerMediaId, type);
            if(cursor.moveToFirst()) {
                dbValId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // Only ids above 0 count as found, matching the rule used for the other tables.
        if (dbValId > 0) {
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, dbValId), values, null, null);
        } else {
            values.put("created_time", currentTime);
            cr.insert(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, values);
        }
    }

    /**
     * Album-level merge: deletes cached albums absent from the reply, upserts every listed album,
     * then writes the "albums" fetch row. A 250 ms sleep follows every delete and every write, so
     * 20 albums block the caller for at least 5 s. Returns true when it completes.
     */
    public static boolean updateAlbums(Context ctx, String provider, String providerUserId,
                    List <CgMedia.Media> providerAlbumList, long fetchTime, boolean fetchNextLevel)
    {
        ContentResolver cr = ctx.getContentResolver();
        // Get the delta of to be deleted albums for this provider + provider user id
        String [] projection = { "provider_album_id", "local_album_id" };
        // The current rows come from an exact provider and user match, and MergeList closes the
        // cursor when it is done.
        MergeList mergeList = new MergeList(providerAlbumList, "albums", getAlbumsCached(cr, provider, providerUserId,
            false, null, projection));
        List<String> deleteList = mergeList.getDeleteList();
        Iterator <String> deleteIter = deleteList.iterator();
        while(deleteIter.hasNext()) {
            String id = deleteIter.next();
            // The user id is bound as given; callers pass the normalised form, so rows stored
            // under "-1" are found.
            cr.delete(CMPGallery.Gallery.Album.CONTENT_URI, "provider=? and provider_user_id=? and provider_album_id=?",
                    new String[]{provider, providerUserId, id});
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
    
            }
        }

        // Every listed album is written, including ones that already match a cached row, so their
        // metadata and downloaded_time are refreshed.
        Iterator<CgMedia.Media> newIter = providerAlbumList.iterator();
        while(newIter.hasNext()) {
            CgMedia.Media album = newIter.next();
            String id = album.getId();
            updateAlbum(ctx, provider, providerUserId, id, null, null,
                    album, fetchTime, fetchNextLevel);
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
            }
        }
        // The "albums" fetch row counts the reply's albums, including an empty reply, which
        // records 0.
        updateFetchCount(cr, provider, providerUserId, null, null, "albums", providerAlbumList.size());
        return true;
    }

    /**
     * Lists albums for several accounts through QueryParams, ordered by created_time or by
     * case-sensitive album_name.
     */
    public static Cursor getAlbumsCached(ContentResolver cr, List <ProviderDetails> providerList, boolean sortByDate, String [] projection) {
        QueryParams queryParams = new QueryParams(providerList, null, null, null, null, null, null, "getAlbumsCached");
        String order = sortByDate ? "created_time" : "album_name";
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, queryParams.getWhereClause(), queryParams.getWhereClauseArgs()==null ? null :
                queryParams.getWhereClauseArgs().toArray(new String[1]), order);
    }

    /**
     * Deletes by provider, user and album id with no SD card or local album filter.
     */
    private static String deleteAlbum(ContentResolver cr, String provider, String providerUserId, String providerAlbumId) {
        return deleteAlbum(cr, provider, providerUserId, providerAlbumId, null, null);
    }

    /**
     * Package-level wrapper that drops the SD card and local media ids.
     */
    static String deleteAlbumMedia(ContentResolver cr, String provider, String providerUserId, String providerAlbumId, String providerMediaId) {
        return deleteAlbumMedia(cr, provider, providerUserId, providerAlbumId, providerMediaId, null, null);
    }

    /**
     * Deletes one cached comment matched by its provider_comment_id.
     */
    static String deleteMediaComment(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerCommentId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Comment.CONTENT_URI, providerCommentId, "provider_comment_id");
    }


    /**
     * Deletes every row of the given table for one media item under that provider and user; a null
     * value drops its filter.
     */
    private static void deleteMediaEntityAll (ContentResolver cr, String provider, String providerUserId, String providerMediaId, Uri uri) {

        Map <String, String> whereClauseMap = new HashMap<String,String>();
        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        whereClauseMap.put("provider_media_id", providerMediaId);
        ArrayList<String> whereClauseArgs = new ArrayList<String>();
        String whereClause = buildWhereClause(whereClauseMap, whereClauseArgs);
        // The args array holds the non-null values in clause order.
        cr.delete(uri, whereClause,whereClauseArgs.toArray(new String[1]));
    }

    /**
     * Deletes one cached rating matched by its provider_rating_id.
     */
    static String deleteMediaRating(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerRatingId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Rating.CONTENT_URI, providerRatingId, "provider_rating_id");
    }

    /**
     * Deletes one cached tag matched by its provider_tag_id.
     */
    static String deleteMediaTag(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerTagId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Tag.CONTENT_URI, providerTagId, "provider_tag_id");
    }


    /**
     * Sums the rows deleted from the album, media, comment, tag, rating and analytics tables for
     * the provider. The "ALL" analytics row survives unless the provider itself is "ALL", so cache
     * init is not repeated after a drop.
     */
    private static int dropProvider(ContentResolver cr, String provider, String providerUserId) {
        String selectionArgs[] = {provider};

        int rowDeleted = 0;
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
             Logger.d(TAG, "Calling dropProvider. provider=", provider,
                            ", providerUserId=", providerUserId);
        }
        // Each table is matched on provider alone; the user id is only logged.
        rowDeleted += cr.delete(CMPGallery.Gallery.Album.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Comment.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Tag.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Rating.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, "provider=?", selectionArgs);

        if(Logger.isLoggable(TAG, Log.DEBUG)) {
             Logger.d(TAG, "Done: Calling dropProvider::rowDeleted=", rowDeleted);
        }
        return rowDeleted;
    }

    /**
     * Writes the "ALL"/"ALL"/"ALL" analytics row with count 0; its fetch_time is what
     * getCacheInitTime reads.
     */
    private static void updateCacheInitTime(ContentResolver cr) {
        updateFetchCount(cr, "ALL", "ALL", null, null,
                                    "ALL", 0);
    }

    /**
     * Returns the fetch_time of the "ALL" row, -1 when the row is missing or its time is null, and
     * -1 on any read error, since cacheInitTime starts at -1.
     */
    private static long getCacheInitTime(ContentResolver cr) {
        long cacheInitTime = -1;
        Cursor cursor = null;
        try {
            cursor = getFetchCount(cr, "ALL", "ALL", null, null,
                                    "ALL");
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("fetch_time");
                // The time is read as text and parsed, so a non-numeric value throws inside the
                // try and ends at -1.
                String time = cursor.getString(index);
                if(time == null) {
                    return -1;
                }
                // The early returns inside the try still run the finally block, so the cursor is
                // closed on every path.
                cacheInitTime = new Long(time);
            } else {
                return -1;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return cacheInitTime;
    }

    /**
     * Replaces the media's comments: every stored one is deleted first, then each reply comment is
     * upserted. Unlike the tag and rating variants it writes no fetch row; getMediaCommentsLive
     * does that itself.
     */
    private static String updateMediaCommentAll(ContentResolver cr, String provider, String providerUserId, String providerMediaId,
                                     String sdcard, String localMediaId, List<CgMedia.Media.Comment> providerCommentList) {
 
        // Deleting first means an empty reply leaves the media with no cached comments.
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Comment.CONTENT_URI);
        Iterator<CgMedia.Media.Comment> commentIter = providerCommentList.iterator();
        while(commentIter.hasNext()) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Calling update inside updateMediaCommentAll");
            }
            CgMedia.Media.Comment comment = commentIter.next();
            updateMediaComment(cr, provider, providerUserId, providerMediaId, null, null, null, comment);
        }
        return providerMediaId;
    }

    /**
     * Replaces the media's ratings. The two providers named in the check store each raw rating;
     * every other provider stores an average and a like count according to its capabilities. The
     * "ratings" fetch row is written in every case.
     */
    private static String updateMediaRatingAll(Context ctx, String provider, String providerUserId, String providerMediaId,
                                     String sdcard, String localMediaId, List<CgMedia.Media.Rating> providerRatingList) {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Calling update inside updateMediaRatingAll");
        }
        ContentResolver cr = ctx.getContentResolver();
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Rating.CONTENT_URI);
        Iterator<CgMedia.Media.Rating> ratingIter = null;
        CgMedia.Media.Rating rating;
        // For an empty list nothing is written apart from the deletion above and the fetch row
        // below.
        if(providerRatingList.size() > 0) {
            // The names are compared case-insensitively; provider must be non-null or this throws.
            if (!provider.equalsIgnoreCase("facebook") && !provider.equalsIgnoreCase("flickr")) {

                ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(ctx);
                SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
                // Example: rates "4", "5" and "3" sum to 12 over 3 ratings, giving 4.0, stored as
                // rating_text "4.0". A non-numeric rate throws NumberFormatException to the
                // caller.
                if(capabilities != null && capabilities.canReadContentRating()) {
                    ratingIter = providerRatingList.iterator();
                    float averageRating = 0;
                    int noOfRatings = 0;
                    rating = null;
                    while(ratingIter.hasNext()) {
                        rating = ratingIter.next();
                        averageRating += Float.parseFloat(rating.getRate());
                        noOfRatings ++;
                    }
                    if(noOfRatings > 0) {
                        averageRating = averageRating/noOfRatings;
                        // The summary row's id joins the provider, the last rater's author id and
                        // the media id, so it changes when the last rater changes; the table was
                        // cleared above, so no stale summary remains.
                        updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                          null, null, null, averageRating, null);
                    }
                }
                // Count the likes
                if(capabilities != null && capabilities.canReadContentLike()) {
                    new Integer(0);
                    // The list is walked again from the start, independent of the average pass.
                    ratingIter = providerRatingList.iterator();
                    int totalNoOfLike = 0;
                    rating = null;

                    while (ratingIter.hasNext()) {
                        rating = ratingIter.next();
                        // Only a rate of exactly 1 counts as a like; rates 1, 0, 1 give "2". Text
                        // such as "4.5" throws NumberFormatException from Integer.parseInt.
                        if(Integer.parseInt(rating.getRate())==1) {
                            totalNoOfLike++;
                        }
                    }
                    if (totalNoOfLike > 0) {
                        // When both capabilities are set, this row has the same id as the average
                        // row, so the lookup finds it and its rating_text becomes the like count.
                        updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                          null, null, Integer.toString(totalNoOfLike), 0, null);
                    }
                }
            }
            else {
                // For Facebook and Flickr, update the raw rating as-is
                ratingIter = providerRatingList.iterator();
                // Each raw rating gets an id built from the provider, its author id and the media
                // id, so two ratings by the same author share one row.
                while(ratingIter.hasNext()) {
                    rating = ratingIter.next();
                    updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                      null, null, null, 0, rating);
                }
            }
        }
        // The count is the reply's full list size, not the number of rows written.
        updateFetchCount(cr, provider, providerUserId, null, providerMediaId, "ratings", providerRatingList.size());
        return providerMediaId;
    }

    /**
     * Replaces the media's tags: every stored one is deleted, each reply tag is inserted, then the
     * "tags" fetch row records the count that getMediaTagsLive's 8-hour check reads.
     */
    private static String updateMediaTagAll(Context ctx, String provider, String providerUserId, String providerMediaId,
                                  String providerAlbumId, String sdcard, String localMediaId, List<CgMedia.Media.Tag> providerTagList) {

        ContentResolver cr = ctx.getContentResolver();
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Tag.CONTENT_URI);
        Iterator<CgMedia.Media.Tag> tagIter = providerTagList.iterator();
        while(tagIter.hasNext()) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Calling update inside updateMediaTagAll");
            }
            CgMedia.Media.Tag tag = tagIter.next();
            // sdcard, local media id and the tag text parameters are passed as null or 0, so every
            // value comes from the reply tag.
            updateMediaTag(ctx, provider, providerUserId, providerMediaId, providerAlbumId, null, null, null, 0, 0, tag);
        }
        // The fetch row is keyed by media id with a null album id, the same key getMediaTagsLive
        // looks up.
        updateFetchCount(cr, provider, providerUserId, null, providerMediaId, "tags", providerTagList.size());
        return providerMediaId;
    }

    /**
     * Flattens a reply comment and its author into the field-based overload.
     */
    private static String updateMediaComment(ContentResolver cr, String provider, String providerUserId, String providerMediaId,
                                     String sdcardId, String localMediaId, String comment, CgMedia.Media.Comment providerComment) {
        String authorName = null;
        String authorPhotoURL = null;
        String providerFriendId = null;
        CgMedia.Media.Author author = providerComment.getAuthor();
        if (author != null) {
            authorName =  author.getName();
            authorPhotoURL = author.getProfileUrl();
            providerFriendId = author.getId();
        }
        return updateMediaComment(cr, provider, providerUserId, providerMediaId, sdcardId, localMediaId, providerComment.getContent(),
                                  providerComment.getId(), providerComment.getDate(), authorName, authorPhotoURL, providerFriendId);
    }

    /**
     * Upserts one comment row. A first lookup matches provider, user, media and comment id; if it
     * misses, a second lookup by comment id alone runs, so a comment stored under another user or
     * media is updated instead of duplicated.
     */
    private static String updateMediaComment(ContentResolver cr, String provider,
            String providerUserId, String providerMediaId, String sdcardId,
            String localMediaId, String comment, String providerCommentId,
            String createdTime, String author, String authorPhotoURL,
            String providerFriendId) {

        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("provider_media_id", providerMediaId);
        boolean foundCreatedTime = false;
        // Example: with no provider id, provider "p", media "m1", author "a1" and time "100" give
        // the id "pm1a1100".
        if (providerCommentId != null && providerCommentId.length() > 0) {
            values.put("provider_comment_id", providerCommentId);
        } else {
            //author here is author name of the comment, using this as a unique id for the comment along
            //with provider, provider_media_id and created_time
            providerCommentId = provider + providerMediaId + author + createdTime;
            values.put("provider_comment_id", providerCommentId);
        }
        if (comment != null) {
            values.put("comment_text", comment);
        }
        if (createdTime != null) {
            values.put("created_time", createdTime);
            foundCreatedTime = true;
        }
        if (author != null) {
            values.put("comment_author", author);
        }
        if (authorPhotoURL != null) {
            values.put("comment_author_photo", authorPhotoURL);
        }
        if (providerFriendId != null) {
            values.put("provider_friend_id", providerFriendId);
        }

        // The computed id is also the lookup key, so a comment without a provider id is found
        // again only if the author and time match exactly.
        long dbValId = readMediaEntityId(cr, provider, providerUserId,
                providerMediaId, false,
                CMPGallery.Gallery.Comment.CONTENT_URI, providerCommentId,
                "provider_comment_id");

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "updateMediaComment values=", values.toString());
        }
        // The fallback lookup runs only when the first one found no row with an id above 0.
        if (dbValId <= 0) {
            if (providerCommentId != null) {
                String selection = "provider_comment_id=?";
                String[] selectionArgs = {
                        providerCommentId
                };
                Cursor c = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                        new String[] {
                            "_id"
                        }, selection,
                        selectionArgs, null);

                try {
                    if (c != null && c.moveToFirst()) {
                        dbValId = c.getInt(0);
                    }
                } finally {
                    if (c != null) c.close();
                }
            }
        }
        // An existing row gets accessed_time; local ids and a default created_time are set only
        // when inserting.
        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Comment.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localMediaId != null) {
                values.put("local_media_id", localMediaId);
            }
            // A provider date is stored as given; only its absence falls back to the insert time.
            if (!foundCreatedTime) {
                values.put("created_time", System.currentTimeMillis());
            }
            cr.insert(CMPGallery.Gallery.Comment.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }

    /**
     * Upserts one rating row found by provider, user, media and ratingID.
     */
    private static String updateMediaRating(ContentResolver cr, String provider,
            String providerUserId, String providerMediaId, String ratingID,
            String sdcardId, String localMediaId, String rating,
            float ratingValue, CgMedia.Media.Rating providerRating) {
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("provider_media_id", providerMediaId);
        values.put("provider_rating_id", ratingID);
        // With a reply rating its raw rate and author name are stored and the rating and
        // ratingValue arguments are not consulted.
        if (providerRating != null) {
            if (providerRating.getRate() != null) {
                values.put("rating_text",providerRating.getRate());
            }
            if (providerRating.getAuthor() != null) {
                values.put("rating_author",providerRating.getAuthor().getName());
            }
        } else {
            // Without a reply rating, the text wins over the number; a null text stores the float
            // through Float.toString, so 0 becomes "0.0".
            if (rating != null) {
                values.put("rating_text", rating);
            } else {
                values.put("rating_text",
                        java.lang.Float.toString(ratingValue));
            }
        }
        // created_time is set only when inserting; an update keeps the row's original time.
        long dbValId = readMediaEntityId(cr, provider, providerUserId,
                providerMediaId, false,
                CMPGallery.Gallery.Rating.CONTENT_URI, ratingID,
                "provider_rating_id");

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "updateMediaRating values=", values.toString());
        }

        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Rating.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            values.put("created_time", System.currentTimeMillis());
            cr.insert(CMPGallery.Gallery.Rating.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }

    /**
     * Maps the tag type numbers 1, 2 and 3 to KEYWORD, PEOPLE and LOCATION; a null type or any
     * other number gives KEYWORD, so the result is never null.
     */
    private static String getTagType(CgMedia.Media.Tag providerTag) {
        String tagType = null;
        if (providerTag.getType() == null) {
            tagType = "KEYWORD";
        } else {
            switch (providerTag.getType().getNumber()) {
            case 1:
                tagType = "KEYWORD";
              break;
            case 2:
              tagType = "PEOPLE";
              break;
            case 3:
                tagType = "LOCATION";
              break;
            default:
                tagType = "KEYWORD";
              break;
            }
        }
        return tagType;
    }


    /**
     * Builds a tag row from a reply tag and inserts it. KEYWORD and PEOPLE tags store the People
     * name and the x1 and y1 corner; PEOPLE also stores the friend's uid. LOCATION tags store
     * place, name and coordinates.
     */
    private static String updateMediaTag(Context context, String provider,
            String providerUserId, String providerMediaId,
            String providerAlbumId, String sdcardId, String localMediaId,
            String tag, int x, int y, CgMedia.Media.Tag providerTag) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("provider_media_id", providerMediaId);
        values.put("provider_album_id", providerAlbumId);
        // provider_tag_id and name come from the tag itself and may be replaced below by
        // type-specific values.
        if (providerTag.getId() != null)
            values.put("provider_tag_id", providerTag.getId());
        if (providerTag.getTag() != null)
            values.put("name", providerTag.getTag());
        String tagType = getTagType(providerTag);
        values.put("type", tagType);
        // A non-empty People name on a KEYWORD tag overrides the tag text as the stored name.
        if (getTagType(providerTag).equalsIgnoreCase("KEYWORD")) {
            CgMedia.Media.Tag.People people = providerTag.getPeople();
            if (people != null) {
                if (people.getName() != null && !people.getName().equals("")) {
                    values.put("name", people.getName());
                }
                if (people.hasX()) {
                    int xCoOrdinate = people.getX();
                    values.put("location_x1", xCoOrdinate);
                }
                if (people.hasY()) {
                    int yCoOrdinate = people.getY();
                    values.put("location_y1", yCoOrdinate);
                }
            }
        } else if (getTagType(providerTag).equalsIgnoreCase("PEOPLE")) {
            // For PEOPLE tags the People name replaces the tag text whenever it is non-null,
            // including an empty name.
            CgMedia.Media.Tag.People people = providerTag.getPeople();
            if (people.getName() != null) {
                values.put("name", people.getName());
            }
            if (people.hasX()) {
                values.put("location_x1", people.getX());
            }
            if (people.hasY()) {
                values.put("location_y1", people.getY());
            }

            // The uid is stored as friend_provider_user_id, which getTags and
            // getAggregatedTagByName read back.
            if (people.getUid() != null) {
                values.put("friend_provider_user_id", people.getUid());
            }
        } else if (getTagType(providerTag).equalsIgnoreCase("LOCATION")) {
            // name is set to the location text even when that text is null or empty; the geocoder
            // branch below may then replace it.
            CgMedia.Media.Location location = providerTag.getLocation();
            if (location.getLocation() != null) {
                values.put("place", location.getLocation());
            }
            values.put("name", location.getLocation());
            if (location.getLatitude() != null && location.getLongitude() != null) {
                values.put("latitude", location.getLatitude());
                values.put("longitude", location.getLongitude());
                // The reverse lookup runs only when the place text is empty and both coordinates
                // exist; it blocks the calling thread, and a non-numeric coordinate throws
                // NumberFormatException.
                if (TextUtils.isEmpty(location.getLocation())) {
                    // No place name from the provider: look it up from the coordinates
                    Geocoder geocoder = new Geocoder(context);
                    if (geocoder != null) {
                        try {
                            List<Address> address = geocoder.getFromLocation(Double.parseDouble(location.getLatitude()),Double.parseDouble(location.getLongitude()), 1);
                            if (address != null && address.size() > 0) {
                                Address a = address.get(0);
                                if (a != null) {
                                    String addressText = a.getLocality() + ", " + a.getAdminArea();
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.i(TAG, "Location TAG, Place Name = ", addressText);
                                    }
                                    values.put("place", addressText);
                                    values.put("name", addressText);
                                }
                            }
                        } catch (IOException e) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, "Exception in getting the geo location");
                            }
                        }
                    }
                }
            }
        }

        // With dbValId set to 0 every call inserts a new row; updateMediaTagAll deletes the
        // media's tags beforehand, which keeps one row per reply tag.
        long dbValId = 0;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "updateMediaTag values=", values.toString());
        }
        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Tag.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localMediaId != null) {
                values.put("local_media_id", localMediaId);
            }
            values.put("created_time", System.currentTimeMillis());
            cr.insert(CMPGallery.Gallery.Tag.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }

    
    /**
     * Exact match on provider, normalised user id and album id; the caller owns the cursor.
     */
    public static Cursor getAlbumSingleCached(ContentResolver cr, String provider,
            String providerUserId, String providerAlbumId, String[] projection) {
        providerUserId = fixProviderUserId(providerUserId);
        StringBuilder whereClause = new StringBuilder("provider= ?");
        whereClause.append(" and provider_user_id= ?");
        whereClause.append(" and provider_album_id= ?");
        ArrayList<String> whereClauseArgs = new ArrayList<String>();
        whereClauseArgs.add(provider);
        whereClauseArgs.add(providerUserId);
        whereClauseArgs.add(providerAlbumId);
        String[] whereClauseArgsArray = new String[1];
        Cursor cursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI,
                projection, whereClause.toString(),
                whereClauseArgs.toArray(whereClauseArgsArray), null);
        return cursor;
    }

    /**
     * Upserts an album from a map of column values. album_name, caption, description, title and
     * location are copied when non-null; provider_album_url is copied whenever its key is present,
     * even with a null value.
     */
    public static String updateAlbum(ContentResolver cr, String provider, String providerUserId,
            String providerAlbumId, String blurAlbumId, String sdcardId, String localAlbumId,
            Map<String, String> dataHolder, long time, boolean fetchNextLevel) {
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("provider_album_id", providerAlbumId);
        values.put("downloaded_time", time);
        if (fetchNextLevel) {
            values.put("media_fetched", 0);
        } else {
            values.put("media_fetched", 1);
        }
        // A null map is allowed; only the key columns, downloaded_time and media_fetched are
        // written then.
        if (dataHolder != null) {
            if (dataHolder.get("album_name") != null) {
                values.put("album_name", dataHolder.get("album_name"));
            }
            if (dataHolder.get("caption") != null) {
                values.put("caption", dataHolder.get("caption"));
            }
            if (dataHolder.get("description") != null) {
                values.put("description",
                        dataHolder.get("description"));
            }
            if (dataHolder.get("title") != null) {
                values.put("title", dataHolder.get("title"));
            }
            if (dataHolder.get("location") != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "Location Tag update Album provider =",
                            provider, "location = ", dataHolder.get("location"));
                }
                values.put("location",
                        dataHolder.get("location"));
            }
            // containsKey rather than a null check lets a caller clear the cover URL by mapping it
            // to null.
            if (dataHolder.containsKey("provider_album_url")) {
                values.put("provider_album_url",
                        dataHolder.get("provider_album_url"));
            }
        }
        // The lookup stamps accessed_time on the found row, and the update then sets it again.
        long dbValId = readAlbumId(cr, provider, providerUserId,
                providerAlbumId, sdcardId, localAlbumId, false);
        if (dbValId > 0) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "updating the entries");
            }
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId),
                    values, null, null);
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localAlbumId != null) {
                values.put("local_album_id", localAlbumId);
            }
            values.put("created_time", System.currentTimeMillis());
            cr.insert(CMPGallery.Gallery.Album.CONTENT_URI, values);
        }
        return providerAlbumId;
    }

    /**
     * Posts new metadata and refetches the album or media with a broadcast. If the reply's status
     * is not SUCCESS, the previous album values are written back and a notification shows the
     * album name. Returns null.
     */
    public static String uploadMediaMetadata(final Context context, final String provider,
            final String inProviderUserId, final String providerAlbumId,
            final String providerMediaId, String sdcardId, String localMediaId,
            final CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, Map<String, ?> mapFields,
            final DrippableCall call) {
        String providerUserId = fixProviderUserId(inProviderUserId);

        // mapFields must be non-null and hold Strings under the Prev* keys, or the casts and
        // lookups throw before any request is sent.
        final String prevAlbumName = (String) mapFields
                .get("PrevAlbumName");
        final String prevCaption = (String) mapFields.get("PrevCaption");
        final String prevDesc = (String) mapFields
                .get("PrevDescription");
        String prevTitle = (String) mapFields.get("PrevTitle");
        final String prevAlbumLoc = (String) mapFields
                .get("PrevAlbumLoc");
        final Context appContext = context.getApplicationContext();

        CMPServices.singleton(context).setAlbumMediaMetadata(
                new CMPServices.CMPServiceCallback() {

                    @Override
                    public void onResponse(byte[] gpbData) {
                        Cg.Gallery.Post.Response postResp = null;
                        Cg.Gallery response = null;

                        try {
                            response = Cg.Gallery.parseFrom(gpbData);
                            postResp = response.getPost().getResponse();

                            // The refetch is requested before the status check, so it runs whether
                            // or not the upload succeeded.
                            if (providerMediaId != null) {
                                getSingleAlbumMediaLive(appContext, provider,
                                        inProviderUserId, providerMediaId, true, false,
                                        providerAlbumId, null);
                            } else {
                                getSingleAlbumMetaLive(appContext, provider,
                                        inProviderUserId, providerAlbumId,
                                        true, false, null);
                            }
                            Cg.Gallery.Status status = postResp.getStatus();
                            // Restoring previous values keeps the cache in line with the server
                            // after a rejected edit.
                            if (status != Cg.Gallery.Status.SUCCESS) {
                                // Upload failed: restore the previous album values
                                Map<String, String> infoMap = new HashMap<String, String>();
                                infoMap.put("album_name", prevAlbumName);
                                infoMap.put("caption",
                                        prevCaption);
                                infoMap.put("description",
                                        prevDesc);
                                infoMap.put("location",
                                        prevAlbumLoc);
                                // Null previous values are skipped by updateAlbum, so those fields
                                // keep whatever they held.
                                updateAlbum(appContext.getContentResolver(),
                                        provider, inProviderUserId,
                                        providerAlbumId, null,
                                        null, null, infoMap,
                                        System.currentTimeMillis(), false);
                                // The notification text is the previous album name, or an empty
                                // string when that is null.
                                showNotification(appContext, prevAlbumName);
                            }
                        } catch (Throwable e) {
                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;
                            if (postResp != null)
                                status = postResp.getStatus();
                        }
                        if (call != null)
                            call.done(response);
                    }

                    @Override
                    public void onError(ErrorTranslator.ErrorCodes error) {
                    }
                }, provider, providerUserId, providerAlbumId, providerMediaId,
                mediaMetaHolder.title,
                mediaMetaHolder.description, mediaMetaHolder.author,
                mediaMetaHolder.caption, mediaMetaHolder.location,
                mediaMetaHolder.mimetype, mediaMetaHolder.latitude,
                mediaMetaHolder.longitude);
        return null;
    }

    /**
     * Returns one map per stored non-location tag with this exact name on any provider copy of the
     * local media, in the form the multiple-tag requests read. Box coordinates are copied only
     * when x1 > 0; otherwise x1 is set to -1, which uploadMediaTag reads as "no region".
     */
    public static List<Map> getAggregatedTagByName(Context context, String tagName, String localMediaId){
        String PROJECTION_FACE_TAGS[] = new String [] {
                "name",
                "type",
                "friend_provider_user_id",
                "location_x1",
                "location_x2",
                "location_y1",
                "location_y2",
                "provider_tag_id",
                "provider_user_id",
                "provider_media_id",
                "provider_album_id",
                "provider",
        };

        // The subquery gathers every provider media id linked to the local id, so tags from all
        // providers' copies are matched.
        String selection = "provider_media_id IN (select provider_media_id from media where local_media_id=?)"
                + " AND name=? AND type!='LOCATION'";

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                PROJECTION_FACE_TAGS, selection,
                new String[] {String.valueOf(localMediaId), tagName}, null);

        List<Map> lsTags = new ArrayList<Map>();

        // A null cursor or no match gives an empty list, never null.
        if(c!= null && c.getCount()>0){
            int count = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                // Indexes follow PROJECTION_FACE_TAGS: 11 provider, 8 user, 9 media, 10 album, 7
                // tag id, 0 name, 1 type, 2 friend id, and 3 to 6 the box.
                Map map = new HashMap();
                //iterate through and create hashmap for all tags and put in list.
                map.put("provider", c.getString(11));
                map.put("provideruserid", c.getString(8));
                map.put("PROVIDER_MEDIA_ID", c.getString(9));
                map.put("provideralbumid", c.getString(10));
                // entityid is the provider tag id, or the tag name when the id is empty.
                String tagId = c.getString(7);
                String tmpTagName = c.getString(0);
                if(!TextUtils.isEmpty(tagId)){
                    map.put("entityid", tagId);
                } else{
                    map.put("entityid", tmpTagName);
                }
                CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                tagHolder.tagName = tmpTagName;
                tagHolder.type = c.getString(1);

                String tmpStr = c.getString(2);
                if (!TextUtils.isEmpty(tmpStr)) {
                    tagHolder.friendProviderUserId = tmpStr;
                }

                // The box is read as ints, so a null column reads as 0 and counts as "no region".
                int x1 = c.getInt(3);
                if (x1>0) {
                    tagHolder.x1 = c.getInt(3);
                    tagHolder.x2 = c.getInt(4);
                    tagHolder.y1 = c.getInt(5);
                    tagHolder.y2 = c.getInt(6);
                } else {
                    tagHolder.x1 = -1;
                }
                map.put("tag", tagHolder);
                lsTags.add(map);
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return lsTags;
    }

    /**
     * Returns a tag holder for a delete request. It starts with the passed type and uses the tag
     * id as the name. Only for PEOPLE tags does it search the media's cached tags for a row named
     * providerTagId and copy the friend id and box from it.
     */
    private static CMPGallery.Gallery.TagHolder getTags(Context context, String provider, String providerUserId,
            String providerAlbumId, String providerMediaId, String providerTagId, String providerTagType) {

        String PROJECTION_FACE_TAGS[] = new String[] {
                "name",
                "type",
                "friend_provider_user_id",
                "location_x1",
                "location_x2",
                "location_y1",
                "location_y2",
                "longitude",
                "latitude",
                "provider_tag_id"
        };

        // A holder is always returned, so callers never receive null even when nothing is cached.
        CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
        tagHolder.type = providerTagType;
        tagHolder.tagName = providerTagId;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        // The cached lookup matches provider, normalised user and media id; the "UNKNOWN" value is
        // the sdcardId argument.
        c = getMediaTagsCached(cr, provider, providerUserId, providerMediaId, "UNKNOWN", null, PROJECTION_FACE_TAGS);

        // The search runs only for PEOPLE tags with at least one cached row; other types keep just
        // the type and name.
        if (c != null && c.getCount() > 0 && providerTagType != null && providerTagType.equalsIgnoreCase("PEOPLE")) {
            int count = c.getCount();
            boolean isMatchFound = false;
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                String tName = c.getString(0);
                if (tName != null && tName.equals(providerTagId)) {
                    isMatchFound = true;
                    break;
                }
                c.moveToNext();
            }
            if (isMatchFound) {
                // After the loop the cursor still sits on the matching row, because the break
                // skips moveToNext.
                tagHolder.friendProviderUserId = c.getString(2);

                // Empty or null box fields are skipped, leaving the holder's defaults; non-numeric
                // text throws NumberFormatException.
                String temp = c.getString(3);
                if (temp != null && !"".equals(temp)) {
                    tagHolder.x1 = Integer.parseInt(temp);
                }
                temp = c.getString(5);
                if (temp != null && !"".equals(temp)) {
                    tagHolder.y1 = Integer.parseInt(temp);
                }
                temp = c.getString(4);
                if (temp != null && !"".equals(temp)) {
                    tagHolder.x2 = Integer.parseInt(temp);
                }
                temp = c.getString(6);
                if (temp != null && !"".equals(temp)) {
                    tagHolder.y2 = Integer.parseInt(temp);
                }
             }
        }
        if (c != null)
            c.close();
        return tagHolder;
    }

    
    /**
     * For albums whose created_time is the empty string, copies the created_time of the album's
     * oldest cached media. Albums with no cached media keep their empty value.
     */
    public static void updateOnlineAlbumDate(Context context) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "updateOnlineAlbumDate Called");
        }
        ContentResolver cr = context.getContentResolver();
        String[] ONLINE_ALBUM_PROJECTION = new String[] {
                "provider_user_id",
                "provider",
                "album_cover_provider_id",
                "provider_album_id"
        };
        // Only rows holding an empty string match; rows with a null created_time are not selected.
        String whereClause = "(created_time='')";
        Cursor cursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI,ONLINE_ALBUM_PROJECTION, whereClause, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Cursor c = null;
                String provider = cursor.getString(1);
                String providerUserId = cursor.getString(0);
                String providerAlbumId = cursor.getString(3);
                String ONLINE_ALBUM_MEDIA_PROJECTION[] = new String[] {
                        "created_time"
                };
                // The cached media come back sorted by created_time ascending, so the first row is
                // the oldest.
                c = getAlbumMediaCached(cr, provider, providerUserId, providerAlbumId, ONLINE_ALBUM_MEDIA_PROJECTION);
                
                if(c != null && c.moveToFirst()) {
                    long date = c.getLong(0);
                    ContentValues values = new ContentValues();
                    values.put("provider", provider);
                    values.put("provider_user_id", providerUserId);
                    values.put("provider_album_id", providerAlbumId);
                    values.put("created_time", date);
                    // The lookup also stamps accessed_time on the album row before it is updated.
                    long dbValId = readAlbumId(cr, provider, providerUserId, providerAlbumId, null, null, false);
                    if (dbValId > 0) {
                        cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), values, null,
                                null);
                    }
                }
                if(c != null) {
                    c.close();
                }
            } while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Posts an auto-cancelling warning notification titled with the update_error string and
     * carrying the message as its text.
     */
    private static void showNotification(Context context, String message) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"Editing album failed"});
        }
        // A null message becomes empty text rather than failing the format call.
        if (message == null) {
            message = "";
        }
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.stat_notify_warning, "", System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.update_error), String.format(message, "",0,1), contentIntent);

        // A fixed notification id means a later failure replaces the earlier notification instead
        // of stacking a new one.
        nm.notify(2789, notification);
    }

    /**
     * Compares a reply list with the cached rows in one pass over the cursor. Rows whose provider
     * id is missing from the reply go to deleteList; matched reply items move from addList into
     * mappedList or unMappedList. Example: reply {a, b}, rows a (local 5) and c give deleteList
     * [c], mappedList [a], addList [b].
     */
    private static class MergeList{
        List<CgMedia.Media> mappedList = new ArrayList<CgMedia.Media>();
        List<CgMedia.Media> unMappedList = new ArrayList<CgMedia.Media>();

        // Media reported by the provider that has no matching local row.
        List<CgMedia.Media> addList;

        /**
         * Filled by init with provider ids of cached rows the reply no longer lists; the merge
         * methods delete exactly these.
         */
        List<String> deleteList = new ArrayList<String>();
        private String type;
        /**
         * Keyed by reply id; duplicate ids in the reply keep the last item.
         */
        private Map<String, CgMedia.Media> mediaMap;
        private Cursor cursor;

        private List<String> getDeleteList() {
            return deleteList;
        }

        /**
         * The type must be "albums" or "media", case-insensitive, which picks the column names
         * read from the cursor.
         */
        public MergeList(List<CgMedia.Media> mediaList, String type, Cursor cursor){
            // addList is a copy, so removing matched items leaves the caller's list untouched.
            this.addList = new ArrayList<CgMedia.Media>(mediaList);
            this.type = type;
            this.cursor = cursor;
            mediaMap = new HashMap<String, CgMedia.Media>();
            for(Iterator<CgMedia.Media> iterator = mediaList.iterator(); iterator.hasNext(); ){
                CgMedia.Media media = iterator.next();
                mediaMap.put(media.getId(), media);
            }
            init();
        }

        /**
         * Any exception, including a null cursor, a missing column or an unknown type, is printed
         * and stops the scan, leaving the lists partly filled; with a null cursor nothing is
         * marked for deletion. The cursor is closed in every case.
         */
        private void init(){
            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String providerId, localId;
                    if(type.equalsIgnoreCase("albums")){
                        providerId = cursor.getString(cursor
                                .getColumnIndexOrThrow("provider_album_id"));
                        localId = cursor.getString(cursor
                                .getColumnIndexOrThrow("local_album_id"));
                    }else if(type.equalsIgnoreCase("media")){
                        providerId = cursor.getString(cursor
                                .getColumnIndexOrThrow("provider_media_id"));
                        localId = cursor.getString(cursor
                                .getColumnIndexOrThrow("local_media_id"));
                    }else{
                        throw new IllegalArgumentException(TAG + "Type needs to be Album or Media in MergeList. Type=" + type);
                    }
                    //check if the provider reports that this album is still there
                    CgMedia.Media map = mediaMap.get(providerId);
                    // A null provider id on a row finds no match and is added to deleteList as
                    // null.
                    if (map == null) {
                        //the server no longer reports this as a valid album, so delete it.
                        deleteList.add(providerId);
                    } else {
                        //the server reports this as a valid album, so check if its mapped or not
                        addList.remove(map);
                        // A null or empty local id means the row has no local link yet.
                        if (localId == null || localId.length() < 1) {
                            //not mapped yet
                            unMappedList.add(map);
                        } else {
                            //already mapped
                            mappedList.add(map);
                        }
                    }

                    cursor.moveToNext();
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /*****
     * Serializable holder for the provider and local identifiers of a response.
     */

    public static class ResponseHolder implements Serializable {
        /**
         * Fixed so that a holder serialized into an intent extra reads back even if the class is
         * recompiled.
         */
        private static final long serialVersionUID = 28543937942801578L;
        /**
         * true, so every construction logs its fields at debug level.
         */
        boolean logParams = true;
        public String provider;
        public String providerUserId;
        public String providerAlbumId;
        public String providerMediaId;
        public String sdcardId;
        public String localMediaId;
        public String localAlbumId;
        public String localTagId;

        /**
         * Stores the ids as given, without "-1" normalisation; localAlbumId and localTagId start
         * null and are set through the setters.
         */
        public ResponseHolder(String provider, String providerUserId, String providerAlbumId, String providerMediaId, String sdcardId, String localMediaId) {
            this.provider = provider;
            this.providerUserId = providerUserId;
            this.providerAlbumId = providerAlbumId;
            this.providerMediaId = providerMediaId;
            this.sdcardId = sdcardId;
            this.localMediaId = localMediaId;
            // The log runs inside the constructor, before the setters can add the local album or
            // tag id.
            if (logParams) {
                log();
            }
        }

        /**
         * Private, yet callable from the enclosing class; uploadAlbum uses it to add the local
         * album id.
         */
        private void setLocalAlbumId(String localAlbumId) {
            this.localAlbumId = localAlbumId;
        }

        private void setLocalTagId(String localTagId) {
            this.localTagId = localTagId;
        }

        /**
         * Logs each field separately, each one behind its own debug check.
         */
        private void log() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->provider()=", provider});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerUserId()=", providerUserId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerAlbumId()=", providerAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerMediaId()=", providerMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->sdcardId()=", sdcardId});
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localMediaId()=", localMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localAlbumId()=", localAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localTagId()=", localTagId});
            }
        }
    }

    /*****
     * Builds the where clause and its arguments for looking up provider data in the DB.
     */
    public static class QueryParams {
        /**
         * true, so every QueryParams logs its fields on construction.
         */
        boolean logParams = true;
        /**
         * false, so action and actionTime stay unset and are never logged.
         */
        boolean logAction = false;
        public final List<ProviderDetails> providerList;
        public final String providerAlbumId;
        public final String providerMediaId;
        public final String localAlbumId;
        public final String localMediaId;
        public final String sdcardId;
        public final String localTagId;
		/**
		 * Mutable extras; a change takes effect only after buildWhere is called again.
		 */
		public String tagName;
                public String albumName;
        /**
         * Set by buildWhere; the args list is null rather than empty when the clause has no
         * placeholder.
         */
        private String mWhereClause;
        private ArrayList<String> mWhereClauseArgs;

        String action;
        long actionTime;

        /**
         * Builds the clause at once, so a null or empty provider list together with a null
         * sdcardId throws IllegalArgumentException here.
         */
        public QueryParams(List<ProviderDetails> providerList, String providerAlbumId, String providerMediaId, String sdcardId,
                           String localAlbumId, String localMediaId, String localTagId, String action) {
            this.providerList = providerList;
            this.providerAlbumId = providerAlbumId;
            this.providerMediaId = providerMediaId;
            this.sdcardId = sdcardId;
            this.localMediaId = localMediaId;
            this.localAlbumId = localAlbumId;
            this.localTagId = localTagId;
            if (logAction) {
                this.action = action;
                actionTime = System.currentTimeMillis();
            }
            if (logParams) {
                log();
            }
            // The constructor's clause omits tagName and albumName, since both are still null at
            // this point.
            buildWhere();
        }
        
        /**
         * Callers must call buildWhere after this for the name to reach the clause.
         */
        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        /**
         * The precondition is a non-empty providerList or a non-null sdcardId, otherwise
         * IllegalArgumentException. Provider names go into the clause as escaped LIKE literals and
         * user ids as escaped LIKE literals matching one whole item of the comma-joined list (the
         * AlbumGroup and TimelineMedia views join the ids of merged rows), not as bound arguments,
         * so the argument list holds only the "?" values, in the order they are appended. For
         * example, sdcardId "s1", one provider "p" with user "u", and localMediaId "7" give
         * "sdcard_id= ? and (provider LIKE '%p%')  AND ((',' || provider_user_id || ',') LIKE
         * '%,u,%')  and local_media_id= ?" with args [s1, 7].
         */
        public void buildWhere() {
            StringBuilder whereClauseBuilder = new StringBuilder();
            boolean requiresAnd = false;
            ArrayList<String> whereClauseArgsBuilder = new ArrayList<String>();

            // The first branch guarantees that either sdcard_id or the provider group starts the
            // clause, so every term added later can begin with " and ".
            if ((providerList == null || providerList.isEmpty()) && sdcardId == null) {
                throw new IllegalArgumentException(TAG + " In QueryParams:buildWhere both providerList and sdcardId cannot be null.");
            } else if (sdcardId != null) {
                whereClauseBuilder.append("sdcard_id= ?");
                whereClauseArgsBuilder.add(sdcardId);
                //next whereclause item should append an "and" operator
                requiresAnd = true;
            }

            if (providerList != null && !providerList.isEmpty()) {
                if (requiresAnd) {
                    whereClauseBuilder.append(" and ");
                }
                whereClauseBuilder.append("(");
                boolean requiresOr = false;
                for (ProviderDetails providerDetails : providerList) {
                    // Each provider name is wrapped in % on both sides, so "p" also matches any
                    // provider whose name contains "p"; providers with a null name are skipped.
                    if (providerDetails.provider != null) {
                        if (requiresOr) {
                            whereClauseBuilder.append(" OR ");
                        } else {
                            //next whereclause item should append an "or" operator
                            requiresOr = true;
                        }
                        whereClauseBuilder.append("provider");
                        whereClauseBuilder.append(" LIKE ");
                        DatabaseUtils.appendEscapedSQLString(whereClauseBuilder, "%" + providerDetails.provider + "%");
                    }
                }
                whereClauseBuilder.append(") ");
            }

            if (providerList != null && !providerList.isEmpty()) {
                whereClauseBuilder.append(" AND (");
                boolean requiresOr = false;
                for (ProviderDetails providerDetails : providerList) {
                    if (providerDetails.providerUserId != null) {
                        if (requiresOr) {
                            whereClauseBuilder.append(" OR ");
                        } else {
                            //next whereclause item should append an "or" operator
                            requiresOr = true;
                        }
                        whereClauseBuilder.append("(',' || provider_user_id || ',')").append(" LIKE ");
                        DatabaseUtils.appendEscapedSQLString(whereClauseBuilder, "%," + providerDetails.providerUserId + ",%");
                    }
                }
                whereClauseBuilder.append(") ");
            }

            // Each optional id adds an exact " and column= ?" term, and its value is appended to
            // the args in the same order.
            if (localMediaId != null) {
                whereClauseBuilder.append(" and local_media_id= ?");
                whereClauseArgsBuilder.add(localMediaId);
            }

            if (providerAlbumId != null) {
                whereClauseBuilder.append(" and provider_album_id= ?");
                whereClauseArgsBuilder.add(providerAlbumId);
            }

            if (providerMediaId != null) {
                whereClauseBuilder.append(" and provider_media_id= ?");
                whereClauseArgsBuilder.add(providerMediaId);
            }

            if (localAlbumId != null) {
                whereClauseBuilder.append(" and local_album_id= ?");
                whereClauseArgsBuilder.add(localAlbumId);
            }

            if (localTagId != null) {
                whereClauseBuilder.append(" and local_tag_id= ?");
                whereClauseArgsBuilder.add(localTagId);
            }
			
			// The tag name is matched with LIKE, so wildcard characters in it take effect.
			if (tagName != null) {
                whereClauseBuilder.append(" and name like ?");
                whereClauseArgsBuilder.add(tagName);
            }
			
                        // The album name is matched with LIKE, so the filter text acts as a
                        // pattern.
                        if (albumName != null) {
                        whereClauseBuilder.append(" and album_name like ?");
                        whereClauseArgsBuilder.add(albumName);
                        }

            this.mWhereClause = whereClauseBuilder.toString();

            // A null args list tells callers to pass null selection args instead of an array.
            if (whereClauseArgsBuilder.size() == 0) {
                whereClauseArgsBuilder = null;
            }

            this.mWhereClauseArgs = whereClauseArgsBuilder;
        }

        /**
         * Returns the clause from the last buildWhere call.
         */
        public String getWhereClause() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->getWhereClause()=", mWhereClause});
            }
            return mWhereClause;
        }

        /**
         * Returns the live list, not a copy; callers convert it with toArray and must not change
         * it.
         */
        public ArrayList<String> getWhereClauseArgs() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->getWhereClauseArgs()=", mWhereClauseArgs});
            }
            return mWhereClauseArgs;
        }

        /**
         * Logs the account list and each id at debug level; the action fields only when logAction
         * is set.
         */
        private void log() {
            if (logAction) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"QueryParams->action()=", action});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"QueryParams->actionTime()=", actionTime});
                }
            }

            if (providerList != null && !providerList.isEmpty()) {
                for (ProviderDetails providerDetails : providerList) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"QueryParams->provider()=", providerDetails.provider});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"QueryParams->providerUserId()=", providerDetails.providerUserId});
                    }
                }
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->providerAlbumId()=", providerAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->providerMediaId()=", providerMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->sdcardId()=", sdcardId});
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localMediaId()=", localMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localAlbumId()=", localAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localTagId()=", localTagId});
            }
        }
    }

    /**
     * Sends the whole tag list in one createTagMultiple request. Entries use the
     * getAggregatedTagByName keys. After a parsed reply each non-empty entry's media tags are
     * refetched by force with a broadcast; a parse failure refetches nothing.
     */
    public static void uploadMediaTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        // Nothing is sent, and call.done is not invoked, for a null context or a null or empty
        // list.
        if (context == null || lsTagDetails == null || lsTagDetails.isEmpty()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).createTagMultiple(new CMPServices.CMPServiceCallback() {
                    @Override
                    public void onResponse(byte[] response) {
                        Cg.Gallery gallery = null;

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"uploadMediaTagMultiple -> onResponse() with createTag Response"});
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"GPB response size=", response.length});
                        }

                        Cg.Gallery.Post.Response postResponse = null;
                        try {
                            gallery = Cg.Gallery.parseFrom(response);
                            postResponse = gallery.getPost().getResponse();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"uploadMediaTagMultiple Response-Get contains =", postResponse.toString()});
                            }
                            // Entries are read by the same keys deleteTagMultiple uses; a null or
                            // empty map is skipped.
                            for(int i= 0; i < lsTagDetails.size(); i++){
                                Map tagDetails = lsTagDetails.get(i);
                                if (tagDetails != null && tagDetails.size() > 0){
                                    String provider = (String)tagDetails.get("provider");
                                    String providerUserId = (String)tagDetails.get("provideruserid");
                                    String providerMediaId =  (String)tagDetails.get("PROVIDER_MEDIA_ID");
                                    String providerAlbumId = (String)tagDetails.get("provideralbumid");
                                    ProviderUtils.getMediaTagsLive(appContext, provider, providerUserId, providerMediaId, true, providerAlbumId, true, null);
                                }
                            }

                            // The status is read only for the success path; failures compute their
                            // own status for logging.
                            postResponse.getStatus();

                        } catch (Throwable e) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Error parsing createTag Response", e});
                            }

                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;

                            if (postResponse != null) {
                                status = postResponse.getStatus();

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, new Object[]{"Error message =", postResponse.getMessage()});
                                }
                            }

                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Status=", status});
                            }

                        }

                        //Response can be null
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"createTag Response contains type=", String.valueOf(gallery)});
                        }

                        if(call != null){
                            call.done(gallery);
                        }
                    }

                    @Override
                    public void onError(ErrorTranslator.ErrorCodes error) {
                    }
                }, lsTagDetails);
     }

    
    /**
     * Sends the whole list in one deleteTagMultiple request and, after a parsed reply, refetches
     * each entry's media tags by force with a broadcast. Nothing is sent for a null context or a
     * null or empty list.
     */
    public static void deleteMediaTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        if (context == null || lsTagDetails == null || lsTagDetails.isEmpty()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).deleteTagMultiple(new CMPServices.CMPServiceCallback() {
                    @Override
                    public void onResponse(byte[] response) {
                        Cg.Gallery gallery = null;

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"deleteMediaTagMultiple -> onResponse() with deleteTag Response"});
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"GPB response size=", response.length});
                        }

                        Cg.Gallery.Post.Response postResponse = null;
                        try {
                            gallery = Cg.Gallery.parseFrom(response);
                            postResponse = gallery.getPost().getResponse();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"deleteMediaTagMultiple Response-Get contains =", postResponse.toString()});
                            }
                            
                            // Each non-empty entry triggers its own refetch, so an entry listed
                            // twice is refetched twice.
                            for(int i= 0; i < lsTagDetails.size(); i++){
                                Map tagDetails = lsTagDetails.get(i);  
                                if (tagDetails != null && tagDetails.size() > 0){
                                    String provider = (String)tagDetails.get("provider");
                                    String providerUserId = (String)tagDetails.get("provideruserid");
                                    String providerMediaId =  (String)tagDetails.get("PROVIDER_MEDIA_ID");
                                    String providerAlbumId = (String)tagDetails.get("provideralbumid");
                                    // The user id is normalised here before the refetch, unlike in
                                    // deleteTagMultiple; the callee would map a null to "-1" in
                                    // either case.
                                    providerUserId = ProviderUtils.fixProviderUserId(providerUserId);                                    
                                    String tagId = (String) tagDetails.get("entityid");
                                    ProviderUtils.getMediaTagsLive(appContext, provider, providerUserId, providerMediaId, true, providerAlbumId, true, null);
                                }
                            }

                            postResponse.getStatus();

                        } catch (Throwable e) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Error parsing createTag Response", e});
                            }

                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;

                            if (postResponse != null) {
                                status = postResponse.getStatus();

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, new Object[]{"Error message =", postResponse.getMessage()});
                                }
                            }

                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Status=", status});
                            }

                        }
                        //Response can be null
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"createTag Response contains type=", String.valueOf(gallery)});
                        }

                        if(call != null){
                            call.done(gallery);
                        }
                    }

                    @Override
                    public void onError(ErrorTranslator.ErrorCodes error) {
                    }
                }, lsTagDetails);
     }

}
