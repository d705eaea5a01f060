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

/**
 * Static helpers that request album and media data from the CMP service, store the results through
 * the content provider and announce the outcome with broadcasts. A DrippableCall, when given, is
 * invoked only from onResponse, never from onError.
 */
public class ProviderUtils {

    public static final String INTENT_COUNT = "com.motorola.cgallery.myalbums.album_count";
    public static final String INTENT_REQ_ARGS = "com.motorola.cgallery.myalbums.request.args";
    public static final String INTENT_REQ_STATUS = "com.motorola.cgallery.myalbums.request.status";
    public static final String MEDIA_TAG = "tag";
    /**
     * Minimum age of a stored media fetch before getAlbumMediaLive asks the service again: 8 ×
     * 3,600,000 = 28,800,000 ms.
     */
    public static final long FETCH_WAIT_TIME = DateUtils.HOUR_IN_MILLIS * 8;

    private static final String TAG = BGUtils.getCGTag("ProviderUtils");
    static final String ALBUM_QUERY_PREFIX = "albums";

    private static boolean cacheInitInProgress;
    private static final HashSet<String> mQueriesInFlight = new HashSet<>();
    public static final String[] ALBUM_PROJECTION = {"_id", "provider_album_id"};
    public static final String[] MEDIA_PROJECTION = {"_id", "provider_media_id", "provider_album_id"};

    private ProviderUtils() {
    }

    public static boolean isLoggingOn() {
        return false;
    }

    /**
     * Maps a missing user id to "-1" so service calls and provider queries always carry a non-null
     * key. Any non-null value passes through unchanged.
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

        // Built from the caller's raw providerUserId before it is normalized, so broadcast
        // receivers see null where the caller passed null, while the service and database get
        // "-1". Keep this order.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, null, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        // The callback runs after this method returns. Holding only the application context keeps
        // it from referencing a short-lived caller context.
        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).getAlbumCount(new CMPServices.CMPServiceCallback() {

            @Override
            public void onResponse(byte[] response) {

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getAlbumCountLive -> onResponse() with getAlbumCountLive Response");
                }
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }
                Cg.Gallery gallery = null;
                int numberOfMedia = 0;
                Cg.Gallery.Status status = null;

                Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT");

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getAlbumCountLive Response-Get contains =", getResp.toString());
                    }

                    // The count extra is set only after a successful parse. On failure, receivers
                    // get the broadcast without INTENT_COUNT.
                    numberOfMedia = getResp.getMediaCounts();
                    intent.putExtra(INTENT_COUNT, numberOfMedia);
                    status = getResp.getStatus();
                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "Error parsing getAlbumCountLive Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                // Receivers get either the status enum name or the localized server_error text
                // when no status was set.
                intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                appContext.sendBroadcast(intent, null);

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getAlbumCountLive Response contains type=", String.valueOf(gallery));
                }
                if (call != null) {
                    call.done(gallery);
                }
            }

            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
                if (Logger.isLoggable(TAG, 3)) {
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
        // Defaults: the broadcast is sent, there is no next-level or tag fetch, and there is no
        // callback.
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

        // As in getAlbumCountLive, the holder keeps the raw user id and the service gets the
        // normalized one.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, null, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "getAlbumsLive fetch next level", fetchNextLevel);
            Logger.d(TAG, "getAlbumsLive fetch Tags", fetchTags);
        }

        final Context appContext = context.getApplicationContext();

        CMPServices.singleton(context).getAlbums(new CMPServices.CMPServiceCallback() {
            @Override
            public void onResponse(byte[] response) {

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getAlbums -> onResponse() with getAlbums Response");
                }

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                // Taken once before parsing, so every album written from this response shares the
                // same timestamp.
                long broadCastTimeStamp = System.currentTimeMillis();
                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;
                // Stays -1 when the response cannot be processed, so UPDATE_ALBUMS receivers can
                // tell a failure from an empty album list (0).
                int numAlbums = -1;
                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getAlbums Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> list = getResp.getMediasList();
                    numAlbums = list.size();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getAlbums Response-Get contains =" + numAlbums, " albums");
                    }

                    // Albums are written before the status is read. If updateAlbums throws, status
                    // becomes SERVER_ERROR even though gallery parsed, and call.done still
                    // receives that gallery.
                    updateAlbums(appContext, provider, fixedProviderUserId, list, broadCastTimeStamp, fetchNextLevel);

                    status = getResp.getStatus();
                    // Records how many albums came back, under the "providerAllAlbum" key for this
                    // provider and user.
                    updateFetchCount(appContext.getContentResolver(), provider, fixedProviderUserId, null, null, "providerAllAlbum", list.size());

                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "sending Intent to Fetch Media");
                    }
                    // Inside the try, so media for each album is requested only after the albums
                    // and fetch count were stored. It is skipped on any failure.
                    if (fetchNextLevel) {

                        Intent myIntent = new Intent("com.motorola.blur.blurgallery.FETCH_MEDIA_FOR_ALBUMS");
                        myIntent.putExtra("provider", provider);
                        myIntent.putExtra("provideruserid", fixedProviderUserId);
                        appContext.sendBroadcast(myIntent);
                    }

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "Error parsing getAlbums Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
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
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getAlbums Response contains type=", String.valueOf(gallery));
                }
            }

            // Failures are dropped silently: there is no UPDATE_ALBUMS broadcast and no callback.
            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }

        }, provider, fixedProviderUserId, 0, 0);

    }

    public static Cursor getAlbumsCachedAll(ContentResolver cr, List<ProviderDetails> mAvailableAccounts,
                                            boolean isSortingByDate, String[] projection) {
        // Normalizes user ids in place, so the caller's ProviderDetails objects are changed.
        for (ProviderDetails pd : mAvailableAccounts) {
            pd.providerUserId = fixProviderUserId(pd.providerUserId);
        }
        QueryParams params = new QueryParams(mAvailableAccounts, null, null, null, null, null, null,
                "getAlbumsCachedAll");

        // Sorts by album name ignoring case, or by creation time ascending when sorting by date.
        String sortOrder = "album_name COLLATE NOCASE";
        if (isSortingByDate) {
            sortOrder = "created_time";
        }

        return cr.query(
                CMPGallery.Gallery.AlbumGroup.CONTENT_URI,
                projection,
                params.getWhereClause(),
                params.getWhereClauseArgs() == null ? null : params.getWhereClauseArgs()
                        .toArray(new String[1]), sortOrder);
    }

    public static Cursor getAlbumsCachedFiltered(ContentResolver cr, List<ProviderDetails> mAvailableAccounts,
                                                 String[] projection, String constraint) {
        // Changes the caller's ProviderDetails in place, as in getAlbumsCachedAll.
        for (ProviderDetails pd : mAvailableAccounts) {
            pd.providerUserId = fixProviderUserId(pd.providerUserId);
        }
        QueryParams params = new QueryParams(mAvailableAccounts, null, null, null, null, null, null,
                "getAlbumsCachedFiltered");
        params.setAlbumName(constraint);
        // The album name is set before the where clause is built, so the constraint is part of it.
        params.buildWhere();
        String sortOrder = "album_name COLLATE NOCASE";
        return cr.query(
                CMPGallery.Gallery.AlbumGroup.CONTENT_URI,
                projection,
                params.getWhereClause(),
                params.getWhereClauseArgs() == null ? null : params.getWhereClauseArgs()
                        .toArray(new String[1]), sortOrder);
    }

    public static Cursor getAlbumCached(ContentResolver cr, String provider, String providerUserId,
                                        String providerAlbumId, String[] projection) {
        providerUserId = fixProviderUserId(providerUserId);
        return getAlbumsCached(cr, provider, providerUserId, false, null, projection);
    }

    public static void getAlbumMediaLive(Context context, String provider, String providerUserId,
            String providerAlbumId, boolean isForcedFetch) {

        // Defaults: the broadcast is sent, there is no next-level fetch, and there is no callback.
        getAlbumMediaLive(context, provider, providerUserId, providerAlbumId, true, false, isForcedFetch, null);

    }

    public static void getAlbumMediaLive(final Context context, final String provider, String providerUserId,
            final String providerAlbumId, final boolean sendBroadcast, final boolean fetchNextLevel, boolean isForcedFetch,
            final DrippableCall call) {

        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "getAlbumMediaLive called forced fetch=", isForcedFetch);
        }

        // Holds the raw user id, while the fetch-time lookup and the service use the normalized
        // one.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        boolean isFetchNeeded = false;
        if (isForcedFetch) {
            isFetchNeeded = true;
        } else {
            // Without a forced fetch, the service is still asked unless a stored fetch record
            // exists and is younger than FETCH_WAIT_TIME. A missing record or a failed lookup both
            // lead to a fetch.
            isFetchNeeded = true;
            Cursor c = null;
            try {
                c = ProviderUtils.getFetchCount(context.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, null, "media");

                if (c.moveToFirst()) {
                    long lastFetchTime = c.getLong(c.getColumnIndex("fetch_time"));
                    long currentTime = System.currentTimeMillis();

                    long diff = (currentTime - lastFetchTime);
                    // Example: a fetch 3 h ago gives a diff of 10,800,000, which is below
                    // 28,800,000, so there is no fetch. A fetch 8 h ago or earlier fetches again.
                    // A fetch_time later than now makes diff negative and also skips the fetch.
                    isFetchNeeded = diff >= FETCH_WAIT_TIME;
                }

            } catch (Exception e) {
                // A failed lookup is only printed. isFetchNeeded stays true, so the service is
                // asked anyway.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // When the fetch is skipped, no broadcast is sent and call is never invoked.
        if (isFetchNeeded) {
            final Context appContext = context.getApplicationContext();
            CMPServices.singleton(context).getImages(new CMPServices.CMPServiceCallback() {
                @Override
                public void onResponse(byte[] response) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getAlbumMediaLive -> onResponse() with getAlbumMediaLive Response");
                    }

                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "GPB response size=", response.length);
                    }

                    Cg.Gallery gallery = null;
                    Cg.Gallery.Status status = null;

                    try {
                        gallery = Cg.Gallery.parseFrom(response);
                        Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.d(TAG, "getAlbumMediaLive Response-Get contains =", getResp.toString());
                        }

                        List<CgMedia.Media> medias = getResp.getMediasList();
                        status = getResp.getStatus();
                        // The status text is computed before updateAlbumMediaAll runs. It reflects
                        // what the service reported, not whether storing the media worked.
                        updateAlbumMediaAll(appContext, provider, fixedProviderUserId, providerAlbumId, null, null, medias, sendBroadcast, fetchNextLevel, responseHolder,
                                ((status == null) ? appContext.getString(R.string.server_error) : status.toString())
                        );
                    } catch (Throwable t) {
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.e(TAG, "Error parsing getAlbumMediaLive Response", t);
                        }
                        status = Cg.Gallery.Status.SERVER_ERROR;
                    }
                    // Outside the try, so the tag fetch is triggered even when parsing or storing
                    // failed.
                    if (fetchNextLevel) {

                        Intent myIntent = new Intent("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA");
                        appContext.sendBroadcast(myIntent);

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
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getAlbumMediaLive Response contains type=", String.valueOf(gallery));
                    }
                }

                @Override
                public void onError(ErrorTranslator.ErrorCodes error) {
                }
            }, provider, fixedProviderUserId, providerAlbumId, 0, 0);
        }
    }

    public static void getSingleAlbumMediaLive(final Context context, final String provider, String providerUserId,
            final String providerMediaId, final boolean sendBroadcast, final boolean fetchNextLevel, final String providerAlbumId,
            final DrippableCall call) {

        // Holds the raw user id plus the album and media ids for the receivers of UPDATE_PHOTOS.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, providerMediaId, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        final Context appContext = context.getApplicationContext();

        CMPServices.singleton(context).getSingleMedia(new CMPServices.CMPServiceCallback() {
            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getSingleAlbumMediaLive -> onResponse() with getSingleAlbumMediaLive Response");
                }

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getSingleAlbumMediaLive Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> medias = getResp.getMediasList();
                    // An empty list stores nothing but still reports the service status.
                    if (medias != null && medias.size() > 0) {
                        // fetch the tags of each media when the next level is requested
                        if (fetchNextLevel && medias != null) {
                            // Tags are requested for every returned media, but only the first
                            // media is stored below.
                            for (Iterator<CgMedia.Media> iterator = medias.iterator(); iterator.hasNext(); ) {
                                CgMedia.Media media = iterator.next();
                                ProviderUtils.getMediaTagsLive(appContext, provider, fixedProviderUserId, media.getId(), false, providerAlbumId,
                                        true, null);
                            }
                        }
                        ProviderUtils.updateAlbumMedia(appContext.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, null,
                                null, medias.get(0));
                    }
                    status = getResp.getStatus();

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, 3)) {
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

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getSingleAlbumMediaLive Response contains type=", String.valueOf(gallery));
                }

            }

            @Override
            public void onError(ErrorTranslator.ErrorCodes error) {
            }
        }, provider, fixedProviderUserId, providerAlbumId, providerMediaId);

    }

    public static void getSingleAlbumMetaLive(final Context context, final String provider, String providerUserId, final String providerAlbumId,
            final boolean sendBroadcast, final boolean fetchNextLevel, final DrippableCall call) {

        // Holds the raw user id, while storage and the service use the normalized one.
        final ResponseHolder responseHolder = new ResponseHolder(provider, providerUserId, providerAlbumId, null, null, null);
        providerUserId = fixProviderUserId(providerUserId);
        final String fixedProviderUserId = providerUserId;

        final Context appContext = context.getApplicationContext();
        // Uses the single-media request with a null media id. The first returned entry is stored
        // as this album's metadata.
        CMPServices.singleton(context).getSingleMedia(new CMPServices.CMPServiceCallback() {

            @Override
            public void onResponse(byte[] response) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "getSingleAlbumMetaLive -> onResponse() with getSingleAlbumMetaLive Response");
                }

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "GPB response size=", response.length);
                }

                Cg.Gallery gallery = null;
                Cg.Gallery.Status status = null;

                try {
                    gallery = Cg.Gallery.parseFrom(response);
                    Cg.Gallery.Get.Response getResp = gallery.getGet().getResponse();
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "getSingleAlbumMetaLive Response-Get contains =", getResp.toString());
                    }

                    List<CgMedia.Media> medias = getResp.getMediasList();
                    if (medias != null && medias.size() > 0) {
                        // The current time is passed as the update timestamp for this album.
                        ProviderUtils.updateAlbum(appContext, provider, fixedProviderUserId, providerAlbumId, null, null, medias.get(0),
                                System.currentTimeMillis(), fetchNextLevel);

                    }
                    status = getResp.getStatus();

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "Error parsing getSingleAlbumMetaLive Response", t);
                    }
                    status = Cg.Gallery.Status.SERVER_ERROR;
                }
                if (sendBroadcast) {
                    // This is an album-level result, so it goes out as UPDATE_ALBUMS rather than
                    // UPDATE_PHOTOS.
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS");
                    intent.putExtra(INTENT_REQ_ARGS, responseHolder);
                    intent.putExtra(INTENT_REQ_STATUS, ((status == null) ? appContext.getString(R.string.server_error) : status.toString()));
                    appContext.sendBroadcast(intent, null);
                }
                if (call != null) {
                    call.done(gallery);
                }

                if (Logger.isLoggable(TAG, 3)) {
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

}
