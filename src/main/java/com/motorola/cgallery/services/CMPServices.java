/*
 * Turns gallery operations into protocol-buffer Cg.Gallery messages and sends them as
 * WSGenericRequest broadcasts to the "gallery/1/call" endpoint. The operations are listing albums
 * and media, fetching one item, adding tags, comments and ratings, creating albums, setting
 * metadata, and deleting entities, singly or in batches. Each public request method follows the
 * same pattern: createResponse makes a unique action string, a one-shot CMPServiceReceiver is
 * registered on that action, the request is built and serialized, and buildAndSendWSRequestIntent
 * broadcasts it. When the reply arrives, the receiver pulls the WSGenericResponse out of the
 * intent and hands its data or error to the caller's callback on the shared thread pool, then
 * unregisters itself. All requests share the singleton's application context, thread pool and
 * action counter.
 */
package com.motorola.cgallery.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery.Builder;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery.Get;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery.Post;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media.Comment;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media.Location;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media.Meta;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media.Rating;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media.Tag;
import com.motorola.blur.service.blur.BSUtils;
import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;
import com.motorola.blur.service.blur.WSGenericRequest;
import com.motorola.blur.service.blur.WSGenericResponse;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery.Gallery.TagHolder;
import com.motorola.connectedMedia.cache.ThreadPool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CMPServices {
    /**
     * Log tag used by every Logger call in this class, built by BGUtils from a short name.
     */
    protected static String TAG = BGUtils.getCGTag("CMPSrvcs");

    /**
     * Created lazily by singleton() and then reused for the life of the process.
     */
    private static CMPServices sInstance = null;
    /**
     * Application context rather than the caller's own, so it outlives activities; every receiver
     * is registered on it and unregisters itself from it.
     */
    private Context ctx;

    /**
     * Entity-type names compared ignoring case in deleteMediaEntities; MEDIA_TAG is also the map
     * key under which operationTagMultiple looks up a TagHolder.
     */
    public static final String MEDIA_TAG= "tag";
    public static final String MEDIA_RATING= "rating";
    public static final String MEDIA_COMMENT= "comment";
    public static final String MEDIA_MAIN= "media_main";
    public static final String MEDIA_ALBUM= "media_album";
    /**
     * Provider string, compared ignoring case, that makes getAlbums, getAlbumCount, getImages and
     * getTagMultiple ask for VIDEO content instead of IMAGE.
     */
    public static final String VIDEO_PROVIDER = "youtube";

    /**
     * Runs every callback invocation, so onResponse and onError are never called on the broadcast
     * receiver's thread; it is assigned once, in singleton().
     */
    private ExecutorService threadPool;
    /**
     * Result sink for one request: for each reply the receiver schedules at most one of these two
     * methods, and only when the callback is non-null.
     */
    public static interface CMPServiceCallback {
        public void onError(ErrorCodes error);
        /**
         * Receives the raw payload of a successful reply, which callers parse as Cg.Gallery, as
         * albumTest does.
         */
        public void onResponse(byte[] gpbData);
    }

    /**
     * Keeping only the application context means the instance holds no reference to the activity
     * or service that first asked for it.
     */
    private CMPServices(Context context) {
        ctx = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; only the first caller's context is
     * used, and later Context arguments are ignored.
     */
    public static synchronized CMPServices singleton(Context c){
        if(sInstance == null){
            sInstance = new CMPServices(c);
            if(sInstance.threadPool == null ) {
                sInstance.threadPool =
                    ThreadPool.secondary();
            }
        }
        return sInstance;
    }

    /**
     * Non-static inner class so it can reach the singleton's threadPool and ctx; one instance is
     * created per request and handles only that request's reply.
     */
    public class CMPServiceReceiver extends BroadcastReceiver{
        final CMPServiceCallback callback;
        /**
         * Private, so only the request methods of this class can create receivers.
         */
        private CMPServiceReceiver(CMPServiceCallback callback){
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure inside this try, such as a missing extra that leaves resp null, falls
            // through to the outer catch and is reported as InternalError.
            try{
                // Two-step lookup: the fixed "responsedata" key names the extra that holds the
                // parcelable response, mirroring how buildAndSendWSRequestIntent stores the
                // request under a key read from the intent.
                final String responseKey =
                    intent.getStringExtra("com.motorola.blur.service.ws.key.responsedata");
                final WSGenericResponse resp =
                    intent.getParcelableExtra(responseKey);
                // ErrorCodes.None is the only value treated as success; every other code goes to
                // onError unchanged.
                if(resp.getError() == ErrorCodes.None){
                    if(callback != null){
                        // If execute throws, the throwable is caught here and logged when debug
                        // logging is on, and no callback runs for this reply.
                        try{
                            threadPool.execute(new Runnable(){
                                @Override
                                public void run(){
                                    callback.onResponse(resp.getData()); //ExecutorService thread
                                }
                            });
                        }
                        catch(Throwable t){
                            if(Logger.isLoggable(TAG,Log.DEBUG))
                                Logger.e(TAG,"error calling callbacks ",t);
                        }
                    }
                }else{
                    if(callback != null){
                        // This execute has no inner catch, so a failure here reaches the outer
                        // catch, which tries once more to schedule onError with InternalError.
                        threadPool.execute(new Runnable(){
                            @Override
                            public void run(){
                                callback.onError(resp.getError()); //ExecutorService thread
                            }
                        });
                    }
                }
            }
            catch(Throwable e){
                // Covers any throwable while reading the intent or scheduling the error callback,
                // and reports it as InternalError.
                if(callback != null){
                    threadPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            callback.onError(ErrorCodes.InternalError); //ExecutorService thread
                        }
                    });
                }
            }
            finally{
                // Runs on every path, so each receiver handles exactly one reply;
                // unregisterReceiver throws IllegalArgumentException for a receiver that is no
                // longer registered, and the empty catch swallows that.
                try{
                    ctx.unregisterReceiver(this);
                }
                catch(Exception e){ }
            }
        }

    }

    /**
     * Appended to every response action so that two calls made in the same nanoTime reading still
     * get distinct actions.
     */
    private int count;

    private String createResponse(String action){
        // Post-increment means the first call uses 0; for example, the third call,
        // createResponse("getAlbums"), yields "getAlbums_2_" followed by the current nanoTime
        // digits.
        return action+"_"+(count++)+"_"+System.nanoTime(); //for uniqueness
    }

    /**
     * Static, with a context passed in. If the request already carries an error, that error is
     * returned and nothing is broadcast; otherwise the intent is sent and None is returned.
     */
    static ErrorCodes buildAndSendWSRequestIntent(Context ctx,
            WSGenericRequest p_request, String responseKey){
        ErrorCodes err = ErrorCodes.None;

        if(p_request.getError()!=ErrorCodes.None){
            err = p_request.getError();
        }else{
            // The retry limit is fixed at 5 for every request sent through this method, and is set
            // before the request is parcelled into the intent.
            p_request.setMaxRetries((byte) 5);
                    Intent myIntent = new Intent(p_request.getAction()); //Sends to the Broadcast receiver, as noted in the Action
                    // Stores the request's class name, which is then reused as the extra key for
                    // the parcelable request itself.
                    myIntent.putExtra("com.motorola.blur.service.ws.key.requestdata", p_request.getClass().getName());
                    // Carries the same unique action string that the caller's CMPServiceReceiver
                    // was registered for.
                    myIntent.putExtra("com.motorola.blur.service.ws.key.responsedata", responseKey);

                    // The key is read back from the intent instead of calling getClass().getName()
                    // again, so it always matches the value stored under "requestdata".
                    myIntent.putExtra(myIntent.getStringExtra("com.motorola.blur.service.ws.key.requestdata"), p_request); //Puts the parcelable request information into the intent for broadcast

                    BSUtils.sendBroadcast(ctx, myIntent);
        }
        return err;
    }

    /**
     * Sends a GET_ALBUMS_BY_USERID request for ALBUM media from one provider, optionally for a
     * specific user; the reply goes to callback.
     */
    public void getAlbums(CMPServiceCallback callback,String provider,
            String providerUserId,int pageLength,int offset){
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.i(TAG,"getAlbums()::provider=",provider,
                " providerUserId=",providerUserId);

        // The receiver is registered before the request is even built, so a reply cannot arrive
        // while nobody is listening.
        String responseAction = createResponse("getAlbums");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            getReqBuilder.setAction(Get.Request.Action.GET_ALBUMS_BY_USERID);
            getReqBuilder.setProvider(provider);
            getReqBuilder.setMediaType(Media.Type.ALBUM);
            // provider must be non-null because it is dereferenced here; "YouTube" or "youtube"
            // gives VIDEO, and any other provider gives IMAGE.
            if(provider.equalsIgnoreCase(VIDEO_PROVIDER))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            // The user id is set only when it is non-empty and isValid accepts it; for example,
            // "42" and "abc" are sent, while "0", "-5", "" and null leave it unset.
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            // The Get request is nested in a Get message, which in turn sits inside the Cg.Gallery
            // envelope that the endpoint receives.
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "getAlbums GPB=",cmRequestBuilderTag.toString());
            // The serialized envelope bytes become the web-service request payload.
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);

    }

    /**
     * Returns false only for strings that parse as a long and are at most zero. Anything that
     * fails to parse, including text such as "user" or a value beyond the long range like
     * "99999999999999999999", keeps result true and is accepted.
     */
    private boolean isValid(String id){
        boolean result = true;
        try{
            // new Long(String) parses a signed decimal and throws NumberFormatException on
            // anything else, and that exception is caught below.
            final Long idVal = new Long(id);
            if(idVal<=0){
                if(Logger.isLoggable(TAG,Log.DEBUG))
                 Logger.i(TAG,"providerUserId not a valid number. id=",id);
                result = false;
            }
        }
        catch(NumberFormatException nfe){
            if(Logger.isLoggable(TAG,Log.DEBUG))
                Logger.i(TAG,"providerUserId not a valid number. id=",id);
        }
        return result;
    }

    /**
     * Builds exactly the same GET_ALBUMS_BY_USERID request as getAlbums. The only differences are
     * the "getAlbumCount" response-action prefix and the absence of the debug dump of the message.
     */
    public void getAlbumCount(CMPServiceCallback callback, String provider,
            String providerUserId) {
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.i(TAG,"getAlbumCount()::provider=",provider, " providerUserId=",providerUserId);
        String responseAction = createResponse("getAlbumCount");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            getReqBuilder.setAction(Get.Request.Action.GET_ALBUMS_BY_USERID);
            getReqBuilder.setProvider(provider);
            getReqBuilder.setMediaType(Media.Type.ALBUM);
            if(provider.equalsIgnoreCase(VIDEO_PROVIDER))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);

    }

    /**
     * Sends a GET_MEDIAS_BY_ALBUMID request for CONTENT items in one album; provider selects video
     * or image content the same way as in getAlbums.
     */
    public void getImages(CMPServiceCallback callback,String provider,
            String providerUserId,String providerAlbumId,int pageLength,int offset){
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.i(TAG,"getImages()::provider=",provider,
                " providerUserId=",providerUserId," providerAlbumId=",providerAlbumId);
        String responseAction = createResponse("getImages");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            getReqBuilder.setAction(Get.Request.Action.GET_MEDIAS_BY_ALBUMID);
            getReqBuilder.setProvider(provider);
            getReqBuilder.setMediaType(Media.Type.CONTENT);
            if(provider.equalsIgnoreCase(VIDEO_PROVIDER))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
            // Unlike the user id, the album id is always set; a null providerAlbumId turns into
            // the four-letter string "null" through the concatenation.
            getReqBuilder.setAlbumId(""+providerAlbumId);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "getMediasbyAlbumId GPB=",cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Sends a GET_MEDIA_BY_MEDIAID request for one item, or for the album itself when
     * providerMediaId is null; the content type comes from the BGUtils mime lookup rather than
     * from the provider name.
     */
    public void getSingleMedia(CMPServiceCallback callback,String provider,
            String providerUserId,String providerAlbumId,String providerMediaId){
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.i(TAG,"getSingleMedia()::provider=",provider,
                " providerUserId=",providerUserId," providerMediaId=",providerMediaId);
        String responseAction = createResponse("getSingleMedia");
        // Only compared with "VIDEO" ignoring case below; null or any other value leads to an
        // IMAGE request.
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            getReqBuilder.setAction(Get.Request.Action.GET_MEDIA_BY_MEDIAID);
            getReqBuilder.setProvider(provider);
            // A null id makes this an ALBUM lookup. An empty string still gives CONTENT, yet
            // TextUtils.isEmpty below then skips setContentId, so that request carries no content
            // id.
            if(providerMediaId!=null)
                getReqBuilder.setMediaType(Media.Type.CONTENT);
            else
                getReqBuilder.setMediaType(Media.Type.ALBUM);
            if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
            // Album ids that are blank after trimming, such as "  ", are left unset instead of
            // being sent.
            if(providerAlbumId!=null&&!providerAlbumId.trim().equals("")) {
                if(Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "setting Albumid");
                getReqBuilder.setAlbumId(providerAlbumId);
            }
            if (!TextUtils.isEmpty(providerMediaId)){
                if(Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "setting MediaId");
                getReqBuilder.setContentId(providerMediaId);
            }
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "getSingleMedia GPB=",cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Generic CONTENT lookup where the caller supplies the Get action; optional user, album and
     * content ids follow the same rules as in getSingleMedia.
     */
    public void getMediaEntities(CMPServiceCallback callback, String provider,
            String providerUserId, String providerAlbumId,
            String providerMediaId, int pageLength, int offset,
            Get.Request.Action action) {
        String responseAction = createResponse("getMediaEntities");
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            // The action is passed through unchecked, so the same method serves any Get action
            // that takes these keys.
            getReqBuilder.setAction(action);
            getReqBuilder.setProvider(provider);
            getReqBuilder.setMediaType(Media.Type.CONTENT);
            if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
            if(providerAlbumId!=null&&!providerAlbumId.trim().equals(""))
                getReqBuilder.setAlbumId(providerAlbumId);
            if (!TextUtils.isEmpty(providerMediaId))
                getReqBuilder.setContentId(providerMediaId);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "getMediaEntities  GPB=",cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Posts ADD_TAG for one CONTENT item with the caller's tag attached; the item is identified by
     * media id, provider, user id and album parent.
     */
    public void createTag(CMPServiceCallback callback, String provider,
            String providerUserId, String providerMediaId,
            Tag.Builder tagBuilder,String providerAlbumId) {
        String responseAction = createResponse("createTag");
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                mediaBuilder.addTags(tagBuilder);
                mediaBuilder.setType(Media.Type.CONTENT);
                // Protobuf-generated string setters throw NullPointerException on null, so
                // providerMediaId, provider, providerUserId and providerAlbumId must all be
                // non-null here.
                mediaBuilder.setId(providerMediaId);
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                mediaBuilder.setParent(providerAlbumId);
                if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                    mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                else
                    mediaBuilder.setContentType(Media.Content.Type.IMAGE);
            }

            postReqBuilder.setAction(Post.Request.Action.ADD_TAG);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);

    }

    /**
     * Posts ADD_COMMENT for one CONTENT item; same identification as createTag, except that the
     * album parent is optional.
     */
    public void createComment(CMPServiceCallback callback, String provider,
            String providerUserId, String providerMediaId,
            Comment.Builder commentBuilder,String providerAlbumId) {
        String responseAction = createResponse("createComment");
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                mediaBuilder.addComments(commentBuilder);
                mediaBuilder.setType(Media.Type.CONTENT);
                mediaBuilder.setId(providerMediaId);
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                // An empty or null album id leaves parent unset, whereas createTag always sets it.
                if(!TextUtils.isEmpty(providerAlbumId)){
                    mediaBuilder.setParent(providerAlbumId);
                }
                if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                    mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                else
                    mediaBuilder.setContentType(Media.Content.Type.IMAGE);

            }

            postReqBuilder.setAction(Post.Request.Action.ADD_COMMENT);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Posts ADD_RATING for one CONTENT item; unlike createTag and createComment it never sets an
     * album parent.
     */
    public void createRating(CMPServiceCallback callback,String provider,
            String providerUserId, String providerMediaId,
            Rating.Builder ratingBuilder) {
        String responseAction = createResponse("createRating");
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                mediaBuilder.addRatings(ratingBuilder);
                mediaBuilder.setType(Media.Type.CONTENT);
                mediaBuilder.setId(providerMediaId);
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                    mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                else
                    mediaBuilder.setContentType(Media.Content.Type.IMAGE);

            }

            postReqBuilder.setAction(Post.Request.Action.ADD_RATING);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }


    /**
     * Posts ADD_MEDIA with an ALBUM-typed item, so this creates a new album. The content type
     * comes straight from the caller instead of from a mime lookup, and no album id is sent.
     */
    public void createAlbum(CMPServiceCallback callback, String provider,
            String providerUserId, String title,
            String description, String author, String caption, Media.Content.Type contentType) {
        String responseAction = createResponse("createAlbum");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                mediaBuilder.setType(Media.Type.ALBUM);
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                // All four meta fields are set unconditionally, so author, title, caption and
                // description must be non-null for the protobuf setters.
                Meta.Builder metaBuilder= Meta.newBuilder();
                {
                    metaBuilder.addAuthor(author);
                    metaBuilder.setTitle(title);
                    metaBuilder.setCaption(caption);
                    metaBuilder.setDescription(description);
                }
                mediaBuilder.setMeta(metaBuilder);
                mediaBuilder.setContentType(contentType);
            }

            postReqBuilder.setAction(Post.Request.Action.ADD_MEDIA);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Posts SET_META for a media item when providerMediaId is non-null, or for the album itself
     * otherwise. Optional location and coordinates are attached as a LOCATION tag.
     */
    public void setAlbumMediaMetadata(CMPServiceCallback callback,String provider,String providerUserId, String providerAlbumId, String providerMediaId, String title, String description,String author,String caption,String location,String mimetype,String latitude,String longitude) {
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.v(TAG, "Entered setAlbumMediaMetadata ");
        String responseAction = createResponse("setAlbumMediaMetadata");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                // When targeting the album, its id is both the item id and, through setParent
                // below, the parent; providerAlbumId must therefore be non-null in either branch.
                if(providerMediaId!=null) {
                    mediaBuilder.setType(Media.Type.CONTENT);
                    mediaBuilder.setId(providerMediaId);
                }
                else {
                    mediaBuilder.setType(Media.Type.ALBUM);
                    mediaBuilder.setId(providerAlbumId);
                }
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                mediaBuilder.setParent(providerAlbumId);
                Meta.Builder metaBuilder= Meta.newBuilder();
                {
                    // A null author adds no author entry, while a null title, caption or
                    // description is sent as a single space instead of being left unset.
                    if (author != null) {
                     metaBuilder.addAuthor(author);
                    }
                   if (title != null) {
                        metaBuilder.setTitle(title);
                    } else {
                        metaBuilder.setTitle(" ");
                    }
                    if (caption != null) {
                        metaBuilder.setCaption(caption);
                    } else {
                        metaBuilder.setCaption(" ");
                    }
                    if (description != null) {
                        metaBuilder.setDescription(description);
                    } else {
                        metaBuilder.setDescription(" ");
                    }
                }
                mediaBuilder.setMeta(metaBuilder);
                // The test is the reverse of other methods: null or "image" in any case gives
                // IMAGE, and any other non-null value, for example "video/mp4", gives VIDEO.
                if(mimetype!=null && !mimetype.equalsIgnoreCase("IMAGE"))
                    mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                else
                    mediaBuilder.setContentType(Media.Content.Type.IMAGE);
                // Both builders are always created but are only attached when the condition at the
                // end holds.
                Tag.Builder tagBuilder = Tag.newBuilder();
                Location.Builder locationBuilder = Location.newBuilder();
                if(location != null)
                {
                    locationBuilder.setLocation(location);
                    if(Logger.isLoggable(TAG,Log.DEBUG))
                        Logger.v(TAG, "location is not null and setting location as "+location);
                }

                // Coordinates are set only as a pair; for example, latitude "12.3" with a null
                // longitude sets neither of them.
                if(latitude != null && longitude != null)
                {
                    locationBuilder.setLatitude(latitude);
                    if(Logger.isLoggable(TAG,Log.DEBUG))
                        Logger.v(TAG, "setting latitude as "+latitude);
                    locationBuilder.setLongitude(longitude);
                    if(Logger.isLoggable(TAG,Log.DEBUG))
                        Logger.v(TAG, "setting longitude as "+longitude);
                }
                // With no location text and an incomplete coordinate pair, no tag is added, so the
                // request changes only the meta fields.
                if( location != null || (latitude != null && longitude != null))
                {
                    tagBuilder.setType(Tag.Type.LOCATION);
                    tagBuilder.setLocation(locationBuilder);
                    mediaBuilder.addTags(tagBuilder);
                }
            }

            postReqBuilder.setAction(Post.Request.Action.SET_META);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "setAlbumMediaMetadata GPB=", cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Builds a Post with the caller's action that names one sub-entity to remove. entityType
     * decides what goes into the media item: a tag, comment or rating, or nothing at all for album
     * and main-media types.
     */
    public void deleteMediaEntities(CMPServiceCallback callback, String provider,
            String providerUserId, String providerAlbumId,
            String providerMediaId,String providerEntityId, Post.Request.Action action, String entityType,TagHolder tagHolder) {

        if(Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "Deleting media entities.");

        // entityType must be non-null; it is dereferenced at the first comparison below. The
        // action prefix keeps the caller's spelling, for example "deletetag_0_" followed by the
        // nanoTime digits.
        String responseAction = createResponse("delete"+entityType);
        final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }

        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {
            Media.Builder mediaBuilder = Media.newBuilder();
            {
                if(entityType.equalsIgnoreCase(MEDIA_TAG)){
                    final Tag.Builder tagBuilder = Tag.newBuilder();
                    // A PEOPLE holder produces a People region. The friend's provider user id is
                    // used when it is non-empty; otherwise the tag name is used.
                    if(tagHolder!= null && tagHolder.type != null && tagHolder.type.equalsIgnoreCase("PEOPLE")){
                        final Tag.People.Builder peopleBuilder = Tag.People.newBuilder();
                        if(tagHolder.friendProviderUserId != null && !"".equals(tagHolder.friendProviderUserId))
                            peopleBuilder.setUid(tagHolder.friendProviderUserId);
                        else peopleBuilder.setName(tagHolder.tagName);
                        peopleBuilder.setX(tagHolder.x1);
                        peopleBuilder.setY(tagHolder.y1);
                        // The holder's x2 and y2 values are passed straight through as width and
                        // height.
                        peopleBuilder.setWidth(tagHolder.x2);
                        peopleBuilder.setHeight(tagHolder.y2);
                        tagBuilder.setPeople(peopleBuilder);
                        tagBuilder.setType(Tag.Type.PEOPLE);
                    }
                    else{
                        tagBuilder.setType(Tag.Type.KEYWORD);
                    }
                    // The tag is identified differently per provider: "picasa" puts the entity id
                    // in the tag text, "facebook" puts the holder's name there (so tagHolder must
                    // be non-null), and any other provider uses the entity id field.
                    if("picasa".equalsIgnoreCase(provider))
                        tagBuilder.setTag(providerEntityId);
                    else if("facebook".equalsIgnoreCase(provider))
                        tagBuilder.setTag(tagHolder.tagName);
                    else
                        tagBuilder.setId(providerEntityId);
                    mediaBuilder.addTags(tagBuilder);
                }
                else if(entityType.equalsIgnoreCase(MEDIA_COMMENT)){
                    // Comments and ratings are identified by entity id alone.
                    final Comment.Builder commentbuilder = Comment.newBuilder();
                    commentbuilder.setId(providerEntityId);
                    mediaBuilder.addComments(commentbuilder);
                }
                else if(entityType.equalsIgnoreCase(MEDIA_RATING)){
                    final Rating.Builder ratingBuilder = Rating.newBuilder();
                    ratingBuilder.setId(providerEntityId);
                    mediaBuilder.addRatings(ratingBuilder);
                }
                // This is a separate if rather than part of the chain above. MEDIA_ALBUM adds no
                // sub-entity and targets the album. Every other type, including unmatched strings
                // such as "media_main", targets the media item, with the album as its parent.
                if(entityType.equalsIgnoreCase(MEDIA_ALBUM)){
                    mediaBuilder.setType(Media.Type.ALBUM);
                    mediaBuilder.setId(providerAlbumId);
                }
                else {
                    mediaBuilder.setType(Media.Type.CONTENT);
                    mediaBuilder.setId(providerMediaId);
                    mediaBuilder.setParent(providerAlbumId);
                }
                mediaBuilder.setProvider(provider);
                mediaBuilder.setUserId(providerUserId);
                if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                    mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                else
                    mediaBuilder.setContentType(Media.Content.Type.IMAGE);
            }

            // Whether this deletes anything is decided only by the caller's action; this method
            // never sets one itself.
            postReqBuilder.setAction(action);
            postReqBuilder.addMedia(mediaBuilder);
        }

        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request
            = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "Deleting Media Entity GPB=",cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);

    }

    /**
     * Sends getAlbums for a fixed provider and user id with page length 10 and offset 0. On a
     * reply it only logs the parsed album titles and content counts, and errors are ignored.
     */
    public void albumTest(){
                getAlbums(new CMPServices.CMPServiceCallback(){
                        @Override
                        public void onError(ErrorCodes error){

                        }
                        @Override
                    public void onResponse(byte[] gpbData){
                        if(Logger.isLoggable(TAG,Log.DEBUG))
                            Logger.d(TAG,"getAlbums -> onResponse() with getAlbums Response");
                            if(Logger.isLoggable(TAG,Log.DEBUG))
                            Logger.d(TAG,"GPB response size=",gpbData.length);
                            Cg.Gallery response = null;

                            try{
                                {
                                    // Parsing happens on the thread-pool thread; a malformed
                                    // payload throws here and is caught and logged below.
                                    response = Cg.Gallery.parseFrom(gpbData);
                                    final Get.Response getResp = response.getGet()
                                                                        .getResponse();
                                    if(Logger.isLoggable(TAG,Log.DEBUG))
                                    Logger.d(TAG,"getAlbums Response-Get contains =",getResp.toString());

                                    // Each Media in the Get response is an album, since getAlbums
                                    // requests media type ALBUM.
                                    final List<Media> medias = getResp.getMediasList();

                                    for (Media media : medias) {
                                                            if(Logger.isLoggable(TAG,Log.DEBUG))
                                                                Logger.e(TAG, "Album name=",media.getMeta().getTitle());
                                                                if(Logger.isLoggable(TAG,Log.DEBUG))
                                                                    Logger.e(TAG, "Image count=",media.getContentsCount());
                                    }
                                    Logger.isLoggable(TAG, Log.DEBUG);


                                }
                            }
                            catch (final Throwable t) {
                   if(Logger.isLoggable(TAG,Log.DEBUG))
                         Logger.e(TAG, "Error parsing getAlbums Response", t);
                            }
                // response is non-null only if parseFrom succeeded, even when a later step threw.
                if(response != null && Logger.isLoggable(TAG,Log.DEBUG))
                Logger.d(TAG,"getAlbums Response contains type=",response.toString());
                        }

                    },"facebook","1234567890",10,0);
    }

    /**
     * Batch add: every map in the list becomes one tagged media item in a single ADD_TAG request.
     */
    public void createTagMultiple(CMPServiceCallback callback,List<Map> lsTagDetails) {
        operationTagMultiple(callback, lsTagDetails, false);
    }

    /**
     * Batch delete: the same request shape is sent with DELETE_TAGS, and each tag is identified
     * per provider.
     */
    public void deleteTagMultiple(CMPServiceCallback callback,List<Map> lsTagDetails) {
        operationTagMultiple(callback, lsTagDetails, true);
    }

    // builds one create or delete request holding every tag in lsTagDetails
    public void operationTagMultiple(CMPServiceCallback callback,List<Map> lsTagDetails, boolean isDelete) {
        // One receiver and one request cover the whole list, so the callback receives a single
        // reply for all the tags.
        String responseAction;
        if (isDelete)
            responseAction = createResponse("deleteTag");
        else
            responseAction = createResponse("createTag");



        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }
        Post.Request.Builder postReqBuilder =  Post.Request.newBuilder();
        {

            // Null or empty maps are skipped; an empty list still sends a request with no media
            // and the action set.
            for (int i=0;i<lsTagDetails.size();i++){
                Map tagFeatures = lsTagDetails.get(i);
                if (tagFeatures!= null && tagFeatures.size()>0){
                    // Values are read under exactly these keys and cast to String, so any
                    // non-String value throws ClassCastException before anything is sent.
                    String provider = (String) tagFeatures.get("provider");
                    String providerUserId =  (String) tagFeatures.get("provideruserid");
                    String  providerMediaId = (String) tagFeatures.get("PROVIDER_MEDIA_ID");
                    String  providerAlbumId = (String) tagFeatures.get("provideralbumid");
                    String  providerEntityId = (String) tagFeatures.get("entityid");
                    final String mimeType = BGUtils.getMimeForCMPServ(providerMediaId, provider, providerUserId, ctx);

                    // The TagHolder is read under the same "tag" key as MEDIA_TAG; a missing
                    // holder leaves the Tag builder empty, but it is still added to the media
                    // item.
                    TagHolder tag = (TagHolder) tagFeatures.get(MEDIA_TAG);

                    Tag.Builder tagBuilder = Tag.newBuilder();


                    if (tag != null){
                        // Three PEOPLE cases: a friend uid gives a PEOPLE tag with that uid; no
                        // uid on a non-"facebook" provider gives the name with type KEYWORD; no
                        // uid on "facebook" gives the name plus an empty uid with type PEOPLE.
                        if(tag.type != null && tag.type.equalsIgnoreCase("PEOPLE")){
                                final Tag.People.Builder peopleBuilder = Tag.People.newBuilder();

                                if(tag.friendProviderUserId != null && !"".equals(tag.friendProviderUserId)){
                                    peopleBuilder.setUid(tag.friendProviderUserId);
                                    tagBuilder.setType(Tag.Type.PEOPLE);
                                }
                                else if (!"facebook".equalsIgnoreCase(provider)) {
                                    peopleBuilder.setName(tag.tagName);
                                    tagBuilder.setType(Tag.Type.KEYWORD);
                                }
                                else {
                                    peopleBuilder.setName(tag.tagName);
                                    peopleBuilder.setUid("");
                                    tagBuilder.setType(Tag.Type.PEOPLE);
                                }

                                peopleBuilder.setX(tag.x1);
                                peopleBuilder.setY(tag.y1);
                                peopleBuilder.setWidth(tag.x2);
                                peopleBuilder.setHeight(tag.y2);

                                tagBuilder.setPeople(peopleBuilder);
                        }
                        else{
                            // only create people with the tag if it has coordinates
                            if (tag.x1!=-1) {
                                final Tag.People.Builder peopleBuilder = Tag.People.newBuilder();
                                peopleBuilder.setName(tag.tagName);
                                peopleBuilder.setX(tag.x1);
                                peopleBuilder.setY(tag.y1);
                                peopleBuilder.setWidth(tag.x2);
                                peopleBuilder.setHeight(tag.y2);
                                tagBuilder.setPeople(peopleBuilder);
                            }
                            tagBuilder.setType(Tag.Type.KEYWORD);
                        }

                        // Deletes identify the tag the same way deleteMediaEntities does, while
                        // creates always send the holder's name as the tag text.
                        if (isDelete){
                            if("picasa".equalsIgnoreCase(provider))
                                tagBuilder.setTag(providerEntityId);
                            else if("facebook".equalsIgnoreCase(provider))
                                tagBuilder.setTag(tag.tagName);
                            else
                                tagBuilder.setId(providerEntityId);
                        }
                        else
                            tagBuilder.setTag(tag.tagName);
                    }


                    Media.Builder mediaBuilder = Media.newBuilder();
                    {
                        mediaBuilder.addTags(tagBuilder);
                        mediaBuilder.setType(Media.Type.CONTENT);
                        mediaBuilder.setId(providerMediaId);
                        mediaBuilder.setProvider(provider);
                        mediaBuilder.setUserId(providerUserId);
                        // Set -1 instead of empty string for providerAlbumId
                        if (!TextUtils.isEmpty(providerAlbumId))
                            mediaBuilder.setParent(providerAlbumId);
                        else mediaBuilder.setParent("-1");

                        // The mime lookup runs separately for each entry, so one batch can mix
                        // VIDEO and IMAGE items.
                        if(mimeType!=null&&mimeType.equalsIgnoreCase("VIDEO"))
                            mediaBuilder.setContentType(Media.Content.Type.VIDEO);
                        else
                            mediaBuilder.setContentType(Media.Content.Type.IMAGE);
                    }

                    // Every accepted map becomes its own Media entry, so two maps for the same
                    // media id produce two entries rather than one merged entry.
                    postReqBuilder.addMedia(mediaBuilder);

                }


            }
            // One action applies to the whole batch and is set after the loop; builder field order
            // does not affect the serialized message.
            if (isDelete)
                postReqBuilder.setAction(Post.Request.Action.DELETE_TAGS);
            else
                postReqBuilder.setAction(Post.Request.Action.ADD_TAG);
        }
        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setPost(Post.newBuilder().setRequest(postReqBuilder));
        }
        WSGenericRequest request = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderTag = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "Uploading Multiple Tag GPB=",cmRequestBuilderTag.toString());
            request.setData(cmRequestBuilderTag.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx,request,responseAction);
    }

    /**
     * Sends a BATCH_GET_TAGS request that carries one Key per non-empty map; provider, user id and
     * content type are shared across all keys.
     */
    public void getTagMultiple(CMPServiceCallback callback, List<Map> lsTag,String provider, String providerUserId) {
        String responseAction = createResponse("getTagMultiple");
        {
            IntentFilter intf = new IntentFilter(responseAction);
            BroadcastReceiver br = new CMPServiceReceiver(callback);
            ctx.registerReceiver(br, intf);
        }
        Get.Request.Builder getReqBuilder =  Get.Request.newBuilder();
        {
            getReqBuilder.setProvider(provider);
            getReqBuilder.setMediaType(Media.Type.CONTENT);
            // provider must be non-null here; it decides VIDEO or IMAGE for the whole batch.
            if(provider.equalsIgnoreCase(VIDEO_PROVIDER))
                getReqBuilder.setContentType(Media.Content.Type.VIDEO);
            else
                getReqBuilder.setContentType(Media.Content.Type.IMAGE);
            if(providerUserId!=null&&providerUserId.length()>0&&isValid(providerUserId))
                getReqBuilder.setUserId(""+providerUserId);
            for (int i=0;i<lsTag.size();i++) {
                Map tag = lsTag.get(i);
                if (tag != null && tag.size() > 0 ){
                    String providerMediaId = (String) tag.get("PROVIDER_MEDIA_ID");
                    String providerAlbumId = (String) tag.get("provideralbumid");
                    Get.Request.Key.Builder keyBuilder = Get.Request.Key.newBuilder();
                    {
                        // Both key fields are optional, so a map with neither id still adds an
                        // empty Key to the request.
                        if(providerAlbumId!=null&&!providerAlbumId.trim().equals(""))
                            keyBuilder.setAlbumId(providerAlbumId);
                        if (!TextUtils.isEmpty(providerMediaId))
                            keyBuilder.setContentId(providerMediaId);
                    }
                    // Keys keep the list order, skipping null or empty maps.
                    getReqBuilder.addKeys(keyBuilder);
                }
            }
            // The action is set after the keys are added; the serialized message is the same
            // either way.
            getReqBuilder.setAction(Get.Request.Action.BATCH_GET_TAGS);
        }
        Builder cmRequestBuilder =  Cg.Gallery.newBuilder();
        {
            cmRequestBuilder.setGet(Get.newBuilder().setRequest(getReqBuilder));
        }
        WSGenericRequest request = new WSGenericRequest("gallery/1/call", responseAction);
        {
            final Cg.Gallery cmRequestBuilderKey = cmRequestBuilder.build();
            if(Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "Get Multiple Tag GPB=",cmRequestBuilderKey.toString());
            request.setData(cmRequestBuilderKey.toByteArray());
        }
        buildAndSendWSRequestIntent(ctx, request, responseAction);

    }


}
