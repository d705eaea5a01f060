/*
 * Stand-in for the platform's com.motorola.cmp.util.database.DatabaseContentProvider: a
 * ContentProvider over one SQLiteOpenHelper. Subclasses create and upgrade the schema and do the
 * table work; this class opens the database, routes the calls and notifies observers of changes.
 */
package com.motorola.cmp.util.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.motorola.blur.util.Logger;

public abstract class DatabaseContentProvider extends ContentProvider {
    private static final String TAG = "DatabaseContentProvider";

    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private SQLiteOpenHelper mOpenHelper;

    public DatabaseContentProvider(String databaseName, int databaseVersion) {
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
    }

    public abstract void bootstrapDatabase(SQLiteDatabase db);

    /** Returns false when the subclass rebuilt the schema instead of upgrading it in place. */
    public abstract boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract int deleteInternal(SQLiteDatabase db, Uri uri, String selection,
            String[] selectionArgs);

    protected abstract Uri insertInternal(SQLiteDatabase db, Uri uri, ContentValues values);

    protected abstract Cursor queryInternal(SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder);

    protected abstract int updateInternal(SQLiteDatabase db, Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, mDatabaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                bootstrapDatabase(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (!upgradeDatabase(db, oldVersion, newVersion)) {
                    Logger.i(TAG, mDatabaseName, " rebuilt on upgrade ", oldVersion, "->", newVersion);
                }
            }
        };
        return true;
    }

    protected SQLiteDatabase getDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = queryInternal(getDatabase(), uri, projection, selection, selectionArgs, sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertInternal(getDatabase(), uri, values);
        if (result != null) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = updateInternal(getDatabase(), uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = deleteInternal(getDatabase(), uri, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
