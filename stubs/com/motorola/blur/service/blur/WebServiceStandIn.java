/*
 * Stand-in for the social-network photo web service: receives the request broadcast
 * (WSGenericRequest.ACTION carrying a WSGenericRequest whose data is a Cg.Gallery), keeps per
 * account (provider + user) the albums and contents it is sent with their comments, tags and
 * ratings, answers gets from what it holds (an album with its count of content media and, when
 * posted without a cover, its first photo's contents as cover), and replies on the request's
 * response action with a WSGenericResponse. A provider without a device account (GAMSHelper) or
 * an undecodable request gives ErrorCodes.InternalError; an unknown album or media gives
 * Status.SERVER_ERROR. A user id of -1 (the app's "signed-in user") or none is the device
 * account's own.
 * Register with registerReceiver(new WebServiceStandIn(), new IntentFilter(WSGenericRequest.ACTION)).
 */
package com.motorola.blur.service.blur;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebServiceStandIn extends BroadcastReceiver {
    /** provider + "/" + user id -> media id -> album or content. */
    private final Map<String, LinkedHashMap<String, Media.Builder>> mAccounts = new HashMap<>();
    private int mNextId;

    private static class NotFound extends Exception {
        NotFound(String id) {
            super("no media " + id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String responseAction = intent.getStringExtra(WSGenericRequest.KEY_RESPONSE);
        WSGenericRequest request = intent.getParcelableExtra(intent.getStringExtra(WSGenericRequest.KEY_REQUEST));
        WSGenericResponse response;
        try {
            Gallery answer = answer(context, Gallery.parseFrom(request.getData()));
            response = new WSGenericResponse(ErrorTranslator.ErrorCodes.None, answer.toByteArray());
        } catch (Exception e) {
            response = new WSGenericResponse(ErrorTranslator.ErrorCodes.InternalError, null);
        }
        Intent reply = new Intent(responseAction);
        reply.putExtra(WSGenericRequest.KEY_RESPONSE, responseAction);
        reply.putExtra(responseAction, response);
        context.sendBroadcast(reply);
    }

    private Gallery answer(Context context, Gallery in) throws Exception {
        if (in.hasGet()) {
            Gallery.Get.Request r = in.getGet().getRequest();
            Gallery.Get.Response.Builder out = Gallery.Get.Response.newBuilder().setStatus(Gallery.Status.SUCCESS);
            try {
                get(account(context, r.getProvider(), r.hasUserId() ? r.getUserId() : null), r, out);
            } catch (NotFound e) {
                out.clear().setStatus(Gallery.Status.SERVER_ERROR);
            }
            return Gallery.newBuilder().setGet(Gallery.Get.newBuilder().setResponse(out)).build();
        }
        Gallery.Post.Request r = in.getPost().getRequest();
        Gallery.Post.Response.Builder out = Gallery.Post.Response.newBuilder().setStatus(Gallery.Status.SUCCESS);
        try {
            for (Media m : r.getMediaList()) {
                post(account(context, m.getProvider(), m.hasUserId() ? m.getUserId() : null), r.getAction(), m, out);
            }
        } catch (NotFound e) {
            out.setStatus(Gallery.Status.SERVER_ERROR).setMessage(e.getMessage());
        }
        return Gallery.newBuilder().setPost(Gallery.Post.newBuilder().setResponse(out)).build();
    }

    private LinkedHashMap<String, Media.Builder> account(Context context, String provider, String userId) {
        for (Account a : GAMSHelper.getBlurAccounts(context)) {
            if (provider != null && provider.equalsIgnoreCase(GAMSHelper.parseGAMSAccountType(a.type))) {
                String key = provider.toLowerCase() + "/" + (userId == null || userId.isEmpty() || "-1".equals(userId) ? a.name : userId);
                return mAccounts.computeIfAbsent(key, k -> new LinkedHashMap<>());
            }
        }
        throw new IllegalStateException("no account for " + provider);
    }

    private static Media.Builder find(LinkedHashMap<String, Media.Builder> store, String id) throws NotFound {
        Media.Builder m = store.get(id);
        if (m == null) {
            throw new NotFound(id);
        }
        return m;
    }

    private static void get(LinkedHashMap<String, Media.Builder> store, Gallery.Get.Request r,
            Gallery.Get.Response.Builder out) throws NotFound {
        switch (r.getAction()) {
            case GET_ALBUMS_BY_USERID:
                for (Media.Builder m : store.values()) {
                    if (m.getType() == Media.Type.ALBUM) {
                        out.addMedias(answered(store, m));
                    }
                }
                break;
            case GET_MEDIAS_BY_ALBUMID:
                find(store, r.getAlbumId());
                for (Media.Builder m : store.values()) {
                    if (m.getType() == Media.Type.CONTENT && r.getAlbumId().equals(m.getParent())) {
                        out.addMedias(m);
                    }
                }
                break;
            case BATCH_GET_TAGS:
                for (Gallery.Get.Request.Key key : r.getKeysList()) {
                    out.addMedias(find(store, key.getContentId()));
                }
                break;
            default: // one media with its comments, ratings and tags
                out.addMedias(answered(store, find(store, r.getContentId())));
                break;
        }
        out.setMediaCounts(out.getMediasCount());
    }

    /**
     * A media as the service answers it: an album with meta.total_count, the number of its content
     * media, and, when it was posted with no contents of its own, its first photo's contents as cover.
     */
    private static Media.Builder answered(LinkedHashMap<String, Media.Builder> store, Media.Builder m) {
        if (m.getType() != Media.Type.ALBUM) {
            return m;
        }
        Media.Builder album = m.clone();
        int count = 0;
        for (Media.Builder c : store.values()) {
            if (c.getType() == Media.Type.CONTENT && m.getId().equals(c.getParent())) {
                count++;
                if (album.getContentsCount() == 0 && c.getContentType() == Media.Content.Type.IMAGE) {
                    album.addAllContents(c.getContentsList());
                }
            }
        }
        album.getMetaBuilder().setTotalCount(count);
        return album;
    }

    private void post(LinkedHashMap<String, Media.Builder> store, Gallery.Post.Request.Action action, Media m,
            Gallery.Post.Response.Builder out) throws NotFound {
        String now = Long.toString(System.currentTimeMillis());
        switch (action) {
            case ADD_MEDIA: {
                if (m.getType() == Media.Type.CONTENT) {
                    find(store, m.getParent());
                }
                String id = Integer.toString(++mNextId);
                Media.Builder created = m.toBuilder().setId(id);
                if (!created.getMeta().hasCreatedDate()) {
                    created.getMetaBuilder().setCreatedDate(now);
                }
                store.put(id, created);
                out.addMapping(Gallery.Mapping.newBuilder().setProviderMediaId(id).setBlurMediaId("b" + id));
                return;
            }
            case DELETE_MEDIA: {
                find(store, m.getId());
                store.remove(m.getId());
                Iterator<Media.Builder> it = store.values().iterator();
                while (it.hasNext()) {
                    if (m.getId().equals(it.next().getParent())) {
                        it.remove();
                    }
                }
                return;
            }
            default:
                break;
        }
        Media.Builder held = find(store, m.getId());
        switch (action) {
            case SET_META:
                held.getMetaBuilder().mergeFrom(m.getMeta()).setModifiedDate(now);
                for (Media.Tag tag : m.getTagsList()) {
                    removeTags(held, tag);
                    held.addTags(tag);
                }
                break;
            case ADD_TAG:
                for (Media.Tag tag : m.getTagsList()) {
                    held.addTags(tag.hasId() ? tag : tag.toBuilder().setId(Integer.toString(++mNextId)).build());
                }
                break;
            case ADD_COMMENT:
                for (Media.Comment c : m.getCommentsList()) {
                    held.addComments(c.toBuilder().setId(Integer.toString(++mNextId)).setDate(now));
                }
                break;
            case ADD_RATING:
                for (Media.Rating rating : m.getRatingsList()) {
                    held.addRatings(rating.toBuilder().setId(Integer.toString(++mNextId)));
                }
                break;
            case DELETE_TAGS:
                for (Media.Tag tag : m.getTagsList()) {
                    removeTags(held, tag);
                }
                break;
            case DELETE_COMMENTS:
                for (Media.Comment c : m.getCommentsList()) {
                    for (int i = held.getCommentsCount() - 1; i >= 0; i--) {
                        if (held.getComments(i).getId().equals(c.getId())) {
                            held.removeComments(i);
                        }
                    }
                }
                break;
            case DELETE_RATINGS:
                for (Media.Rating rating : m.getRatingsList()) {
                    for (int i = held.getRatingsCount() - 1; i >= 0; i--) {
                        if (held.getRatings(i).getId().equals(rating.getId())) {
                            held.removeRatings(i);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Removes the held tags the given one names: same id, same text, or (location) same type. */
    private static void removeTags(Media.Builder held, Media.Tag tag) {
        for (int i = held.getTagsCount() - 1; i >= 0; i--) {
            Media.Tag t = held.getTags(i);
            boolean same = tag.hasId() ? tag.getId().equals(t.getId())
                    : tag.hasTag() ? tag.getTag().equals(t.getTag())
                    : tag.getType() == Media.Tag.Type.LOCATION && t.getType() == Media.Tag.Type.LOCATION;
            if (same) {
                held.removeTags(i);
            }
        }
    }
}
