/*
 * Declares position-to-index lookup over a Cursor, plus change and invalidation callbacks.
 */
package com.motorola.cgallery.widget;

import android.database.Cursor;

public interface Indexer {
    int indexOf(int position);
    void setCursor(Cursor cursor);
    void onChanged();
    void onInvalidated();
}
