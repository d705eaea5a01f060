/*
 * Stand-in base for the device's system content providers (device setup, friend feed): an
 * in-memory SQLite database whose tables are the first path segment of the uri; "<table>/<id>"
 * selects one row.
 */
package com.motorola.blur.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public abstract class TableProviderStandIn extends ContentProvider {
    protected SQLiteDatabase mDb;

    /** CREATE TABLE statements of the provider's tables. */
    protected abstract String[] schema();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            mDb.execSQL(sql);
        }
        return true;
    }

    protected String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    protected String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(segments.get(1));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query(table(uri), projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
