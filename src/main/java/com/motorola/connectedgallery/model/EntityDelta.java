package com.motorola.connectedgallery.model;

import android.content.ContentValues;

/**
 * One row of an entity cursor, copied when the entity is obtained so that it stays readable
 * after the cursor moves on.
 */
public abstract class EntityDelta {
    protected ContentValues mValues;

    protected EntityDelta(AbstractEntityCursor cursor, int position) {
        mValues = ValuesDelta.obtain();
        cursor.readRow(position, mValues);
    }

    /** Gives the row back to the pool; the entity must not be read afterwards. */
    public void recycle() {
        ContentValues values = mValues;
        mValues = new ContentValues();
        ValuesDelta.release(values);
    }

    /** Drops the pooled rows. */
    public static void clear() {
        ValuesDelta.clear();
    }

    protected String getString(String column) {
        return mValues.getAsString(column);
    }

    protected Long getLong(String column) {
        return mValues.getAsLong(column);
    }

    protected int getInt(String column) {
        Integer value = mValues.getAsInteger(column);
        return value != null ? value.intValue() : 0;
    }

    protected Double getDouble(String column) {
        return mValues.getAsDouble(column);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + mValues;
    }
}
