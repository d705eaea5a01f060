/*
 * Reads one row copied from a RemoteTagCursor; unlike the other entities it is built by its public
 * constructor rather than an obtain factory.
 */
package com.motorola.connectedgallery.model;

import android.net.Uri;

/** A tag of remote media and its items. */
public class TagEntity extends EntityDelta {

    public TagEntity(RemoteTagCursor cursor, int position) {
        super(cursor, position);
    }

    public String getCoverData() {
        return getString("name");
    }

    public Uri getCoverURI() {
        String data = getDataPath();
        // The cover Uri is the _data text parsed as a Uri, or null when the row has none.
        return data != null ? Uri.parse(data) : null;
    }

    public String getDataPath() {
        return getString("_data");
    }

    public int getMediaCount() {
        return getInt("media_count");
    }

    /** Seconds. */
    public Long getDateCreated() {
        return getLong("date_added");
    }
}
