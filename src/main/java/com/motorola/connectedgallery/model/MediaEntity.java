/*
 * Reads one media row copied from a RemoteMediaCursor, either a single picture or video, or a
 * timeline group whose media_count gives its size. Getters return the column as stored: Long and
 * Double getters give null for an absent column, int getters give 0, and getDuration turns null
 * into 0.
 */
package com.motorola.connectedgallery.model;

import android.content.ContentUris;
import android.net.Uri;

import com.motorola.providers.media.remote.RemoteMediaStore.VisualMedia;

/** A picture or video of the user's computers (or one timeline group of them). */
public class MediaEntity extends EntityDelta {

    private MediaEntity(RemoteMediaCursor cursor, int position) {
        super(cursor, position);
    }

    public static MediaEntity obtain(RemoteMediaCursor cursor, int position) {
        return new MediaEntity(cursor, position);
    }

    public String getMimeType() {
        return getString("mime_type");
    }

    public Long getDateTaken() {
        return getLong("datetaken");
    }

    public Long getSize() {
        return getLong("_size");
    }

    public long getDuration() {
        Long duration = getLong("duration");
        return duration != null ? duration.longValue() : 0;
    }

    public Long getPrimaryKey() {
        return getLong("_id");
    }

    /**
     * Reads _id as text straight from the copied values, without the Long conversion of
     * getPrimaryKey.
     */
    public String getPrimaryKeyAsString() {
        return getString("_id");
    }

    public Uri getUri() {
        // The item's own row: its _id appended to the remote content Uri.
        return ContentUris.withAppendedId(VisualMedia.REMOTE_CONTENT_URI, getPrimaryKey());
    }

    public String getDataPath() {
        return getString("_data");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDescription() {
        return getString("description");
    }

    public String getBucketName() {
        return getString("bucket_display_name");
    }

    public String getBucketId() {
        return getString("bucket_id");
    }

    public String getLocation() {
        return getString("location");
    }

    public Double getLatitude() {
        return getDouble("latitude");
    }

    public Double getLongitude() {
        return getDouble("longitude");
    }

    /**
     * Orientation, width and height read as 0 when the row lacks them, so a missing value cannot
     * be told from a true zero.
     */
    public int getOrientation() {
        return getInt("orientation");
    }

    public int getWidth() {
        return getInt("width");
    }

    public int getHeight() {
        return getInt("height");
    }

    public String getResolution() {
        return getString("resolution");
    }

    public String getRemoteServerId() {
        return getString("remote_server_id");
    }

    public int getRemoteFileId() {
        return getInt("remote_file_id");
    }

    public boolean isRemoteServerAvailable() {
        return getInt("remote_server_available") > 0;
    }

    /**
     * Any positive user_downloaded marks the content as downloaded; 0 or an absent column means
     * not.
     */
    public boolean isContentDownloaded() {
        return getInt("user_downloaded") > 0;
    }

    /** Items in a timeline group row. */
    public int getImageCount() {
        return getInt("media_count");
    }
}
