package com.motorola.cgallery.myalbums;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.AlbumOnlineCursorHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that read, insert, update and delete album and media rows through the gallery
 * content provider. The upsert methods look up an existing row id first, then update it by id or
 * insert a new row.
 */
public class ProviderUtils {
    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    // Returns the value of the first column of the first matching row, or -1 if none or on error.
    private static long readIdForDelete(ContentResolver cr, Uri uri, String[] projection, String whereClause, ArrayList<String> whereClauseArgs, String accessTimeCol) {
        Cursor cursor = null;
        try {
            String[] whereclauseArgs = null;
            if (whereClauseArgs != null) {
                // With an empty list, toArray(new String[1]) still returns a one-element array
                // holding null, so the query gets one null argument instead of none.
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

    public static Cursor getAlbumsCached(ContentResolver cr, String provider, String providerUserId, boolean sortByDate, String sdcardId) {
        return getAlbumsCached(cr, provider, providerUserId, sortByDate, sdcardId, AlbumOnlineCursorHelper.ONLINE_ALBUM_PROJECTION);
    }

    /**
     * Both placeholders are always filled, so the args array has exactly two entries. Rows are
     * ordered by album_name, or by created_time when sortByDate is set.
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
        // sdcardId does not take part in this query.
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, selection.toString(), arrayList.toArray(new String[1]), sortOrder);
    }

    /**
     * Each non-null argument appends its condition and pushes its value, so the args stay in
     * placeholder order. With all four set the selection is "(provider=? and provider_user_id=?
     * and provider_album_id=?) or local_album_id=?" with args [provider, user, album, local].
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
        }
        if (localAlbumId != null) {
            selection = selection + " or local_album_id=?";
            selectionArgs.add(localAlbumId);
        }
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "getAlbumAggregated selection = ", selection);
        }
        return cr.query(CMPGallery.Gallery.Album.CONTENT_URI, projection, selection,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), null);
    }

    private static String deleteAlbum(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localAlbumId) {
        long dbValId = readAlbumIdForDelete(cr, provider, inProviderUserId, providerAlbumId, sdcardId, localAlbumId, false);
        // Ids of -1 (not found or error) and 0 are skipped. The delete is still constrained by
        // provider_album_id on top of the row id. The album id is returned whether or not a row
        // was removed.
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), "provider_album_id=?", new String[]{providerAlbumId});
        }
        return providerAlbumId;
    }

    public static String deleteAlbumMedia(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String providerMediaId, String sdcardId, String localMediaId) {
        long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMediaId, false);
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), null, null);
        }
        return providerMediaId;
    }

    public static String deleteMediaEntity(ContentResolver cr, String provider, String inProviderUserId, String providerMediaId, Uri entityUri, String providerEntityId, String entityIdCol) {
        long dbValId = readMediaEntityId(cr, provider, inProviderUserId, providerMediaId, false, entityUri, providerEntityId, entityIdCol);
        if (dbValId > 0) {
            cr.delete(ContentUris.withAppendedId(entityUri, dbValId), null, null);
        }
        return providerMediaId;
    }

    /**
     * Removes every media row of one album for one provider account. The three values match the
     * three placeholders in order.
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
     * Upserts an album from a CgMedia album record. Columns whose source value is absent are not
     * put, so an update keeps their stored values.
     */
    public static String updateAlbum(Context context, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localAlbumId, CgMedia.Media providerAlbum, long dlTime, boolean needFetchMedia) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("provider", provider);
        values.put("provider_user_id", inProviderUserId);
        values.put("provider_album_id", providerAlbumId);
        if (needFetchMedia) {
            // media_fetched is 0 when the album's media still need fetching and 1 otherwise.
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
            // Unlike album_name, title is put even when the meta title is null, so an update
            // clears it.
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
            values.put("number_of_media", Integer.valueOf(providerAlbum.getMeta().getTotalCount()));
        }
        List<CgMedia.Media.Tag> alTags = providerAlbum.getTagsList();
        // Only LOCATION tags are used. Each one overwrites "location", so the last usable tag
        // wins.
        if (alTags != null && !alTags.isEmpty()) {
            for (int iTag = 0; iTag < alTags.size(); iTag++) {
                CgMedia.Media.Tag providerTag = alTags.get(iTag);
                String sTagType = getTagType(providerTag);
                if (sTagType.equalsIgnoreCase("LOCATION")) {
                    String placeName;
                    CgMedia.Media.Location location = providerTag.getLocation();
                    // A text location is preferred. Otherwise the coordinates are reverse-geocoded
                    // into "locality, admin area". On IOException the location column is left
                    // unset.
                    if (location.getLocation() != null) {
                        placeName = location.getLocation();
                        values.put("location", placeName);
                    } else if (!(location.getLatitude() == null || location.getLongitude() == null)) {
                        Geocoder geocoder = new Geocoder(context);
                        if (geocoder != null) {
                            try {
                                List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()), 1);
                                if (!(addresses == null || addresses.size() <= 0 || addresses.get(0) == null)) {
                                    placeName = addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea();
                                    if (Logger.isLoggable(TAG, 3)) {
                                        Logger.i(TAG, "Location TAG, Place Name = ", placeName);
                                    }
                                    values.put("location", placeName);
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
        }
        String sURL = getURL(providerAlbum, CgMedia.Media.Content.Size.MEDIUM);
        String sURLLARGE = getURL(providerAlbum, CgMedia.Media.Content.Size.LARGE);
        String sURLSMALL = getURL(providerAlbum, CgMedia.Media.Content.Size.SMALL);
        // Cover URL preference is MEDIUM, then LARGE, then SMALL. If none exists the column is not
        // put.
        if (sURL != null) {
            values.put("provider_album_url", sURL);
        } else if (sURLLARGE != null) {
            values.put("provider_album_url", sURLLARGE);
        } else if (sURLSMALL != null) {
            values.put("provider_album_url", sURLSMALL);
        }
        long dbValId = readAlbumId(cr, provider, inProviderUserId, providerAlbumId, sdcardId, localAlbumId, false);
        // accessed_time is set only on update. local_album_id and a fallback created_time of now
        // are written only on insert. This overload never writes sdcard_id; sdcardId is only
        // passed to the lookup.
        if (dbValId > 0) {
            values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI, dbValId), values, null, null);
        } else {
            if (localAlbumId != null) {
                values.put("local_album_id", localAlbumId);
            }
            if (!createdTimeDefined) {
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            }
            cr.insert(CMPGallery.Gallery.Album.CONTENT_URI, values);
        }
        return providerAlbumId;
    }

    /**
     * Upserts an album from title, caption and MediaMetaHolder fields. Empty title or caption
     * arguments are not written.
     */
    public static String updateAlbum(Context context, String provider, String title, String caption, String inProviderUserId, String providerAlbumId, String blurAlbumId, String sdcardId, String localAlbumId, CMPGallery.Gallery.MediaMetaHolder albumMetaData, long dlTime, boolean needFetchMedia) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("provider", provider);
        values.put("provider_user_id", inProviderUserId);
        values.put("provider_album_id", providerAlbumId);
        values.put("downloaded_time", Long.valueOf(dlTime));
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (!TextUtils.isEmpty(caption)) {
            values.put("caption", caption);
        }
        if (albumMetaData != null) {
            if (albumMetaData.title != null) {
                values.put("album_name", albumMetaData.title);
            }
            if (albumMetaData.caption != null) {
                // A non-null meta caption replaces the caption argument put above.
                values.put("caption", albumMetaData.caption);
            }
            if (albumMetaData.description != null) {
                values.put("description", albumMetaData.description);
            }
            if (albumMetaData.author != null) {
                values.put("author", albumMetaData.author);
            }
        }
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
            // Inserted rows always get created_time of now, since this path has no source creation
            // date.
            values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            cr.insert(CMPGallery.Gallery.Album.CONTENT_URI, values);
        }
        return providerAlbumId;
    }

    private static String getContentType(CgMedia.Media providerMedia) {
        String mediaType = null;
        // Enum numbers 1 to 4 map to type names. Any other number gives null, and then callers do
        // not put mime_type.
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

    private static String getURL(CgMedia.Media providerMedia, CgMedia.Media.Content.Size size) {
        String sURL = null;
        // Returns the URL of the first content entry with the requested size, or null if no entry
        // has that size.
        for (CgMedia.Media.Content content : providerMedia.getContentsList()) {
            if (content.hasSize() && content.getSize().equals(size)) {
                sURL = content.getUrl();
                break;
            }
        }
        return sURL;
    }

    /**
     * Upserts one media row of an album. It returns the album id, not the media id.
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
            // created_time comes from the created date, else from the modified date. On insert it
            // falls back to now only when neither is non-empty.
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
            // caption falls back to the description when the caption is empty.
            if (!TextUtils.isEmpty(providerMedia.getMeta().getCaption())) {
                values.put("caption", providerMedia.getMeta().getCaption());
            } else if (providerMedia.getMeta().getDescription() != null) {
                values.put("caption", providerMedia.getMeta().getDescription());
            }
        }
        String sCType = getContentType(providerMedia);
        if (sCType != null) {
            values.put("mime_type", sCType);
        }
        String sURL = getURL(providerMedia, CgMedia.Media.Content.Size.LARGE);
        // For every type other than IMAGE, including an unknown (null) type, the LARGE URL is
        // replaced by the first VIDEO-typed content URL if there is one.
        if (!"IMAGE".equalsIgnoreCase(sCType)) {
            if (Logger.isLoggable(TAG, 3)) {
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
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "largeURL:", sURL);
            Logger.d(TAG, "smallURL:", sURLSMALL);
        }
        // large_url uses the chosen large or video URL, else MEDIUM. If neither exists it is not
        // put.
        if (sURL != null) {
            values.put("provider_media_large_url", sURL);
        } else if (sURLMEDIUM != null) {
            values.put("provider_media_large_url", sURLMEDIUM);
        }
        // small_url prefers MEDIUM over SMALL and is always put, even as null, so an update can
        // clear it.
        if (sURLMEDIUM != null) {
            values.put("provider_media_small_url", sURLMEDIUM);
        } else {
            values.put("provider_media_small_url", sURLSMALL);
        }
        if (!(providerMedia.getMeta() == null || providerMedia.getMeta().getModifiedDate() == null)) {
            values.put("modified_time", providerMedia.getMeta().getModifiedDate());
        }
        long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMedia.getId(), false);
        if (dbValId > 0) {
            values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
            cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), values, null, null);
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
            if (!createdTimeDefined) {
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
            }
            cr.insert(CMPGallery.Gallery.Media.CONTENT_URI, values);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "create: values=", values.toString());
            }
        }
        return providerAlbumId;
    }

    /**
     * Records the provider mapping for a locally stored media item. Without localMediaId nothing
     * is written and null is returned.
     */
    public static String updateAlbumMediaMapping(Context context, ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String providerMediaId, String blurMediaId, String localMediaId, String title, String caption) {
        String retValue;
        CMPShare.MediaSharing.MediaIdFields medIdFields = null;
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
            if (providerAlbumId != null) {
                values.put("provider_album_id", providerAlbumId);
            } else {
                // A null album id is stored as an empty string. The lookup below still receives
                // the original null.
                values.put("provider_album_id", "");
            }
            values.put("media_name", medIdFields.getMediaPath());
            values.put("mime_type", medIdFields.getMediaType());
            values.put("provider_media_id", providerMediaId);
            values.put("blur_media_id", blurMediaId);
            long dbValId = readAlbumMediaId(cr, provider, inProviderUserId, providerAlbumId, providerMediaId, false);
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "values=", values.toString());
            }
            if (dbValId > 0) {
                values.put("accessed_time", Long.valueOf(System.currentTimeMillis()));
                cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI, dbValId), values, null, null);
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "update: values=", values.toString());
                }
            } else {
                // sdcard_id comes from the parsed local media id, not from a parameter, and is
                // written only on insert.
                if (medIdFields.getSdCardId() != null) {
                    values.put("sdcard_id", medIdFields.getSdCardId());
                }
                if (localMediaId != null) {
                    values.put("local_media_id", localMediaId);
                }
                values.put("created_time", Long.valueOf(System.currentTimeMillis()));
                cr.insert(CMPGallery.Gallery.Media.CONTENT_URI, values);
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "create: values=", values.toString());
                }
            }
            retValue = providerAlbumId;
        }
        return retValue;
    }

    /**
     * Syncs one album's media rows with providerMedias. Deletes run first, then every media is
     * upserted, then the fetch count is set to the list size.
     */
    public static String updateAlbumMediaAll(ContentResolver cr, String provider, String inProviderUserId, String providerAlbumId, String sdcardId, String localMediaId, List<CgMedia.Media> providerMedias) {
        Cursor cursor = getAlbumMediaCached(cr, provider, inProviderUserId, providerAlbumId, new String[]{"provider_media_id", "local_media_id"});
        // The cursor holds the provider and local media ids currently cached for this album.
        MergeList mergeList = new MergeList(providerMedias, "media", cursor);
        for (String s : mergeList.getDeleteList()) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Deleting the Media id 1 =", s);
            }
            // The delete matches provider_media_id alone.
            cr.delete(CMPGallery.Gallery.Media.CONTENT_URI, "provider_media_id=?", new String[]{s});
            try {
                // Each delete and each update is followed by a 250 ms pause. For example, 4
                // deletes and 10 medias block the calling thread for at least 3.5 s. An interrupt
                // is swallowed, clearing the thread's interrupt status, and the loop continues.
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
        for (CgMedia.Media media : providerMedias) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "Calling update inside updateAlbumMediaAll");
            }
            // sdcardId and localMediaId are not passed on, so inserted rows get neither column.
            updateAlbumMedia(cr, provider, inProviderUserId, providerAlbumId, null, null, media);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
        updateFetchCount(cr, provider, inProviderUserId, providerAlbumId, null, "media", providerMedias.size());
        return providerAlbumId;
    }
}
