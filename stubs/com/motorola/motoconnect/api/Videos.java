/*
 * Stand-in for the remote-media service client's video lookup (needs a bound connection).
 */
package com.motorola.motoconnect.api;

import android.database.Cursor;

import com.motorola.providers.media.remote.RemoteMediaStore;
import com.zecter.api.parcelable.ZumoVideo;

public class Videos {
    /** Null when the computer has no such video; MCException when it is offline. */
    public ZumoVideo getVideoById(String serverId, int fileId) throws MCException {
        Cursor c = MCServiceConnection.boundContext().getContentResolver().query(
                RemoteMediaStore.Video.Media.REMOTE_CONTENT_URI,
                new String[] {"title", "mime_type", "remote_server_available"},
                "remote_server_id = ? AND remote_file_id = ?",
                new String[] {serverId, String.valueOf(fileId)}, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            if (c.getInt(2) <= 0) {
                throw new MCException("computer offline: " + serverId);
            }
            return new ZumoVideo(serverId, fileId, c.getString(0), c.getString(1));
        } finally {
            c.close();
        }
    }
}
