package com.motorola.connectedgallery.model;

import android.content.ContentValues;

import java.util.ArrayDeque;

/**
 * Pool of the value holders the entities copy one cursor row into. An entity takes a holder when
 * it is obtained and gives it back when it is recycled.
 */
public class ValuesDelta {
    private static final int MAX_POOL = 64;
    private static final ArrayDeque<ContentValues> sPool = new ArrayDeque<ContentValues>();

    static synchronized ContentValues obtain() {
        ContentValues values = sPool.poll();
        return values != null ? values : new ContentValues();
    }

    static synchronized void release(ContentValues values) {
        values.clear();
        if (sPool.size() < MAX_POOL) {
            sPool.push(values);
        }
    }

    /** Drops the pooled holders. */
    public static synchronized void clear() {
        sPool.clear();
    }
}
