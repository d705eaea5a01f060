/*
 * Stand-in for the remote-media service's provider: the media of the user's computers, kept in
 * SQLite. A computer is a row of the servers table whose "folder" is a directory on this machine;
 * inserting one scans that folder (one album per directory, one media row per picture or video).
 * remote_server_available says whether the computer is online; updating it notifies the app.
 * Also serves the settings row of com.motorola.motoconnect.api.SettingsStore, and the file bytes
 * of a media row (openFile on visual/media/#) while its computer is online.
 */
package com.motorola.providers.media.remote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.motorola.connectedMedia.MotoConnectServiceUtils;
import com.motorola.motoconnect.api.SettingsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class RemoteMediaProvider extends ContentProvider {
    /** Raw folder rows of the computers (_id, remote_server_id, parent, name, _data). */
    public static final Uri FOLDERS_URI = Uri.withAppendedPath(RemoteMediaStore.BASE, "folders");
    public static final String ACTION_ONLINE_STATUS_CHANGED = "com.motorola.zumocast.status.ONLINE_STATUS_CHANGED";

    private static final int VISUAL = 1, VISUAL_ID = 2, IMAGES = 3, IMAGES_ID = 4, VIDEO = 5,
            ALBUMS = 6, MEMBERS = 7, SERVERS = 8, FOLDERS = 9, SETTINGS = 10;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = RemoteMediaStore.AUTHORITY;
        sMatcher.addURI(a, "visual/media", VISUAL);
        sMatcher.addURI(a, "visual/media/#", VISUAL_ID);
        sMatcher.addURI(a, "images/media", IMAGES);
        sMatcher.addURI(a, "images/media/#", IMAGES_ID);
        sMatcher.addURI(a, "video/media", VIDEO);
        sMatcher.addURI(a, "visual/albums", ALBUMS);
        sMatcher.addURI(a, "visual/albums/#/members", MEMBERS);
        sMatcher.addURI(a, "servers", SERVERS);
        sMatcher.addURI(a, "folders", FOLDERS);
        sMatcher.addURI(SettingsStore.AUTHORITY, "settings", SETTINGS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "remotemedia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE servers (_id INTEGER PRIMARY KEY, remote_server_id TEXT UNIQUE,"
                        + " remote_server_name TEXT, folder TEXT, remote_server_available INTEGER DEFAULT 1,"
                        + " remote_server_auto_upload_capable INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, remote_server_id TEXT,"
                        + " parent INTEGER, name TEXT, _data TEXT, album_id TEXT)");
                db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, remote_server_id TEXT, album INTEGER,"
                        + " remote_file_id TEXT, _data TEXT, _size INTEGER, title TEXT, description TEXT,"
                        + " mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                        + " datetaken_year INTEGER, datetaken_month INTEGER, datetaken_week INTEGER,"
                        + " datetaken_day INTEGER, bucket_id TEXT, bucket_display_name TEXT, location TEXT,"
                        + " latitude REAL, longitude REAL, orientation INTEGER DEFAULT 0, width INTEGER,"
                        + " height INTEGER, duration INTEGER, resolution TEXT, category TEXT,"
                        + " mini_thumb_magic INTEGER, protect_status INTEGER DEFAULT 0,"
                        + " user_downloaded INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW visual AS SELECT media.*, servers.remote_server_available AS"
                        + " remote_server_available, servers.remote_server_name AS remote_server_name"
                        + " FROM media LEFT JOIN servers USING (remote_server_id)");
                db.execSQL("CREATE VIEW album_list AS SELECT a._id AS _id, a.name AS name, a.album_id AS album_id,"
                        + " a._data AS _data, a.remote_server_id AS remote_server_id,"
                        + " s.remote_server_available AS remote_server_available, count(m._id) AS _count,"
                        + " max(m.datetaken) / 1000 AS latest_timestamp, min(m.datetaken) / 1000 AS earliest_timestamp,"
                        + " (SELECT c.remote_file_id FROM media c WHERE c.album = a._id ORDER BY c.datetaken DESC"
                        + " LIMIT 1) AS cover_file_id FROM albums a JOIN media m ON m.album = a._id"
                        + " LEFT JOIN servers s ON s.remote_server_id = a.remote_server_id GROUP BY a._id");
                db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, enabled TEXT DEFAULT 'false',"
                        + " upload_server_id TEXT, upload_restrictions INTEGER DEFAULT 0,"
                        + " upload_while_charging TEXT DEFAULT 'false', allow_cellular_uploads TEXT DEFAULT 'false',"
                        + " timer_interval INTEGER DEFAULT 0, upload_existing TEXT DEFAULT 'false',"
                        + " au_feature_enabled TEXT DEFAULT 'false')");
                db.execSQL("INSERT INTO settings (_id) VALUES (1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = selectionArgs;
        switch (sMatcher.match(uri)) {
            case VISUAL:
                qb.setTables("visual");
                break;
            case VISUAL_ID:
            case IMAGES_ID:
                qb.setTables("visual");
                qb.appendWhere("_id = ?");
                args = prepend(uri.getLastPathSegment(), selectionArgs);
                break;
            case IMAGES:
                qb.setTables("visual");
                qb.appendWhere("mime_type LIKE 'image/%'");
                break;
            case VIDEO:
                qb.setTables("visual");
                qb.appendWhere("mime_type LIKE 'video/%'");
                break;
            case ALBUMS:
                qb.setTables("album_list");
                break;
            case MEMBERS:
                qb.setTables("visual");
                qb.appendWhere("album = ?");
                args = prepend(uri.getPathSegments().get(2), selectionArgs);
                break;
            case SERVERS:
                qb.setTables("servers");
                break;
            case FOLDERS:
                qb.setTables("albums");
                break;
            case SETTINGS:
                qb.setTables("settings");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, args,
                uri.getQueryParameter("group_by"), null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static String[] prepend(String first, String[] rest) {
        String[] args = new String[rest == null ? 1 : rest.length + 1];
        args[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, args, 1, rest.length);
        }
        return args;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a computer (servers row with its folder) and scans the folder. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sMatcher.match(uri) != SERVERS) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            id = db.insertOrThrow("servers", null, values);
            String serverId = values.getAsString("remote_server_id");
            File folder = new File(values.getAsString("folder"));
            scan(db, serverId, folder, null, values.getAsString("remote_server_name"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyServers(getContext());
        Intent status = new Intent(MotoConnectServiceUtils.ACTION_STATUS);
        status.putExtra(MotoConnectServiceUtils.EXTRA_STATUS,
                MotoConnectServiceUtils.MotoConnectStatusObserver.MotoConnectStatus.SYNCING_FINISHED.name());
        getContext().sendStickyBroadcast(status);
        return ContentUris.withAppendedId(uri, id);
    }

    private void scan(SQLiteDatabase db, String serverId, File dir, Long parent, String name) {
        ContentValues album = new ContentValues();
        album.put("remote_server_id", serverId);
        album.put("parent", parent);
        album.put("name", name);
        album.put("_data", dir.getAbsolutePath());
        String bucketId = String.valueOf(dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        album.put("album_id", bucketId);
        long albumId = db.insertOrThrow("albums", null, album);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(db, serverId, f, albumId, f.getName());
                continue;
            }
            String mime = mimeType(f.getName());
            if (mime == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("remote_server_id", serverId);
            v.put("album", albumId);
            v.put("_data", f.getAbsolutePath());
            v.put("_size", f.length());
            String title = f.getName();
            v.put("title", title.lastIndexOf('.') > 0 ? title.substring(0, title.lastIndexOf('.')) : title);
            v.put("mime_type", mime);
            v.put("date_added", System.currentTimeMillis() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("bucket_id", bucketId);
            v.put("bucket_display_name", name);
            long taken = f.lastModified();
            if (mime.startsWith("image/")) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                v.put("width", o.outWidth);
                v.put("height", o.outHeight);
                try {
                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                    float[] latLong = new float[2];
                    if (exif.getLatLong(latLong)) {
                        v.put("latitude", (double) latLong[0]);
                        v.put("longitude", (double) latLong[1]);
                    }
                    int o2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    v.put("orientation", o2 == 6 ? 90 : o2 == 3 ? 180 : o2 == 8 ? 270 : 0);
                    String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    if (date != null) {
                        taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
                    }
                } catch (Exception e) {
                    // no readable EXIF: file time and no position
                }
            }
            v.put("datetaken", taken);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(taken);
            v.put("datetaken_year", c.get(Calendar.YEAR));
            v.put("datetaken_month", c.get(Calendar.MONTH) + 1);
            v.put("datetaken_week", c.get(Calendar.WEEK_OF_YEAR));
            v.put("datetaken_day", c.get(Calendar.DAY_OF_MONTH));
            long id = db.insertOrThrow("media", null, v);
            ContentValues fileId = new ContentValues();
            fileId.put("remote_file_id", String.valueOf(id));
            db.update("media", fileId, "_id = ?", new String[] {String.valueOf(id)});
        }
    }

    static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image/" + ext;
            case "mp4":
            case "3gp":
            case "webm":
                return "video/" + (ext.equals("3gp") ? "3gpp" : ext);
            default:
                return null;
        }
    }

    /**
     * servers: a computer's name or online state (remote_server_available); media rows by id:
     * location, user_downloaded; settings: flags stored as "true"/"false".
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sMatcher.match(uri)) {
            case SERVERS:
                count = db.update("servers", values, selection, selectionArgs);
                notifyServers(getContext());
                getContext().sendBroadcast(new Intent(ACTION_ONLINE_STATUS_CHANGED));
                return count;
            case VISUAL_ID:
            case IMAGES_ID:
                count = db.update("media", values, "_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SETTINGS:
                ContentValues text = new ContentValues();
                for (Map.Entry<String, Object> e : values.valueSet()) {
                    Object o = e.getValue();
                    text.put(e.getKey(), o == null ? null : o.toString());
                }
                count = db.update("settings", text, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("update " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static void notifyServers(Context context) {
        context.getContentResolver().notifyChange(RemoteMediaStore.RemoteServers.CONTENT_URI, null);
        context.getContentResolver().notifyChange(RemoteMediaStore.BASE, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    /** The bytes of a media row, readable only while its computer is online. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {"_data", "remote_server_available"}, null, null, null);
        try {
            if (!c.moveToFirst() || c.getInt(1) <= 0) {
                throw new FileNotFoundException("not available: " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }
}
