package com.motorola.cgallery.myalbums;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes gallery albums, comments, ratings and tags through the CMPGallery content
 * provider, keyed by provider, provider user id and provider entity ids.
 */
public class ProviderUtils {
    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    /**
     * Inserts or updates one comment row for a provider media item. The row is found by
     * provider_comment_id, or by a derived id when none is given. Returns providerMediaId.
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

        long dbValId = readMediaEntityId(cr, provider, providerUserId,
                providerMediaId, false,
                CMPGallery.Gallery.Comment.CONTENT_URI, providerCommentId,
                "provider_comment_id");

        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "updateMediaComment values=", values.toString());
        }
        // Fallback lookup by provider_comment_id alone, across every provider and media, so a
        // comment already stored under another key is updated rather than inserted again.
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
        // Updates stamp accessed_time and leave sdcard_id and local_media_id as stored; those two
        // are written only when the row is first inserted.
        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Comment.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            if (sdcardId != null) {
                values.put("sdcard_id", sdcardId);
            }
            if (localMediaId != null) {
                values.put("local_media_id", localMediaId);
            }
            // The current time is used only on insert and only when the caller gave no created
            // time; an update never changes created_time unless one was passed.
            if (!foundCreatedTime) {
                values.put("created_time", System.currentTimeMillis());
            }
            cr.insert(CMPGallery.Gallery.Comment.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }

    /**
     * Inserts or updates one rating row found by provider_rating_id. Rating text comes from
     * providerRating when present, otherwise from rating, otherwise from ratingValue.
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
        if (providerRating != null) {
            if (providerRating.getRate() != null) {
                values.put("rating_text",providerRating.getRate());
            }
            if (providerRating.getAuthor() != null) {
                values.put("rating_author",providerRating.getAuthor().getName());
            }
        } else {
            if (rating != null) {
                values.put("rating_text", rating);
            } else {
                // For example, a ratingValue of 4.5f is stored as "4.5".
                values.put("rating_text",
                        java.lang.Float.toString(ratingValue));
            }
        }
        long dbValId = readMediaEntityId(cr, provider, providerUserId,
                providerMediaId, false,
                CMPGallery.Gallery.Rating.CONTENT_URI, ratingID,
                "provider_rating_id");

        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "updateMediaRating values=", values.toString());
        }

        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Rating.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "update: values=", values.toString());
            }
        } else {
            values.put("created_time", System.currentTimeMillis());
            cr.insert(CMPGallery.Gallery.Rating.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }

    /**
     * Maps the provider tag type number to a stored type: 1 is KEYWORD, 2 is PEOPLE, 3 is
     * LOCATION. A missing type and any other number fall back to KEYWORD.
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
     * Writes one tag row. Which fields are filled depends on the tag type from getTagType. Returns
     * providerMediaId.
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
        if (providerTag.getId() != null)
            values.put("provider_tag_id", providerTag.getId());
        if (providerTag.getTag() != null)
            values.put("name", providerTag.getTag());
        String tagType = getTagType(providerTag);
        values.put("type", tagType);
        if (getTagType(providerTag).equalsIgnoreCase("KEYWORD")) {
            CgMedia.Media.Tag.People people = providerTag.getPeople();
            // A keyword tag may still carry a person. A non-empty person name replaces the tag
            // text as the stored name.
            if (people != null) {
                if (people.getName() != null && !people.getName().equals("")) {
                    values.put("name", people.getName());
                }
                if (people.hasX()) {
                    int xCoOrdinate = (int) people.getX();
                    values.put("location_x1", xCoOrdinate);
                }
                if (people.hasY()) {
                    int yCoOrdinate = (int) people.getY();
                    values.put("location_y1", yCoOrdinate);
                }
            }
        } else if (getTagType(providerTag).equalsIgnoreCase("PEOPLE")) {
            CgMedia.Media.Tag.People people = providerTag.getPeople();
            if (people.getName() != null) {
                values.put("name", people.getName());
            }
            if (people.hasX()) {
                values.put("location_x1", (int) people.getX());
            }
            if (people.hasY()) {
                values.put("location_y1", (int) people.getY());
            }

            if (people.getUid() != null) {
                values.put("friend_provider_user_id", people.getUid());
            }
        } else if (getTagType(providerTag).equalsIgnoreCase("LOCATION")) {
            CgMedia.Media.Location location = providerTag.getLocation();
            if (location.getLocation() != null) {
                values.put("place", location.getLocation());
            }
            values.put("name", location.getLocation());
            if (location.getLatitude() != null && location.getLongitude() != null) {
                values.put("latitude", location.getLatitude());
                values.put("longitude", location.getLongitude());
                // The geocoder is used only when coordinates exist but the provider sent no place
                // name.
                if (TextUtils.isEmpty(location.getLocation())) {
                    // No place name from the provider: look it up from the coordinates
                    Geocoder geocoder = new Geocoder(context);
                    if (geocoder != null) {
                        try {
                            // getFromLocation can block on a network lookup, so this path should
                            // not run on the main thread. At most one address is requested.
                            List<Address> address = geocoder.getFromLocation(Double.parseDouble(location.getLatitude()),Double.parseDouble(location.getLongitude()), 1);
                            if (address != null && address.size() > 0) {
                                Address a = address.get(0);
                                if (a != null) {
                                    // Place text is "locality, admin area", e.g. "Lyon,
                                    // Auvergne-Rhône-Alpes", and replaces both place and name.
                                    String addressText = a.getLocality() + ", " + a.getAdminArea();
                                    if (Logger.isLoggable(TAG, 3)) {
                                        Logger.i(TAG, "Location TAG, Place Name = ", addressText);
                                    }
                                    values.put("place", addressText);
                                    values.put("name", addressText);
                                }
                            }
                        } catch (IOException e) {
                            if (Logger.isLoggable(TAG, 3)) {
                                Logger.e(TAG, "Exception in getting the geo location");
                            }
                        }
                    }
                }
            }
        }

        long dbValId = 0;

        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "updateMediaTag values=", values.toString());
        }
        if (dbValId > 0) {
            values.put("accessed_time", System.currentTimeMillis());
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Tag.CONTENT_URI, dbValId),
                    values, null, null);
            if (Logger.isLoggable(TAG, 3)) {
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
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerMediaId;
    }
    
    public static Cursor getAlbumSingleCached(ContentResolver cr, String provider,
            String providerUserId, String providerAlbumId, String[] projection) {
        fixProviderUserId(providerUserId);
        // Placeholders bind in order: provider, provider_user_id, provider_album_id.
        StringBuilder whereClause = new StringBuilder("provider= ?");
        whereClause.append(" and provider_user_id= ?");
        whereClause.append(" and provider_album_id= ?");
        ArrayList<String> whereClauseArgs = new ArrayList<String>();
        whereClauseArgs.add(provider);
        whereClauseArgs.add(providerUserId);
        whereClauseArgs.add(providerAlbumId);
        // toArray allocates a new three-element array because this one is too small.
        String[] whereClauseArgsArray = new String[1];
        Cursor cursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI,
                projection, whereClause.toString(),
                whereClauseArgs.toArray(whereClauseArgsArray), null);
        return cursor;
    }

    /**
     * Inserts or updates an album row found through readAlbumId. Only non-null dataHolder values
     * are written, except provider_album_url. Returns providerAlbumId.
     */
    public static String updateAlbum(ContentResolver cr, String provider, String providerUserId,
            String providerAlbumId, String blurAlbumId, String sdcardId, String localAlbumId,
            Map<String, String> dataHolder, long time, boolean fetchNextLevel) {
        ContentValues values = new ContentValues();
        values.put("provider", provider);
        values.put("provider_user_id", providerUserId);
        values.put("provider_album_id", providerAlbumId);
        values.put("downloaded_time", time);
        // media_fetched is 0 when the next level is still to be fetched, and 1 when it is not.
        if (fetchNextLevel) {
            values.put("media_fetched", 0);
        } else {
            values.put("media_fetched", 1);
        }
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
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.e(TAG, "Location Tag update Album provider =",
                            provider, "location = ", dataHolder.get("location"));
                }
                values.put("location",
                        dataHolder.get("location"));
            }
            // Unlike the other keys, this uses containsKey, so a key that is present with a null
            // value still writes a null to provider_album_url.
            if (dataHolder.containsKey("provider_album_url")) {
                values.put("provider_album_url",
                        dataHolder.get("provider_album_url"));
            }
        }
        long dbValId = readAlbumId(cr, provider, providerUserId,
                providerAlbumId, sdcardId, localAlbumId, false);
        // An existing row gets accessed_time; only a new row gets sdcard_id, local_album_id and
        // created_time.
        if (dbValId > 0) {
            if (Logger.isLoggable(TAG, 3)) {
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
     * Posts new title, description, caption, location and related fields for an album or a single
     * media item. The previous album values in mapFields are used only to roll back on failure.
     */
    public static String uploadMediaMetadata(final Context context, final String provider,
            final String inProviderUserId, final String providerAlbumId,
            final String providerMediaId, String sdcardId, String localMediaId,
            final CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, Map<String, ?> mapFields,
            final DrippableCall call) {
        String providerUserId = fixProviderUserId(inProviderUserId);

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

                    // Runs when the metadata post returns. It re-reads the media or album from the
                    // provider first, then, if the post did not succeed, writes the previous album
                    // values back locally and notifies the user.
                    @Override
                    public void onResponse(byte[] gpbData) {
                        Cg.Gallery.Post.Response postResp = null;
                        Cg.Gallery response = null;

                        try {
                            response = Cg.Gallery.parseFrom(gpbData);
                            postResp = response.getPost().getResponse();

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
                            // Any status other than SUCCESS counts as failure, including a missing
                            // or partial response.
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
                                updateAlbum(appContext.getContentResolver(),
                                        provider, inProviderUserId,
                                        providerAlbumId, null,
                                        null, null, infoMap,
                                        System.currentTimeMillis(), false);
                                showNotification(appContext, prevAlbumName);
                            }
                        } catch (Throwable e) {
                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;
                            if (postResp != null)
                                status = postResp.getStatus();
                        }
                        // Reached on success, failure and parse errors alike; response is null
                        // when the bytes could not be parsed.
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
        // The result is delivered through call; this method always returns null.
        return null;
    }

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

        // Collects tags with this name from every provider media linked to the local media, so one
        // local photo shared to several providers yields one entry per provider. LOCATION tags are
        // left out.
        String selection = "provider_media_id IN (select provider_media_id from media where local_media_id=?)"
                + " AND name=? AND type!='LOCATION'";

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(CMPGallery.Gallery.Tag.CONTENT_URI,
                PROJECTION_FACE_TAGS, selection,
                new String[] {String.valueOf(localMediaId), tagName}, null);

        List<Map> lsTags = new ArrayList<Map>();

        if(c!= null && c.getCount()>0){
            int count = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                Map map = new HashMap();
                //iterate through and create hashmap for all tags and put in list.
                map.put("provider", c.getString(11));
                map.put("provideruserid", c.getString(8));
                map.put("PROVIDER_MEDIA_ID", c.getString(9));
                map.put("provideralbumid", c.getString(10));
                String tagId = c.getString(7);
                String tmpTagName = c.getString(0);
                // Tags without a provider tag id use the tag name as entityid.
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

                int x1 = c.getInt(3);
                // An x1 of 0 or below is treated as no position. x1 is set to -1 as the marker,
                // and the other coordinates keep the holder defaults.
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
     * Builds a holder for one PEOPLE tag, matched by name against providerTagId. When no tag
     * matches or the type is not PEOPLE, only type and tagName are set.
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

        CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
        tagHolder.type = providerTagType;
        tagHolder.tagName = providerTagId;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        c = getMediaTagsCached(cr, provider, providerUserId, providerMediaId, "UNKNOWN", null, PROJECTION_FACE_TAGS);

        if (c != null && c.getCount() > 0 && providerTagType != null && providerTagType.equalsIgnoreCase("PEOPLE")) {
            int count = c.getCount();
            boolean isMatchFound = false;
            c.moveToFirst();
            // The loop breaks with the cursor on the matching row, so the reads below come from
            // that row.
            for (int i = 0; i < count; i++) {
                String tName = c.getString(0);
                if (tName != null && tName.equals(providerTagId)) {
                    isMatchFound = true;
                    break;
                }
                c.moveToNext();
            }
            if (isMatchFound) {
                tagHolder.friendProviderUserId = c.getString(2);

                String temp = c.getString(3);
                if (temp != null && !"".equals(temp)) {
                    // Coordinates are stored as text here. A non-empty value that is not an
                    // integer makes parseInt throw NumberFormatException.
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
     * Fills in created_time for albums stored with an empty created_time by copying created_time
     * from the first row of that album's cached media.
     */
    public static void updateOnlineAlbumDate(Context context) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.e(TAG, "updateOnlineAlbumDate Called");
        }
        ContentResolver cr = context.getContentResolver();
        String[] ONLINE_ALBUM_PROJECTION = new String[] {
                "provider_user_id",
                "provider",
                "album_cover_provider_id",
                "provider_album_id"
        };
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
                c = getAlbumMediaCached(cr, provider, providerUserId, providerAlbumId, ONLINE_ALBUM_MEDIA_PROJECTION);
                
                // Albums with no cached media keep their empty created_time.
                if(c != null && c.moveToFirst()) {
                    long date = c.getLong(0);
                    ContentValues values = new ContentValues();
                    values.put("provider", provider);
                    values.put("provider_user_id", providerUserId);
                    values.put("provider_album_id", providerAlbumId);
                    values.put("created_time", date);
                    long dbValId = readAlbumId(cr, provider, providerUserId, providerAlbumId, null, null, false);
                    // The album is updated only if a row is found again by provider, user and
                    // album id.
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
}
