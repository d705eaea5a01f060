package com.motorola.cgallery.myalbums;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that mirror data fetched from photo providers into the gallery content provider's
 * tables.
 */
public class ProviderUtils {

    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    /**
     * Syncs one album's media with the provider's list. Rows absent from the list are deleted,
     * every listed item is updated or inserted, and the fetch count is recorded.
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
            if(Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Deleting the Media id=", id);
            }
            cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider_media_id=?", new String[]{id});
            try {
                // Pauses 250 ms after each delete. An interrupt only cuts the pause short: the
                // exception clears the interrupt flag and the loop continues. Twenty deletions add
                // about 5 seconds.
                Thread.sleep(250L);
            } catch(InterruptedException e) {
    
            }
        }

        if(Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "Calling update inside updateAlbumMediaAll send broadcast");
        }
        // Deletes run before the upsert, so rows missing from the new list are gone before the
        // remaining ones are updated or inserted.
        updateAlbumMediaBulk(ctx, provider, providerUserId, providerAlbumId, null, null, providerMediaList,
                        sendBroadcast,
                        fetchNextLevel,
                        responseHolder, status);
        // Records the size of the whole list received, not the number of rows changed.
        updateFetchCount(cr, provider, providerUserId, providerAlbumId, null, "media", providerMediaList.size());
        return providerAlbumId;
    }

    public static String updateAlbumMediaBulk(Context ctx, String provider,
                    String providerUserId, String providerAlbumId, String sdcardId,
                    String localMediaId, List <CgMedia.Media> providerMediaList, boolean sendBroadcast,
                    boolean fetchNextLevel,
                    ResponseHolder responseHolder, String status) {

        if(Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "updateAlbumMediaBulk Called");
        }
        ContentResolver cr = ctx.getContentResolver();

        // A missing album id is stored, and returned, as "-1". All media without an album
        // therefore share that key.
        if(TextUtils.isEmpty(providerAlbumId)) {
            providerAlbumId = "-1";
        }
        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
        int mSize = providerMediaList.size();
        int current_position = 0;
        // One broadcast goes out before any work, and another after each flush except the final
        // one. With 65 items that is three broadcasts: at the start, after item 30, and after item
        // 60.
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
                // created_time prefers the created date and falls back to the modified date.
                // createdDate records whether either was set, so new rows without one get the
                // current time below.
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
                // The caption falls back to the description when the caption is null or empty.
                // Only a null description is skipped, so an empty description can still become the
                // caption.
                if (!TextUtils.isEmpty(providerMedia.getMeta().getCaption())) {
                    values.put("caption", providerMedia.getMeta().getCaption());
                }
                else if (providerMedia.getMeta().getDescription() != null) {
                    values.put("caption", providerMedia.getMeta().getDescription());
                }
            }
            String contentType = (String)getContentType(providerMedia);
            if(contentType != null) {
                values.put("mime_type", contentType);
            }
            String largeURL = getURL(providerMedia, CgMedia.Media.Content.Size.LARGE);
            // Any type other than "IMAGE", including a null type, takes this path. The first VIDEO
            // content's url replaces the LARGE url. If there is no VIDEO content, the LARGE url is
            // kept.
            if (!"IMAGE".equalsIgnoreCase(contentType)) {
                if(Logger.isLoggable(TAG, 3)) {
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
            if(Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "largeURL:", largeURL);
                Logger.d(TAG, "smallURL:", smallURL);
            }
            // The large column falls back to the medium url. The small column prefers medium over
            // small. If both small and medium are null, null is written, which clears the column
            // when this becomes an update.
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
            if (dbValId > 0) {
                // accessed_time is written only when an existing row is updated.
                values.put("accessed_time", System.currentTimeMillis());
                uriBulk = ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId);
                b = ContentProviderOperation.newUpdate(uriBulk).withValues(values);
                if(Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "update: values=", values.toString());
                }
            }
            else {
                // sdcard_id, local_media_id and the fallback created_time are set only on insert.
                // Existing rows keep theirs unless the metadata above supplies a created date.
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
                if(Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "Insert: values=", values.toString());
                }
            }
            op_list.add(b.build());

            // Apply the operations in batches of 30 and at the end of the list
            if(current_position == mSize || (current_position % 30) == 0) {
                // A failed batch is only logged, and only when debug logging is on. Its operations
                // are dropped, and the loop carries on with the next batch.
                try {
                    cr.applyBatch("com.motorola.blur.gallery", op_list);
                }  catch (RemoteException e) {
                    if(Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "Ignoring unexpected remote exception", e);
                    }
                } catch (OperationApplicationException e) {
                    if(Logger.isLoggable(TAG, 3)) {
                        Logger.e(TAG, "Ignoring unexpected exception", e);
                    }
                }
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
                // A fresh list is needed because applyBatch does not clear it. Without this,
                // already applied operations would be sent again with the next batch.
                op_list = new ArrayList<ContentProviderOperation>();
            }
        } 
        return providerAlbumId;
    }

    /**
     * Upserts a single FetchAnalytics row keyed by provider, user, type and, when not null, album
     * and media id. fetch_time is refreshed on every call; created_time is set only on insert.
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

        if(providerAlbumId != null) {
            values.put("provider_album_id", providerAlbumId);
        }

        if(providerMediaId != null) {
            values.put("provider_media_id", providerMediaId);
        }

        Cursor cursor = null;
        long dbValId = -1;
        try {
            cursor = getFetchCount(cr, provider, providerUserId, providerAlbumId, providerMediaId, type);
            // Only the first matching row is updated. If the lookup throws, dbValId stays -1 and a
            // new row is inserted.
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
        if (dbValId > 0) {
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, dbValId), values, null, null);
        } else {
            values.put("created_time", currentTime);
            cr.insert(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, values);
        }
    }

    /**
     * Same pattern as the media sync, applied to albums. Albums no longer listed are deleted, each
     * listed album is updated with a 250 ms pause, and the count is recorded. It always returns
     * true.
     */
    public static boolean updateAlbums(Context ctx, String provider, String providerUserId,
                    List <CgMedia.Media> providerAlbumList, long fetchTime, boolean fetchNextLevel)
    {
        ContentResolver cr = ctx.getContentResolver();
        // Get the delta of to be deleted albums for this provider + provider user id
        String [] projection = { "provider_album_id", "local_album_id" };
        MergeList mergeList = new MergeList(providerAlbumList, "albums", getAlbumsCached(cr, provider, providerUserId,
            false, null, projection));
        List<String> deleteList = mergeList.getDeleteList();
        Iterator <String> deleteIter = deleteList.iterator();
        while(deleteIter.hasNext()) {
            String id = deleteIter.next();
            cr.delete(CMPGallery.Gallery.Album.CONTENT_URI, "provider_album_id=?", new String[]{id});
            try {
                Thread.sleep(250L);
            } catch(InterruptedException e) {
    
            }
        }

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
        updateFetchCount(cr, provider, providerUserId, null, null, "albums", providerAlbumList.size());
        return true;
    }

    public static Cursor getAlbumsCached(ContentResolver cr, List <ProviderDetails> providerList, boolean sortByDate, String [] projection) {
        QueryParams queryParams = new QueryParams(providerList, null, null, null, null, null, null, "getAlbumsCached");
        // Sorts by created_time or album_name in the provider's default ascending order.
        String order = sortByDate ? "created_time" : "album_name";
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, queryParams.getWhereClause(), queryParams.getWhereClauseArgs()==null ? null :
                queryParams.getWhereClauseArgs().toArray(new String[1]), order);
    }

    private static String deleteAlbum(ContentResolver cr, String provider, String providerUserId, String providerAlbumId) {
        return deleteAlbum(cr, provider, providerUserId, providerAlbumId, null, null);
    }

    static String deleteAlbumMedia(ContentResolver cr, String provider, String providerUserId, String providerAlbumId, String providerMediaId) {
        return deleteAlbumMedia(cr, provider, providerUserId, providerAlbumId, providerMediaId, null, null);
    }

    static String deleteMediaComment(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerCommentId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Comment.CONTENT_URI, providerCommentId, "provider_comment_id");
    }


    /**
     * Deletes every row in the given table that matches this provider, user and media id.
     */
    private static void deleteMediaEntityAll (ContentResolver cr, String provider, String providerUserId, String providerMediaId, Uri uri) {

        Map <String, String> whereClauseMap = new HashMap<String,String>();
        whereClauseMap.put("provider", provider);
        whereClauseMap.put("provider_user_id", providerUserId);
        whereClauseMap.put("provider_media_id", providerMediaId);
        ArrayList<String> whereClauseArgs = new ArrayList<String>();
        String whereClause = buildWhereClause(whereClauseMap, whereClauseArgs);
        cr.delete(uri, whereClause,whereClauseArgs.toArray(new String[1]));
    }

    static String deleteMediaRating(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerRatingId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Rating.CONTENT_URI, providerRatingId, "provider_rating_id");
    }

    static String deleteMediaTag(ContentResolver cr, String provider, String providerUserId, String providerMediaId, String providerTagId) {
        return deleteMediaEntity(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Tag.CONTENT_URI, providerTagId, "provider_tag_id");
    }


    /**
     * Removes every row for this provider from all six tables. providerUserId is only logged and
     * does not narrow the deletes. The result is the total number of rows removed.
     */
    private static int dropProvider(ContentResolver cr, String provider, String providerUserId) {
        String selectionArgs[] = {provider};

        int rowDeleted = 0;
        if(Logger.isLoggable(TAG, 3)) {
             Logger.d(TAG, "Calling dropProvider. provider=", provider,
                            ", providerUserId=", providerUserId);
        }
        rowDeleted += cr.delete(CMPGallery.Gallery.Album.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Comment.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Tag.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.Rating.CONTENT_URI, "provider=?", selectionArgs);
        rowDeleted += cr.delete(CMPGallery.Gallery.FetchAnalytics.CONTENT_URI, "provider=?", selectionArgs);

        if(Logger.isLoggable(TAG, 3)) {
             Logger.d(TAG, "Done: Calling dropProvider::rowDeleted=", rowDeleted);
        }
        return rowDeleted;
    }

    /**
     * The "ALL" row in FetchAnalytics marks when the cache was initialised. Its fetch_time is read
     * back by getCacheInitTime.
     */
    private static void updateCacheInitTime(ContentResolver cr) {
        updateFetchCount(cr, "ALL", "ALL", null, null,
                                    "ALL", 0);
    }

    /**
     * Returns -1 when there is no "ALL" row or its fetch_time is null. fetch_time is read as a
     * string and parsed, so a non-numeric value throws, is printed, and also leaves -1.
     */
    private static long getCacheInitTime(ContentResolver cr) {
        long cacheInitTime = -1;
        Cursor cursor = null;
        try {
            cursor = getFetchCount(cr, "ALL", "ALL", null, null,
                                    "ALL");
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("fetch_time");
                String time = cursor.getString(index);
                if(time == null) {
                    return -1;
                }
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
     * Comments are replaced wholesale: all rows for this media are deleted, then each comment is
     * written.
     */
    private static String updateMediaCommentAll(ContentResolver cr, String provider, String providerUserId, String providerMediaId,
                                     String sdcard, String localMediaId, List<CgMedia.Media.Comment> providerCommentList) {
 
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Comment.CONTENT_URI);
        Iterator<CgMedia.Media.Comment> commentIter = providerCommentList.iterator();
        while(commentIter.hasNext()) {
            if(Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Calling update inside updateMediaCommentAll");
            }
            CgMedia.Media.Comment comment = (CgMedia.Media.Comment)commentIter.next();
            updateMediaComment(cr, provider, providerUserId, providerMediaId, null, null, null, comment);
        }
        return providerMediaId;
    }

    /**
     * Ratings are replaced wholesale. The id for each stored row is provider + author id + media
     * id. In the aggregate branches the author comes from the last rating in the list.
     */
    private static String updateMediaRatingAll(Context ctx, String provider, String providerUserId, String providerMediaId,
                                     String sdcard, String localMediaId, List<CgMedia.Media.Rating> providerRatingList) {
        if(Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "Calling update inside updateMediaRatingAll");
        }
        ContentResolver cr = ctx.getContentResolver();
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Rating.CONTENT_URI);
        Iterator<CgMedia.Media.Rating> ratingIter = null;
        CgMedia.Media.Rating rating;
        // With an empty list, existing ratings are still deleted and a count of 0 is still
        // recorded.
        if(providerRatingList.size() > 0) {
            if (!provider.equalsIgnoreCase("facebook") && !provider.equalsIgnoreCase("flickr")) {

                ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(ctx);
                // Capabilities are looked up by the lower-cased provider name. With no
                // capabilities, nothing is stored, but the old rows are already deleted.
                SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
                if(capabilities != null && capabilities.canReadContentRating()) {
                    ratingIter = providerRatingList.iterator();
                    float averageRating = 0;
                    int noOfRatings = 0;
                    rating = null;
                    while(ratingIter.hasNext()) {
                        rating = ratingIter.next();
                        // Rates must parse as floats, or a NumberFormatException escapes. For
                        // example, "4", "2" and "3" average to 9 / 3 = 3.0.
                        averageRating += Float.parseFloat(rating.getRate());
                        noOfRatings ++;
                    }
                    if(noOfRatings > 0) {
                        averageRating = averageRating/noOfRatings;
                        updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                          null, null, null, averageRating, null);
                    }
                }
                // Count the likes
                if(capabilities != null && capabilities.canReadContentLike()) {
                    new Integer(0);
                    ratingIter = providerRatingList.iterator();
                    int totalNoOfLike = 0;
                    rating = null;

                    while (ratingIter.hasNext()) {
                        rating = ratingIter.next();
                        // Rates must parse as integers here. Only a value of exactly 1 counts as a
                        // like, so "1", "0", "1" gives 2.
                        if(Integer.parseInt(rating.getRate())==1) {
                            totalNoOfLike++;
                        }
                    }
                    if (totalNoOfLike > 0) {
                        updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                          null, null, Integer.toString(totalNoOfLike), 0, null);
                    }
                }
            }
            else {
                // For Facebook and Flickr, update the raw rating as-is
                ratingIter = providerRatingList.iterator();
                while(ratingIter.hasNext()) {
                    rating = ratingIter.next();
                    updateMediaRating(cr, provider, providerUserId, providerMediaId, provider + rating.getAuthor().getId() + providerMediaId,
                                      null, null, null, 0, rating);
                }
            }
        }
        updateFetchCount(cr, provider, providerUserId, null, providerMediaId, "ratings", providerRatingList.size());
        return providerMediaId;
    }

    /**
     * Tags are replaced wholesale for this media, and the list size is recorded as the fetch
     * count.
     */
    private static String updateMediaTagAll(Context ctx, String provider, String providerUserId, String providerMediaId,
                                  String providerAlbumId, String sdcard, String localMediaId, List<CgMedia.Media.Tag> providerTagList) {

        ContentResolver cr = ctx.getContentResolver();
        deleteMediaEntityAll(cr, provider, providerUserId, providerMediaId, CMPGallery.Gallery.Tag.CONTENT_URI);
        Iterator<CgMedia.Media.Tag> tagIter = providerTagList.iterator();
        while(tagIter.hasNext()) {
            if(Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Calling update inside updateMediaTagAll");
            }
            CgMedia.Media.Tag tag = (CgMedia.Media.Tag)tagIter.next();
            updateMediaTag(ctx, provider, providerUserId, providerMediaId, providerAlbumId, null, null, null, 0, 0, tag);
        }
        updateFetchCount(cr, provider, providerUserId, null, providerMediaId, "tags", providerTagList.size());
        return providerMediaId;
    }

    private static String updateMediaComment(ContentResolver cr, String provider, String providerUserId, String providerMediaId,
                                     String sdcardId, String localMediaId, String comment, CgMedia.Media.Comment providerComment) {
        String authorName = null;
        String authorPhotoURL = null;
        String providerFriendId = null;
        CgMedia.Media.Author author = providerComment.getAuthor();
        // A comment without an author passes null for the author name, photo url and friend id.
        if (author != null) {
            authorName =  author.getName();
            authorPhotoURL = author.getProfileUrl();
            providerFriendId = author.getId();
        }
        return updateMediaComment(cr, provider, providerUserId, providerMediaId, sdcardId, localMediaId, providerComment.getContent(),
                                  providerComment.getId(), providerComment.getDate(), authorName, authorPhotoURL, providerFriendId);
    }

}
