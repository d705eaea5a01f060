/*
 * Reads one remote folder row, copied from a RemoteFolderCursor by obtain, as an album card's
 * values: name, cover, item count and latest time. Int getters read a missing column as 0 and Long
 * getters read it as null.
 */
package com.motorola.connectedgallery.model;

import android.content.ContentUris;
import android.net.Uri;

import com.motorola.providers.media.remote.RemoteMediaStore.VisualMedia;

/** An album (folder) of a computer; its cover is its latest item. */
public class FolderEntity extends EntityDelta {

    private FolderEntity(RemoteFolderCursor cursor, int position) {
        super(cursor, position);
    }

    public static FolderEntity obtain(RemoteFolderCursor cursor, int position) {
        return new FolderEntity(cursor, position);
    }

    public Long getPrimaryKey() {
        return getLong("_id");
    }

    /** The album name. */
    public String getCoverData() {
        return getString("name");
    }

    public String getBucketId() {
        return getString("album_id");
    }

    /** The cover item's row; the remote file id names the row in the remote store. */
    public Uri getCoverURI() {
        // The cover is addressed by appending cover_file_id to the remote content Uri; when that
        // column is absent getInt yields 0, so the Uri ends in /0.
        return ContentUris.withAppendedId(VisualMedia.REMOTE_CONTENT_URI, getRemoteFileId());
    }

    public Uri getUri() {
        return getCoverURI();
    }

    public String getDataPath() {
        return getString("_data");
    }

    public int getMediaCount() {
        return getInt("_count");
    }

    /** Seconds. */
    public Long getDateCreated() {
        // Both dates come from the same latest_timestamp column, so a folder's creation and taken
        // times are always equal.
        return getLong("latest_timestamp");
    }

    public Long getDateTaken() {
        return getLong("latest_timestamp");
    }

    public String getMimeType() {
        return getString("mime_type");
    }

    public int getRemoteFileId() {
        return getInt("cover_file_id");
    }

    public String getRemoteServerId() {
        return getString("remote_server_id");
    }

    public boolean isRemoteServerAvailable() {
        return getInt("remote_server_available") > 0;
    }
}
