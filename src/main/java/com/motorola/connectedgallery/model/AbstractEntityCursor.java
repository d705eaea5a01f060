package com.motorola.connectedgallery.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;

import com.motorola.connectedgallery.utilities.CursorProjections;
import com.motorola.connectedgallery.utilities.CursorProjections.ColTypes;

/**
 * A provider cursor with the projection and column types it was queried with. Rows are read by
 * column name, since each projection puts the columns at other indices. A null provider cursor
 * becomes an empty one.
 */
public abstract class AbstractEntityCursor extends CursorWrapper {
    private final String[] mColumns;
    private final ColTypes[] mColTypes;

    public AbstractEntityCursor(Cursor c, String[] projection, ColTypes[] colTypes) {
        super(c != null ? c : new MatrixCursor(columnNames(projection)));
        mColumns = columnNames(projection);
        mColTypes = colTypes;
    }

    private static String[] columnNames(String[] projection) {
        String[] names = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String name = CursorProjections.sColTranslator.get(projection[i]);
            names[i] = name != null ? name : projection[i];
        }
        return names;
    }

    /** The wrapped provider cursor. */
    public Cursor getCursor() {
        return getWrappedCursor();
    }

    /** Copies the row at position into values, each projection column by its name and type. */
    synchronized void readRow(int position, ContentValues values) {
        if (!moveToPosition(position)) {
            return;
        }
        for (int i = 0; i < mColumns.length; i++) {
            int index = getColumnIndex(mColumns[i]);
            if (index < 0 || isNull(index)) {
                continue;
            }
            switch (i < mColTypes.length ? mColTypes[i] : ColTypes.STRING) {
                case INTEGER:
                case SHORT:
                    values.put(mColumns[i], getInt(index));
                    break;
                case LONG:
                    values.put(mColumns[i], getLong(index));
                    break;
                case DOUBLE:
                    values.put(mColumns[i], getDouble(index));
                    break;
                default:
                    values.put(mColumns[i], getString(index));
            }
        }
    }
}
