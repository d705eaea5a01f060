/*
 * Stores media object rows (title, ids, parent id, URLs, type, counts) in a SQLite database of
 * three tables with nearly the same columns, and exposes them through the platform ContentProvider
 * calls. Each call resolves the URI with sURLMatcher to one table and throws for anything else.
 * Only the three bare table URIs are accepted, so URIs carrying a row id never match. The inner
 * DatabaseHelper creates the tables and, on a version change, drops and recreates them empty.
 * Query cursors are registered for change notification, and update, insert and delete notify after
 * writing so open cursors can refresh.
 */
package com.motorola.cgallery.Dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class DlnaPictureContentProvider extends ContentProvider {

    private static final String TAG = BGUtils.getCGTag("DlnaPctrCntntPrvdr");
    
    /**
     * Owns the database connection for every call; close releases it and sets it to null.
     */
    private SQLiteOpenHelper mOpenHelper;
    private static final String TABLE_NAME = "remotecontent";
    private static final String LOCAL_TABLE_NAME = "localcontent";
    private static final String VIDEO_TABLE_NAME = "videocontent";
    
    /**
     * Match codes returned by sURLMatcher; each one selects one of the three table names in every
     * method.
     */
    private static final int REMOTECONTENT = 1;
    private static final int LOCALCONTENT = 2;
    private static final int VIDEOCONTENT = 3;
    /**
     * NO_MATCH is returned for any URI not added below, and each method turns that into an
     * exception.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Patterns are bare table names with no "#" segment, so a URI with a row id appended does
        // not match any of them.
        sURLMatcher.addURI("com.motorola.provider.dlnapicture", TABLE_NAME, REMOTECONTENT);
        sURLMatcher.addURI("com.motorola.provider.dlnapicture", LOCAL_TABLE_NAME, LOCALCONTENT);
        sURLMatcher.addURI("com.motorola.provider.dlnapicture", VIDEO_TABLE_NAME, VIDEOCONTENT);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        }

        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURLMatcher.match(url);

        switch (match) {
        case REMOTECONTENT:
            qb.setTables(TABLE_NAME);
            break;
        case LOCALCONTENT:
            qb.setTables(LOCAL_TABLE_NAME);
            break;
        case VIDEOCONTENT:
            qb.setTables(VIDEO_TABLE_NAME);
            break;
        default:
            // Unknown URIs fail here before the database is opened.
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // On first use getReadableDatabase creates or upgrades the database through
        // DatabaseHelper.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // The caller's selection and arguments pass through unchanged; there is no grouping or
        // having, and a null sort leaves the order to SQLite.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs,
                null, null, sort);

        if (ret != null) {
            // The platform registers a cursor's notification URI with descendants included, so
            // notifications on row URIs under the requested URI also reach this cursor.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public String getType(Uri url) {
        int match = sURLMatcher.match(url);
        String mimeType;

        switch (match) {
        case REMOTECONTENT:
            // Only directory types exist because no single-row URI is matched; for example the
            // remotecontent URI gives vnd.android.cursor.dir/remotecontent.
            mimeType = "vnd.android.cursor.dir/" + TABLE_NAME;
            break;
        case LOCALCONTENT:
            mimeType = "vnd.android.cursor.dir/" + LOCAL_TABLE_NAME;
            break;
        case VIDEOCONTENT:
            mimeType = "vnd.android.cursor.dir/" + VIDEO_TABLE_NAME;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL");
        }

        return mimeType;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int count;
        int match = sURLMatcher.match(url);
        // The database is opened before the URI is checked, so an unknown URI can still cause
        // creation or upgrade before the exception.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
        case REMOTECONTENT:
            // A null where updates every row of the table.
            count = db.update(TABLE_NAME, values, where, whereArgs);
            break;
        case LOCALCONTENT:
            count = db.update(LOCAL_TABLE_NAME, values, where, whereArgs);
            break;
        case VIDEOCONTENT:
            count = db.update(VIDEO_TABLE_NAME, values, where, whereArgs);
            break;
        default:
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        // Notifies the request URI after every update, even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Copies the caller's values, fills in a default for each absent column, and inserts. In every
     * branch the returned URI is the table's URI with the new row id appended. That URI, not
     * the table URI, gets the change notification.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        ContentValues values;
        long rowId = -1;
        Uri newUrl = null;

        if (sURLMatcher.match(url) == REMOTECONTENT) {

            // Works on a copy so the defaults added below never change the caller's ContentValues;
            // null input starts from an empty set.
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }
            
            // Each absent shared column gets a default: text columns get an empty string and
            // numeric ones get 0.
            if (!values.containsKey("obj_title")) {
                values.put("obj_title", "");
            }
            
            if (!values.containsKey("obj_id")) {
                values.put("obj_id", "");
            }
            
            if (!values.containsKey("obj_parent_id")) {
                values.put("obj_parent_id", "");
            }
            
            if (!values.containsKey("obj_fullpath")) {
                values.put("obj_fullpath", "");
            }
            
            if (!values.containsKey("obj_url")) {
                values.put("obj_url", "");
            }
            
            if (!values.containsKey("obj_pInfo")) {
                values.put("obj_pInfo", "");
            }
            
            if (!values.containsKey("obj_type")) {
                values.put("obj_type", 0);
            }
            
            if (!values.containsKey("obj_children")) {
                values.put("obj_children", 0);
            }
            
            if (!values.containsKey("obj_duration")) {
                values.put("obj_duration", "");
            }
            
            if (!values.containsKey("obj_num_items")) {
                values.put("obj_num_items", 0);
            }
            
            if (!values.containsKey("obj_service_id")) {
                values.put("obj_service_id", 0);
            }
            
            // obj_size, obj_resolution, obj_creation_date and obj_thumburl exist only in
            // remotecontent, so only this branch fills them; putting them into the local or video
            // table would make the insert fail.
            if (!values.containsKey("obj_size")) {
                values.put("obj_size", 0);
            }
            
            // obj_resolution and obj_creation_date are TEXT columns, so SQLite type affinity
            // stores these 0 defaults as the text "0".
            if (!values.containsKey("obj_resolution")) {
                values.put("obj_resolution", 0);
            }
            
            if (!values.containsKey("obj_creation_date")) {
                values.put("obj_creation_date", 0);
            }
            
            if (!values.containsKey("obj_thumburl")) {
                values.put("obj_thumburl", "");
            }
           
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            
            // The URI is matched again; inside this branch the match is REMOTECONTENT, so the row
            // goes into remotecontent.
            if (sURLMatcher.match(url) == REMOTECONTENT) {
                // "obj_title" is the null-column hack SQLite needs only for an empty row, which
                // cannot occur here because obj_title was defaulted above.
                rowId = db.insert(TABLE_NAME, "obj_title", values);
            } else if (sURLMatcher.match(url) == LOCALCONTENT) {
                rowId = db.insert(LOCAL_TABLE_NAME, "obj_title", values);
            }

            // SQLiteDatabase.insert reports failure as -1 instead of throwing, so a negative id is
            // turned into an SQLException here.
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            // This branch appends the id to DlnaUtil.CONTENT_URI rather than to the incoming url;
            // for row id 7 the result is that URI followed by /7.
            newUrl = ContentUris.withAppendedId(
                    DlnaUtil.CONTENT_URI, rowId);
            
        } else if (sURLMatcher.match(url) == LOCALCONTENT) {

            // The local branch defaults only the eleven columns its table shares with
            // remotecontent.
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            if (!values.containsKey("obj_title")) {
                values.put("obj_title", "");
            }
            
            if (!values.containsKey("obj_id")) {
                values.put("obj_id", "");
            }
            
            if (!values.containsKey("obj_parent_id")) {
                values.put("obj_parent_id", "");
            }
            
            if (!values.containsKey("obj_fullpath")) {
                values.put("obj_fullpath", "");
            }
            
            if (!values.containsKey("obj_url")) {
                values.put("obj_url", "");
            }
            
            if (!values.containsKey("obj_pInfo")) {
                values.put("obj_pInfo", "");
            }
            
            if (!values.containsKey("obj_type")) {
                values.put("obj_type", 0);
            }
            
            if (!values.containsKey("obj_children")) {
                values.put("obj_children", 0);
            }
            
            if (!values.containsKey("obj_duration")) {
                values.put("obj_duration", "");
            }
            
            if (!values.containsKey("obj_num_items")) {
                values.put("obj_num_items", 0);
            }
            
            if (!values.containsKey("obj_service_id")) {
                values.put("obj_service_id", 0);
            }
            
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            if (sURLMatcher.match(url) == REMOTECONTENT) {
                rowId = db.insert(TABLE_NAME, "obj_title", values);
            } else if (sURLMatcher.match(url) == LOCALCONTENT) {
                rowId = db.insert(LOCAL_TABLE_NAME, "obj_title", values);
            }

            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            // Here the id is appended to the request URI itself, e.g. .../localcontent/7.
            newUrl = ContentUris.withAppendedId(url, rowId);

        } else if (sURLMatcher.match(url) == VIDEOCONTENT) {

            // Same defaults as the local branch, because videocontent has the same columns as
            // localcontent.
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            if (!values.containsKey("obj_title")) {
                values.put("obj_title", "");
            }
            
            if (!values.containsKey("obj_id")) {
                values.put("obj_id", "");
            }
            
            if (!values.containsKey("obj_parent_id")) {
                values.put("obj_parent_id", "");
            }
            
            if (!values.containsKey("obj_fullpath")) {
                values.put("obj_fullpath", "");
            }
            
            if (!values.containsKey("obj_url")) {
                values.put("obj_url", "");
            }
            
            if (!values.containsKey("obj_pInfo")) {
                values.put("obj_pInfo", "");
            }
            
            if (!values.containsKey("obj_type")) {
                values.put("obj_type", 0);
            }
            
            if (!values.containsKey("obj_children")) {
                values.put("obj_children", 0);
            }
            
            if (!values.containsKey("obj_duration")) {
                values.put("obj_duration", "");
            }
            
            if (!values.containsKey("obj_num_items")) {
                values.put("obj_num_items", 0);
            }
            
            if (!values.containsKey("obj_service_id")) {
                values.put("obj_service_id", 0);
            }

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            if (sURLMatcher.match(url) == VIDEOCONTENT) {
                rowId = db.insert(VIDEO_TABLE_NAME, "obj_title", values);
            }

            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            newUrl = ContentUris.withAppendedId(url, rowId);

        } else {
            // Unknown URIs fail before any database is opened or any notification is sent.
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        // Notification goes to the returned row URI, not to url; a cursor registered on a parent
        // of that URI receives it through descendant matching.
        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count;
        // As in update, the database is opened before the URI is checked.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sURLMatcher.match(url)) {
            case REMOTECONTENT:
                // A null where deletes every row of the table and returns how many were removed.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;
            case LOCALCONTENT:
                count = db.delete(LOCAL_TABLE_NAME, where, whereArgs);
                break;
            case VIDEOCONTENT:
                count = db.delete(VIDEO_TABLE_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Notifies the request URI after every delete, including one that removed nothing.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Call only when the provider is finished: the other methods dereference mOpenHelper without a
     * null check, and a second call does nothing because the field is then null.
     */
    public void close() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /**
     * Creates and versions the dlnapicture.db file holding the three tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "dlnapicture.db";
        /**
         * Raising this number makes the platform call onUpgrade, which here discards every stored
         * row.
         */
        private static final int DATABASE_VERSION = 2;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // remotecontent has four more columns than the other two tables. IF NOT EXISTS lets
            // onUpgrade call this again without failing on a table that is still present.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "(id INTEGER PRIMARY KEY,"
                    + "obj_title TEXT, obj_id TEXT, obj_parent_id TEXT, obj_fullpath TEXT, "
                    + "obj_url TEXT, obj_pInfo TEXT, obj_type INTEGER, obj_children INTEGER, "
                    + "obj_duration TEXT, obj_service_id INTEGER, obj_num_items INTEGER, "
                    + "obj_size LONG, obj_resolution TEXT, obj_creation_date TEXT, obj_thumburl TEXT);");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + LOCAL_TABLE_NAME
                    + "(id INTEGER PRIMARY KEY,"
                    + "obj_title TEXT, obj_id TEXT, obj_parent_id TEXT, obj_fullpath TEXT, "
                    + "obj_url TEXT, obj_pInfo TEXT, obj_type INTEGER, obj_children INTEGER, "
                    + "obj_duration TEXT, obj_service_id INTEGER, obj_num_items INTEGER"
                    + ");");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + VIDEO_TABLE_NAME
                    + "(id INTEGER PRIMARY KEY,"
                    + "obj_title TEXT, obj_id TEXT, obj_parent_id TEXT, obj_fullpath TEXT, "
                    + "obj_url TEXT, obj_pInfo TEXT, obj_type INTEGER, obj_children INTEGER, "
                    + "obj_duration TEXT, obj_service_id INTEGER, obj_num_items INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int currentVersion) {
            // The old and new version numbers are ignored: every table is dropped and rebuilt
            // empty, so stored rows do not survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + LOCAL_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
            onCreate(db);
        }
        
        @Override
        public void close() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "Closing database");
            }
            // getWritableDatabase opens the database, creating or upgrading it if needed, before
            // it is closed.
            SQLiteDatabase db = this.getWritableDatabase();
            db.close();
            super.close();
        }
    }

}
