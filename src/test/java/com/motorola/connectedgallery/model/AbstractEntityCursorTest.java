/*
 * Checks that media entities built from a remote cursor wrapper find each column by its name, not
 * by its position. It also checks that a wrapper given no provider cursor still acts as an empty
 * cursor carrying the projection's columns. The first test feeds a matrix cursor whose columns are
 * shuffled and reads every field back through the entity's getters. The second passes null as the
 * source cursor.
 */
package com.motorola.connectedgallery.model;

import android.database.MatrixCursor;

import com.motorola.connectedgallery.utilities.CursorProjections.RemoteFolderProjection;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteTimelineMergeProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbstractEntityCursorTest {

    @Test
    public void entitiesReadColumnsByNameWhateverTheirOrder() {
        // The provider answers with its own column order and names "count(_id) as media_count".
        MatrixCursor rows = new MatrixCursor(new String[] {"remote_server_available", "media_count",
                "remote_server_id", "remote_file_id", "datetaken", "_id", "mime_type"});
        // One row. Its values are typed the way the getters must convert them: an int id, the file
        // id as a string, and availability as 0.
        rows.addRow(new Object[] {0, 4, "computer1", "42", 1577836800000L, 7, "video/mp4"});
        RemoteMediaCursor cursor = new RemoteMediaCursor(rows,
                RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_GROUP_BY,
                RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_COLTYPES_GROUP_BY);

        // Entity at row 0 of the wrapper, so the values come from the only row added above.
        MediaEntity media = MediaEntity.obtain(cursor, 0);

        // Each getter maps back to its named column. _id 7 is the primary key, the string "42"
        // reads as the int 42, media_count 4 is the image count, and remote_server_available 0
        // reads as false.
        assertEquals(Long.valueOf(7), media.getPrimaryKey());
        assertEquals("computer1", media.getRemoteServerId());
        assertEquals(42, media.getRemoteFileId());
        assertEquals(4, media.getImageCount());
        assertEquals(1577836800000L, media.getDateTaken().longValue());
        assertEquals("video/mp4", media.getMimeType());
        assertFalse(media.isRemoteServerAvailable());
        // No latitude column is in the row, so the getter yields null rather than a zero default.
        assertNull(media.getLatitude());
    }

    @Test
    public void aMissingProviderCursorIsEmpty() {
        // A null source gives zero rows, yet the wrapped cursor still has an _id column taken from
        // the projection.
        RemoteFolderCursor folders = new RemoteFolderCursor(null,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE_COLTYPES);
        assertEquals(0, folders.getCount());
        assertTrue(folders.getCursor().getColumnIndex("_id") >= 0);
    }
}
