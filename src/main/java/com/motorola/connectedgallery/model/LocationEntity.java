/*
 * Exposes one row of a RemoteLocationCursor, copied when obtain is called, for place lists and map
 * pins; RemoteMapviewOverlayItem reads its id, mime type and name. Counts and flags fall back to 0
 * when absent.
 */
package com.motorola.connectedgallery.model;

import android.content.ContentUris;
import android.net.Uri;

import com.motorola.providers.media.remote.RemoteMediaStore.VisualMedia;

/** A place (the items sharing one location name), or one geotagged item on the map. */
public class LocationEntity extends EntityDelta {

    private LocationEntity(RemoteLocationCursor cursor, int position) {
        super(cursor, position);
    }

    public static LocationEntity obtain(RemoteLocationCursor cursor, int position) {
        return new LocationEntity(cursor, position);
    }

    /** Null for items with no known place. */
    public String getLocationName() {
        return getString("location");
    }

    public String getCoverData() {
        return getLocationName();
    }

    public Uri getCoverURI() {
        // Addressed by the row's own _id under the remote content Uri, not by the remote file id.
        return ContentUris.withAppendedId(VisualMedia.REMOTE_CONTENT_URI, getPrimaryKey());
    }

    public Uri getUri() {
        return getCoverURI();
    }

    public String getDataPath() {
        return getString("_data");
    }

    public int getMediaCount() {
        return getInt("media_count");
    }

    /** Seconds. */
    public Long getDateCreated() {
        // datetaken is held in milliseconds, and dividing by 1000 gives seconds: 1300000000000
        // becomes 1300000000. An absent value yields 0 rather than null.
        Long taken = getLong("datetaken");
        return taken != null ? taken / 1000 : 0L;
    }

    public String getMimeType() {
        return getString("mime_type");
    }

    public Long getPrimaryKey() {
        return getLong("_id");
    }

    public Double getLatitude() {
        return getDouble("latitude");
    }

    public Double getLongitude() {
        return getDouble("longitude");
    }

    public int getRemoteFileId() {
        return getInt("remote_file_id");
    }

    public String getRemoteServerId() {
        return getString("remote_server_id");
    }

    public boolean isRemoteServerAvailable() {
        // Any positive value counts as available; 0 or an absent column means the server is
        // unavailable.
        return getInt("remote_server_available") > 0;
    }
}
