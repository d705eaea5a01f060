/*
 * Wraps a query cursor over remote media rows for the entity cursor base; MediaEntity.obtain
 * copies one row from it.
 */
package com.motorola.connectedgallery.model;

import android.database.Cursor;

import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/** Cursor over remote media rows. */
public class RemoteMediaCursor extends AbstractEntityCursor {
    public RemoteMediaCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c, projection, colTypes);
    }
}
