/*
 * Wraps a query cursor over remote location rows for the entity cursor base, from which
 * LocationEntity.obtain copies one row.
 */
package com.motorola.connectedgallery.model;

import android.database.Cursor;

import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/** Cursor over remote location rows. */
public class RemoteLocationCursor extends AbstractEntityCursor {
    public RemoteLocationCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c, projection, colTypes);
    }
}
