/*
 * Wraps a query cursor over remote folder rows for the entity cursor base, from which
 * FolderEntity.obtain copies one row.
 */
package com.motorola.connectedgallery.model;

import android.database.Cursor;

import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/** Cursor over remote folder rows. */
public class RemoteFolderCursor extends AbstractEntityCursor {
    public RemoteFolderCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c, projection, colTypes);
    }
}
