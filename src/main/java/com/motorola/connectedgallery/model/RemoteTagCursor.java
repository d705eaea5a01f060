/*
 * Wraps a query cursor over remote tag rows for the entity cursor base; a TagEntity copies one row
 * from it.
 */
package com.motorola.connectedgallery.model;

import android.database.Cursor;

import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/** Cursor over remote tag rows. */
public class RemoteTagCursor extends AbstractEntityCursor {
    public RemoteTagCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c, projection, colTypes);
    }
}
