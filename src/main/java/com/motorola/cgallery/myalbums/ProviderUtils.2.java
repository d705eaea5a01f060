package com.motorola.cgallery.myalbums;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.motgallery.R;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that ask the CMP service for comments, ratings and tags of provider media, or
 * create an album, then write the result locally. They report back through an optional broadcast
 * and an optional DrippableCall.
 */
public class ProviderUtils {
    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    /**
     * Broadcasts the result and passes no DrippableCall.
     */
    public static void getMediaCommentsLive(Context context, String provider, String inProviderUserId, String providerMediaId, String providerAlbumId) {
        getMediaCommentsLive(context, provider, inProviderUserId, providerMediaId, true, providerAlbumId, null);
    }

    /**
     * Only the first media in the response is read. The ids sent to the service and used for
     * storage are the fixed form of inProviderUserId. The broadcast ResponseHolder keeps the id
     * exactly as the caller passed it.
     */
    public static void getMediaCommentsLive(Context context, String provider, String inProviderUserId, String providerMediaId, boolean sendBroadcast, String providerAlbumId, final DrippableCall call) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Exception(), new Object[]{"getMediaCommentsLive:: provider=", provider, " inProviderUserId=", inProviderUserId, " providerMediaId=", providerMediaId, " providerAlbumId=", providerAlbumId});
        }

        // This holds the caller's unfixed user id, so receivers can match the broadcast to the
        // request they made.
        final ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, providerAlbumId, providerMediaId, null, null);
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        // The application context is captured so the callback, which may run later, does not hold
        // on to a shorter-lived context.
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);
        cmp.getMediaEntities(new CMPServices.CMPServiceCallback() {
            // onError does nothing: on a service error there is no broadcast and call.done is not
            // invoked.
            @Override
            public void onError(final ErrorTranslator.ErrorCodes errorCode) {
            }

            @Override
            public void onResponse(final byte[] gpbData) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"getMediaCommentsLive -> onResponse() with getMediaCommentsLive Response"});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    // Only reached with DEBUG logging on, and it dereferences gpbData outside the
                    // try, so a null payload throws here instead of being reported as
                    // SERVER_ERROR.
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

                    List<CgMedia.Media> medias = getRespResponse.getMediasList();
                    // If the response has no media, resultStatus stays null. The broadcast then
                    // carries the server_error string, and no fetch count is written.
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
                            // This records the number of comments fetched under the "comments" key
                            // for this album and media.
                            updateFetchCount(appContext.getContentResolver(), provider, fixedProviderUserId, providerAlbumId, providerMediaId, "comments", lsCommentsFromProvider.size());
                    }

                } catch (Throwable t) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Error parsing getMediaCommentsLive Response", t});
                    }
                    resultStatus = Cg.Gallery.Status.SERVER_ERROR;
                }

                if (sendBroadcast) {
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPDATE_COMMENTS");

                    intent.putExtra("com.motorola.cgallery.myalbums.request.args", responseHolder);
                    // Receivers get either the status enum's name or the localized server_error
                    // text. A null status is never sent.
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status", resultStatus == null ? appContext.getString(R.string.server_error) : resultStatus.toString());

                    // A null permission lets any registered receiver get the update.
                    appContext.sendBroadcast(intent, null);
                }
                if(call!=null) {
                    // This runs after the broadcast, and it runs whether or not parsing succeeded,
                    // so call.done may receive null.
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
     * Broadcasts the result and passes no DrippableCall.
     */
    public static void getMediaRatingsLive(Context context, String provider, String inProviderUserId, String providerMediaId) {
        getMediaRatingsLive(context, provider, inProviderUserId, providerMediaId, true, null);
    }

    /**
     * This follows the same flow as getMediaCommentsLive without an album id. No fetch count is
     * recorded for ratings.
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
                    // An empty media list leaves resultStatus null, so the broadcast reports the
                    // server_error text.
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
     * Broadcasts the result and passes no DrippableCall. isForcedFetch decides whether a recent
     * fetch can be skipped.
     */
    public static void getMediaTagsLive(Context context, String provider, String inProviderUserId, String providerMediaId, String providerAlbumId, boolean isForcedFetch) {
        getMediaTagsLive(context, provider, inProviderUserId, providerMediaId, true, providerAlbumId, isForcedFetch, null);
    }

    /**
     * Fetches tags for several media in one request. Each returned media is stored under its own
     * id and its parent as the album id.
     */
    public static void getMediaTagsMultipleLive(final Context context, String provider, String inProviderUserId, List<Map> lsTag, boolean sendBroadcast, final DrippableCall call) {
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);

        // Only provider and user are known here, so the broadcast holder carries no media or album
        // id.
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
                // resultStatus is only set in the catch block. Without a failure, the broadcast
                // carries the server_error text.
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
                        // Each media in the list is written separately. An empty list writes
                        // nothing.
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
     * Unless isForcedFetch is set, the stored "tags" fetch time is checked first, and no request
     * is made if it is recent enough. When no request is made, there is no broadcast and call.done
     * is not invoked.
     */
    public static void getMediaTagsLive(Context context, String provider, String inProviderUserId, String providerMediaId, boolean sendBroadcast, String providerAlbumId, boolean isForcedFetch, final DrippableCall call) {
        String providerUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        boolean goToServer = true;
        if (isForcedFetch == false) {
            Cursor cursor = null;
            try {
                    // The lookup uses a null album id, matching the key written by
                    // updateFetchCount in the empty-response branch below.
                    cursor = getFetchCount(context.getContentResolver(), provider, providerUserId, null, providerMediaId, "tags");
                    if (cursor.moveToFirst()) {
                        // fetch_time is compared with System.currentTimeMillis(), so it is read as
                        // epoch milliseconds.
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
            // Album and media ids are kept so receivers can tell which media's tags changed.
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
                            updateFetchCount(appContext.getContentResolver(), provider, providerUserId, null, providerMediaId, "tags", 0);
                        }

                    } catch (Throwable t) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"Error parsing getMediaTagsLive Response", t});
                        }
                        // The broadcast and call.done below run after both the success and the
                        // failure path.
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
        // The holder is given the sdcard and local album ids, but this method sends no broadcast.
        ResponseHolder responseHolder = new ResponseHolder(provider, inProviderUserId, null, null, sdcardId, null);
        responseHolder.setLocalAlbumId(localAlbumId);
        final String fixedProviderUserId = ProviderUtils.fixProviderUserId(inProviderUserId);
        final Context appContext = context.getApplicationContext();
        CMPServices cmp = CMPServices.singleton(context);

        // The title and caption given here fall back to mediaMetaHolder when empty. Description
        // and author always come from mediaMetaHolder, so it must not be null.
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
                    // The time is taken before parsing and passed to updateAlbum, so the stored
                    // time is when the response arrived.
                    long now = System.currentTimeMillis();
                    gallery = Cg.Gallery.parseFrom(gpbData);

                    postResponse = gallery.getPost().getResponse();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"uploadAlbum Response-Get contains =", postResponse.toString()});
                    }
                    // Only the first mapping is used. If the response has none, this throws and
                    // the album is not updated locally.
                    Cg.Gallery.Mapping mapping = postResponse.getMapping(0);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Provider alubm id=", mapping.getProviderMediaId()});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"blur album id=", mapping.getBlurMediaId()});
                    }
                    // The local album gets the provider album id and the blur album id from the
                    // mapping.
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
                    // If the response parsed but a later step failed, its own status is used. If
                    // it never parsed, SERVER_ERROR is used.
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
                    // call.done gets the parsed gallery even when the local update failed, or null
                    // if parsing failed.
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
}
