/*
 * Wraps a query cursor over remote album rows, handing the projection and column types to
 * AbstractEntityCursor unchanged.
 */
package com.motorola.connectedgallery.model;

import android.database.Cursor;

import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/** Cursor over remote album rows. */
public class RemoteAlbumCursor extends AbstractEntityCursor {
    public RemoteAlbumCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c, projection, colTypes);
    }
}
