package com.motorola.cgallery.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * A client for submitting calls to the queue manager.
 * The implementation allows varied types of calls as per a given provider. Calls for a provider
 * that the queue manager reports as disabled are not submitted.
 */
public class BlurCallSubmitClient {
    /**
     * Held weakly so the client does not keep the queue manager alive. Once the manager is
     * collected, calls are built with a null context reference, are never treated as disabled, and
     * are dropped by addCall.
     */
    WeakReference<QueueManager> mQueueManager;

    public BlurCallSubmitClient(DripManager.QueueManagerImpl queueHandler) {
        mQueueManager = new WeakReference<QueueManager>(queueHandler);
    }

    /**
     * Get the count of Albums for a given provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @return A known signature for the call.
     */
    public DrippableCall  getAlbumCountLive(Context context, String provider, String providerUserId) {
        // The call is built before the check because the manager decides per call, not only per
        // provider. The method returns null when the provider is disabled, and otherwise returns
        // the queued call.
        DrippableCall call = new GetAlbumCountLiveCall(getWeakContext(context), provider,
                providerUserId);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Checks whether the provider is disabled for the given call.
     * @param provider provider to which the request has been received
     * @param call type of Call
     * @return boolean
     */
    private boolean disabledProvider(String provider, DrippableCall call) {
        // Without a queue manager, nothing counts as disabled.
        boolean result = false;
        final QueueManager queueManager = mQueueManager.get();
        if (queueManager != null) {
            result = queueManager.disabledProvider(provider, call);
        }
        return result;
    }

    /**
     * Adds a call to the queue manager
     * @param call mothercall to add
     */
    private void addCall(DrippableCall call) {
        // If the manager is gone, the call is dropped silently, yet the public methods still
        // return it to the caller.
        QueueManager queueManager = mQueueManager.get();
        if (queueManager != null) {
            queueManager.addCall(call);
        }
    }
    
    /**
     * Method get the Weak reference of the context from the queue manager; if the queue manager
     * is no longer available, then it will just return null.
     * @param context The context to get the weak reference for.
     * @return Weak Reference of the context
     */
    private WeakReference<Context> getWeakContext(Context context) {
        // Returns null when the queue manager has been collected, so the context reference the
        // call receives may be null.
        WeakReference<Context> wContext = null;
        final QueueManager queueManager = mQueueManager.get();
        if (queueManager != null) {
            wContext = queueManager.getWeakContext(context);
        }
        return wContext;
    }

    /**
     * API for receiving all the albums of a given provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param sortByDate whether to sort the albums by date
     * @return A known signature for the call.
     */
    public DrippableCall getAlbumsLive(Context context, String provider, String providerUserId,
            boolean sortByDate) {
        // Broadcasts progress by default.
        return getAlbumsLive(context, provider, providerUserId, sortByDate, true);
    }

    /**
     * Method allowing broadcast of the notification
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param sortByDate whether to sort the albums by date
     * @param sendBroadcast whether to broadcast the progress
     * @return A known signature for the call.
     */
    public DrippableCall getAlbumsLive(Context context, String provider, String providerUserId,
            boolean sortByDate, boolean sendBroadcast) {
        // Uses the call's own default for fetching the next set. Returns null if the provider is
        // disabled.
        DrippableCall call = new GetAlbumsLiveCall(getWeakContext(context), provider,
                providerUserId, sortByDate, sendBroadcast);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Method allowing to store and fetch the next set of albums.
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param sortByDate whether to sort the albums by date
     * @param sendBroadcast whether to broadcast the progress
     * @param fetchNext whether to fetch the next entries.
     * @return A known signature for the call.
     */
    public DrippableCall getAlbumsLive(Context context, String provider, String providerUserId,
            boolean sortByDate, boolean sendBroadcast, boolean fetchNext) {
        // Same as the five-argument form, but fetchNext is explicit.
        DrippableCall call = new GetAlbumsLiveCall(getWeakContext(context), provider,
                providerUserId, sortByDate, sendBroadcast, fetchNext);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for receiving media of a given album
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerAlbumId providerAlbumId whose Media has to be retrieved
     * @param sendBroadcast whether to broadcast the progress
     * @param fetchNextLevel whether to fetch the next level
     * @param forceFetch whether to forcefully Fetch the data and ovewrite existing data
     * @return A known signature for the call.
     */
    public DrippableCall getAlbumMediaLive(Context context, String provider, String providerUserId,
                                String providerAlbumId, boolean sendBroadcast, boolean fetchNextLevel, boolean forceFetch) {
        // forceFetch asks the call to overwrite data already stored. Returns null if the provider
        // is disabled.
        DrippableCall call = new GetAlbumMediaLiveCall(getWeakContext(context), provider, providerUserId,
                providerAlbumId, sendBroadcast, fetchNextLevel, forceFetch);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for receiving a single media of a given album
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sendBroadcast whether to broadcast the progress
     * @param providerAlbumId providerAlbumId whose Media has to be retrieved
     * @return A known signature for the call.
     */
    public DrippableCall getSingleAlbumMediaLive(Context context, String provider, String providerUserId,
            String providerMediaId, boolean sendBroadcast, String providerAlbumId) {
        // Fetches one media item. The media id comes before the album id, both here and in the
        // call. Returns null if the provider is disabled.
        DrippableCall call = new GetSingleAlbumMediaLiveCall(getWeakContext(context), provider, providerUserId,
                providerMediaId, sendBroadcast, providerAlbumId);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for receiving a single album metadata of a given album
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerAlbumId providerAlbumId whose Media has to be retrieved
     * @param sendBroadcast whether to broadcast the progress
     * @return A known signature for the call.
     */
    public DrippableCall getSingleAlbumMetaLive(Context context, String provider,
            String providerUserId, String providerAlbumId, boolean sendBroadcast) {
        // Returns null if the provider is disabled.
        DrippableCall call = new GetSingleAlbumMetaLiveCall(getWeakContext(context), provider,
                providerUserId, providerAlbumId, sendBroadcast);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for receiving comments of a given media
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which comments were made
     * @param sendBroadcast whether to broadcast the progress
     * @param providerAlbumId providerAlbumId whose Media has to be retrieved
     * @return A known signature for the call.
     */
    public DrippableCall getMediaCommentsLive(Context context, String provider,
            String providerUserId, String providerMediaId, boolean sendBroadcast,
            String providerAlbumId) {
        // Returns null if the provider is disabled.
        DrippableCall call = new GetMediaCommentsLiveCall(getWeakContext(context), provider,
                providerUserId, providerMediaId, sendBroadcast, providerAlbumId);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for receiving rating of a given media
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sendBroadcast whether to broadcast the progress
     * @return A known signature for the call.
     */
    public DrippableCall getMediaRatingsLive(Context context, String provider,
            String providerUserId, String providerMediaId, boolean sendBroadcast) {
        // Returns null if the provider is disabled.
        DrippableCall call = new GetMediaRatingsLiveCall(getWeakContext(context), provider,
                providerUserId, providerMediaId, sendBroadcast);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Tag call for Getting tags for a provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sendBroadcast whether to broadcast the progress
     * @param providerAlbumId providerAlbumId whose Media has to be retrieved
     * @param forceFetchTag whether to retrieve the tags forcefully
     * @return A known signature for the call.
     */
    public DrippableCall getMediaTagsLive(Context context, String provider, String providerUserId,
            String providerMediaId, boolean sendBroadcast, String providerAlbumId,
            boolean forceFetchTag) {
        // The album id is passed before the media id here, the reverse of this method's parameter
        // order. Returns null if the provider is disabled.
        DrippableCall call = new GetMediaTagsLiveCall(getWeakContext(context), provider,
                providerUserId, providerAlbumId, providerMediaId, sendBroadcast, forceFetchTag);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Method Get tags for in bulk
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param lsTag list of tags to perform the operation
     * @param sendBroadcast whether to broadcast the progress
     */
    public void getMediaTagsMultipleLive(Context context, String provider,
            String providerUserId, List<Map> lsTag, boolean sendBroadcast) {
        // Returns nothing, so the caller cannot tell whether the call was queued or refused
        // because the provider is disabled.
        DrippableCall call = new GetMediaTagsMultipleLiveCall(getWeakContext(context), provider,
                providerUserId, lsTag, sendBroadcast);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        }
    }

    /**
     * API for uploading an album for a particular provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param title title of the album to be uploaded
     * @param caption caption of the album to be uploaded
     * @param providerUserId providerUserId of the provider
     * @param sdcardId id of the sd card
     * @param localAlbumId localAlbumId to upload
     * @param mediaMetaHolder mediaMetaHolders to be uploaded
     * @return A known signature for the call.
     */
    public DrippableCall uploadAlbum(Context context, String provider, String title,
            String caption, String providerUserId, String sdcardId, String localAlbumId,
            CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
        // Returns null if the provider is disabled.
        DrippableCall call = new UploadAlbumCall(getWeakContext(context), provider,
                title, caption, providerUserId, sdcardId, localAlbumId, mediaMetaHolder);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for uploading media metadata for a particular provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param saveIntoProviderAlbumId saveIntoProviderid in to upload the metadata
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sdcardId id of the sd card
     * @param localMediaId localMediaId of the media to be uploaded
     * @param mediaMetaHolder metadata holder containing metadata of the photos to be uploaded
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaMetadata(Context context, String provider, String providerUserId,
            String saveIntoProviderAlbumId, String providerMediaId, String sdcardId, String localMediaId,
            CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
        // Uploads the full metadata holder. Returns null if the provider is disabled.
        DrippableCall call = new UploadMediaMetaDataCall(getWeakContext(context),
                provider, providerUserId, saveIntoProviderAlbumId, providerMediaId, sdcardId,
                localMediaId, mediaMetaHolder);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for uploading media metadata for a particular provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param saveIntoProviderAlbumId saveIntoProviderid in to upload the metadata
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sdcardId id of the sd card
     * @param localMediaId localMediaId of the media to be uploaded
     * @param mediaMetaHolder metadata holder containing metadata of the photos to be uploaded
     * @param map of <String Key, Value Values> to update only one attribute.
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaMetadata(Context context, String provider, String providerUserId,
            String saveIntoProviderAlbumId, String providerMediaId, String sdcardId,
            String localMediaId, CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, Map<String, ?> map) {
        // Same as the form above, but the map limits the upload to the attributes it holds.
        // Returns null if the provider is disabled.
        DrippableCall call = new UploadMediaMetaDataCall(getWeakContext(context), provider,
                providerUserId, saveIntoProviderAlbumId, providerMediaId, sdcardId, localMediaId,
                mediaMetaHolder, map);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for uploading media caption for a particular provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sdcardId id of the sd card
     * @param localMediaId localMediaId of the media to be uploaded
     * @param comment the comment to be uploaded
     * @param saveIntoProviderAlbum save the metaData into providerAlbumId
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaComment(Context context, String provider,
            String providerUserId, String providerMediaId, String sdcardId, String localMediaId,
            String comment, String saveIntoProviderAlbum) {
        // Returns null if the provider is disabled.
        DrippableCall call = new UploadMediaCommentCall(getWeakContext(context),
                provider, providerUserId, providerMediaId, sdcardId, localMediaId, comment, saveIntoProviderAlbum);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * API for deleting an album for a given provider
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerAlbumId providerAlbumId of the album to which the media belongs to.
     * @return A known signature for the call.
     */
    public DrippableCall deleteAlbum(Context context, String provider, String providerUserId,
            String providerAlbumId) {
        // Returns null if the provider is disabled.
        DrippableCall call = new DeleteAlbumCall(getWeakContext(context), provider,
                providerUserId, providerAlbumId);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Call for uploading tags in bulk
     * @param context context to show in notification
     * @param lsTag the list of tags with similar values for which the metadata has to be uploaded
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaTagMultiple(Context context,List<Map> lsTag) {
        // No provider is given, so there is no disabled check. The call is queued whenever the
        // manager is alive and is always returned.
        DrippableCall call = new UploadMediaTagMultiplesCall(getWeakContext(context), lsTag);
        addCall(call);
        return call;
    }

    /**
     * Call for uploading a media tag
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sdCardId id of the sd card
     * @param localMediaId localMediaId of the media to be uploaded
     * @param cgTag the TagHolder to be uploaded
     * @param providerAlbumId providerAlbumId of the album to which the media belongs to.
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaTag(Context context, String provider, String providerUserId,
            String providerMediaId, String sdCardId, String localMediaId, CMPGallery.Gallery.TagHolder cgTag, String providerAlbumId) {
        // Returns null if the provider is disabled.
        DrippableCall call = new UploadMediaTag(getWeakContext(context), provider, providerUserId,
                providerMediaId, sdCardId, localMediaId, cgTag, providerAlbumId);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }

    /**
     * Call for adding ratings to a given photo
     * @param context context to show in notification
     * @param provider provider to which the request has been received
     * @param providerUserId providerUserId of the provider
     * @param providerMediaId providerMediaId to which the request has been received
     * @param sdcardId id of the sd card
     * @param localMediaId localMediaId of the media to be uploaded
     * @param rating the rating value
     * @param like the like value
     * @return A known signature for the call.
     */
    public DrippableCall uploadMediaRating(Context context, String provider, String providerUserId,
            String providerMediaId, String sdcardId, String localMediaId, String rating,
            int like) {
        // The rating string and the like value are passed through unchanged. Returns null if the
        // provider is disabled.
        DrippableCall call = new UploadMediaRating(getWeakContext(context), provider,
                providerUserId, providerMediaId, sdcardId, localMediaId, rating, like);
        if (!disabledProvider(provider, call)) {
            addCall(call);
        } else {
            call = null;
        }
        return call;
    }
}
