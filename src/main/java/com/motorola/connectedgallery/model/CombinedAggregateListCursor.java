package com.motorola.connectedgallery.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.motorola.connectedgallery.utilities.CursorProjections.RemoteTimelineProjection;
import com.motorola.providers.media.remote.RemoteMediaStore.VisualMedia;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.List;

/**
 * The nodes of one folder of the combined folder tree as timeline rows. A leaf's row carries the
 * values of its media row (by media id) in the remote media store, as the timeline reads them. A
 * folder, or a leaf the store does not hold, gets only the node's own values, with _data the
 * bitmap cache key (server id and file id).
 */
public class CombinedAggregateListCursor extends MatrixCursor {

    public CombinedAggregateListCursor(Context context, List<ZumoCombinedAggregate> nodes) {
        super(RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                nodes != null ? nodes.size() : 0);
        if (nodes == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        for (ZumoCombinedAggregate node : nodes) {
            RowBuilder row = newRow().add("_id", node.getMediaId())
                    .add("mime_type", node.isVideo() ? "video/*" : node.isPhoto() ? "image/*" : null)
                    .add("_data", node.getServerId() + "_" + node.getFileId())
                    .add("title", node.getFileName())
                    .add("remote_file_id", String.valueOf(node.getFileId()))
                    .add("remote_server_available", 1)
                    .add("user_downloaded", 0)
                    .add("remote_server_id", node.getServerId());
            if (!node.isLeaf()) {
                continue;
            }
            Cursor media = cr.query(VisualMedia.REMOTE_CONTENT_URI,
                    RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE, "_id = ?",
                    new String[] {String.valueOf(node.getMediaId())}, null);
            // Values are carried as text; the entity reads each column back by its type.
            if (media != null && media.moveToFirst()) {
                for (int i = 0; i < media.getColumnCount(); i++) {
                    row.add(media.getColumnName(i), media.getString(i));
                }
            }
            if (media != null) {
                media.close();
            }
        }
    }
}
