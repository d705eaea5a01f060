package com.motorola.connectedgallery.model;

import android.database.MatrixCursor;

import com.motorola.connectedgallery.utilities.CursorProjections.RemoteTimelineProjection;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.List;

/**
 * The nodes of one folder of the combined folder tree as timeline rows. _data is the bitmap
 * cache key (server id and file id) and _id the media row of a leaf.
 */
public class CombinedAggregateListCursor extends MatrixCursor {

    public CombinedAggregateListCursor(List<ZumoCombinedAggregate> nodes) {
        super(RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                nodes != null ? nodes.size() : 0);
        if (nodes == null) {
            return;
        }
        for (ZumoCombinedAggregate node : nodes) {
            newRow().add("_id", node.getMediaId())
                    .add("mime_type", node.isVideo() ? "video/*" : node.isPhoto() ? "image/*" : null)
                    .add("_data", node.getServerId() + "_" + node.getFileId())
                    .add("title", node.getFileName())
                    .add("remote_file_id", String.valueOf(node.getFileId()))
                    .add("remote_server_available", 1)
                    .add("user_downloaded", 0)
                    .add("remote_server_id", node.getServerId());
        }
    }
}
