package com.motorola.cgallery.myalbums;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.motgallery.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that query the local gallery cache for tags and media, and send comment, rating,
 * tag and delete requests to a provider. Every provider user id is passed through
 * fixProviderUserId before it reaches a query or a request.
 */
public class ProviderUtils {

    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    /**
     * Returns the tag-media cursor for the given providers, either excluding LOCATION tags
     * (nonLocation true) or keeping only them. providerUserId is not read; the ids come from
     * providerList.
     */
    public static Cursor getMediaTagsCachedAllUnique(ContentResolver cr,
            List<ProviderDetails> providerList, String[] projection,
            boolean nonLocation, long providerUserId) {
        String fixedProviderUserId;
        
        // providerList must not be null here. Each entry's providerUserId is overwritten in place,
        // so the caller's objects keep the fixed id afterwards.
        for (ProviderDetails provider : providerList) {
            fixedProviderUserId = fixProviderUserId(provider.providerUserId);
            provider.providerUserId = fixedProviderUserId;
        }
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();

        // Provider names and user ids go into two independent IN lists, so any listed provider
        // paired with any listed user id matches. The args hold all provider names first, then all
        // user ids, in the order the placeholders appear. With two providers the clause is
        // "tags.provider in (?,?)  and tags.provider_user_id in (?,?)  and type !='LOCATION'" and
        // the args are [p1, p2, u1, u2].
        if (providerList != null && !providerList.isEmpty()) {
            selection.append("tags.provider in (");
            boolean removeComma = true;
            for (ProviderDetails provider : providerList) {
                // The first pass skips the comma, so n entries give n placeholders and n-1 commas.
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
        selection.append("type");
        if (nonLocation)
        	selection.append(" !='");
        else
        	selection.append(" ='");
        selection.append("LOCATION");
        selection.append("'");
        // Results are ordered by tag name, ignoring case.
        Cursor cursor = cr.query(Uri.withAppendedPath(
                CMPGallery.Gallery.Tag.TAG_MEDIA_CONTENT_URI, "tags.name"),
                projection, selection.toString(),
                selectionArgs.toArray(new String[1]),
                "tags.name COLLATE NOCASE");

        return cursor;
    }

    /**
     * Cursor over cached tags for the given providers and tag name, sorted by name. The where
     * clause and its arguments come from QueryParams.
     */
    public static Cursor getMediaIdsCachedByTag(ContentResolver cr, List<ProviderDetails> providerList,
            String tagName, String[] projection) {
        String fixedProviderUserId;
        // providerList must not be null; entries are rewritten in place, as in
        // getMediaTagsCachedAllUnique.
        for (ProviderDetails protocolProvider : providerList) {
            fixedProviderUserId = fixProviderUserId(protocolProvider.providerUserId);
            protocolProvider.providerUserId = fixedProviderUserId;
        }
        QueryParams queryParams = new QueryParams(providerList, null, null, null,
                null, null, null, "getMediaIdsCachedByTag");
        queryParams.setTagName(tagName);

        ArrayList<String> whereClauseArgs = queryParams.getWhereClauseArgs();
        return cr.query(CMPGallery.Gallery.Tag.CONTENT_URI, projection, queryParams.getWhereClause(),
                whereClauseArgs == null ? null : whereClauseArgs.toArray(new String[1]),
                        "name");
    }

    /**
     * Like getMediaTagsCachedAllUnique, with an optional exact match on tag name. projection must
     * hold at least one column, because projection[0] is appended to the query URI.
     */
    public static Cursor getMediaColumnDataForTag(ContentResolver cr, List<ProviderDetails> providerList,
            String tagName, String[] projection, boolean nonLocation) {
        String fixedProviderUserId;
        // providerList must not be null; entries are rewritten in place.
        for (ProviderDetails provider : providerList) {
            fixedProviderUserId = fixProviderUserId(provider.providerUserId);
            provider.providerUserId = fixedProviderUserId;
        }
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // A null sort order leaves ordering to the content provider.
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
        // A null tagName drops the name filter. The name is bound as an argument, not spliced into
        // the SQL.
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
     * Sends a comment asynchronously and always returns null. The outcome arrives through
     * onResponse, which refetches the comments, broadcasts UPLOAD_COMMENTS with the status and
     * hands the parsed response to call.
     */
    public static String uploadMediaComment(final Context context,
            final String provider, String inProviderUserId,
            final String providerMediaId, final String sdcardId,
            final String localMediaId, final String comment,
            final String providerAlbumId, final DrippableCall call) {

        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        //Create a Comment
        CgMedia.Media.Comment.Builder comment2Send = CgMedia.Media.Comment.newBuilder();
        comment2Send.setContent(comment);

        // The callback captures only the application context, so it does not keep the caller's
        // context alive while the request is pending.
        final Context appCtx = context.getApplicationContext();

        CMPServices.CMPServiceCallback callback = new CMPServices.CMPServiceCallback() {

            // Errors are ignored: no broadcast is sent and call is not notified.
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
                // These stay null if parseFrom throws, and the catch block then reports
                // SERVER_ERROR.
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

                    // The refetch above runs before the status is read, so it happens whatever
                    // status the server returned.
                    status = postResponse.getStatus();
                    Intent intent = new Intent("com.motorola.blur.myalbums.UPLOAD_COMMENTS");
                    intent.putExtra("com.motorola.cgallery.myalbums.request.status",
                            (status != null) ? status.toString() : appCtx.getString(R.string.server_error));

                    // The broadcast is sent only on the success path; a parse failure ends in the
                    // catch block without one.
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

                // call is optional. gpbGalleryResponse is what parseFrom returned, still null if
                // it threw.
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
     * Sends a rating asynchronously and always returns null. onResponse refetches the ratings and
     * passes the parsed response to call; errors are ignored as in uploadMediaComment.
     */
    public static String uploadMediaRating(final Context context,
            final String provider, String inProviderUserId,
            final String providerMediaId, final String sdcardId,
            final String localMediaId, final String rating, final int ratingValue, 
            final DrippableCall call) {

        final String fixedProviderUserId = fixProviderUserId(inProviderUserId);
        
        //Create a Rating
        CgMedia.Media.Rating.Builder rating2Send = CgMedia.Media.Rating.newBuilder();
        // The rate goes out as decimal text: a ratingValue of 4 becomes "4".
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
     * Builds a tag of type KEYWORD, PEOPLE or LOCATION, matched ignoring case, and sends it
     * asynchronously; always returns null. Any other type throws IllegalArgumentException before a
     * request is made.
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
        // tag.type must not be null.
        if (tag.type.equalsIgnoreCase("KEYWORD")) {
            // An x1 of -1 means no region, so the keyword goes out without a People block.
            if (tag.x1 != -1) {
                //set x
                CgMedia.Media.Tag.People.Builder people = CgMedia.Media.Tag.People.newBuilder();
                people.setName(tag.tagName);

                // x2 and y2 are sent as width and height, not as a second corner.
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
            CgMedia.Media.Tag.People.Builder people = CgMedia.Media.Tag.People.newBuilder();
            // A friend uid makes this a PEOPLE tag identified by uid. Without one, facebook still
            // gets a PEOPLE tag with the name and an empty uid, while other providers get the name
            // as a KEYWORD tag.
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
            // The region is always attached for PEOPLE, even when x1 is -1.
            people.setX(tag.x1);
            //set y
            people.setY(tag.y1);
            //set width
            people.setWidth(tag.x2);
            //set height
            people.setHeight(tag.y2);

            tag2Send.setPeople(people);
        } else if (tag.type.equalsIgnoreCase("LOCATION")) {

            CgMedia.Media.Location.Builder location = CgMedia.Media.Location.newBuilder();
            // With a place, both coordinates are set along with it. Without one, the location text
            // is a single space and coordinates are set only when both are present.
            if (tag.place != null) {
                location.setLatitude(tag.latitude);
                location.setLongitude(tag.longitude);
                location.setLocation(tag.place);
            } else {
                location.setLocation(" ");
            }
            if (tag.latitude != null && tag.longitude != null) {
                location.setLongitude(tag.longitude);
                location.setLatitude(tag.latitude);
            }
            tag2Send.setLocation(location);
            tag2Send.setType(CgMedia.Media.Tag.Type.LOCATION);
        } else {
            throw new IllegalArgumentException(TAG + " Tag type is not set properly.");
        }

        // As with comments, onResponse refetches the tags before the status is read.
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
        // Tag details are looked up before the request because deleteMediaEntities takes the
        // TagHolder; other entity types pass null.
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
                    // Only tag deletions refetch the cached tags, and only after a response that
                    // parsed without error.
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

        CMPServices.singleton(context).deleteMediaEntities(callback, provider, fixedProviderUserId, providerAlbumId, providerMediaId,
                providerEntityId, action,entityType, tagHolder);
    }

    /**
     * True only when the album id maps to a non-empty name and the provider's capabilities allow
     * deleting that album. provider must not be null, since capabilities are looked up by its
     * lower-case form.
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
     * Returns null when the album name is empty or deletion is not allowed. Otherwise it returns
     * the result of the ContentResolver overload of deleteAlbum.
     */
    public static String deleteAlbum(Context context, String provider, String inProviderUserId,
            String providerAlbumId, DrippableCall call) {
        ProviderCapabilityCache cache = ProviderCapabilityCache.getInstance(context);
        SNPhotoProvider.Capabilities capabilities = cache.getCapabilities(provider.toLowerCase());
        String fixedProviderUserId = fixProviderUserId(inProviderUserId);

        String albumName = BGUtils.getAlbumNameFromAlbumId(provider, fixedProviderUserId,
                providerAlbumId, context);
        if (TextUtils.isEmpty(albumName))
            return null;

        if (!capabilities.canDeleteAlbum(albumName))
            return null;

        // The provider delete is only queued here. The local rows are removed right after, without
        // waiting for its response.
        deleteMediaEntity(context, provider, fixedProviderUserId, providerAlbumId, null, null,
                Cg.Gallery.Post.Request.Action.DELETE_MEDIA, "media_album", null, call);
        // The album's media rows are deleted before the album row.
        deleteAlbumMediaAll(context.getContentResolver(), provider, fixedProviderUserId,
                providerAlbumId);
        return deleteAlbum(context.getContentResolver(), provider, fixedProviderUserId,
                providerAlbumId);

    }
}
