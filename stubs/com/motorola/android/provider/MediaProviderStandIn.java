/*
 * Stand-in for the device's media provider: the MediaStore "media" authority (images, video, their
 * thumbnails, and the MediaStoreMotExt visual/multishot/speed-data URIs) and the "mediaextensions"
 * authority of MediaStoreMotExtensions (images, video, visual media, attributes such as tags and
 * album associations, albums, tags). One SQLite database: images and videos are rows of "files";
 * visual media, thumbnails, tags and album counts are views over it. addFolder fills it from a
 * folder of pictures.
 */
package com.motorola.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class MediaProviderStandIn extends ContentProvider {
    private static final String IMAGE = DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Image.TYPE);
    private static final String VIDEO = DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Video.TYPE);
    private static final String ASSOCIATION = DatabaseUtils.sqlEscapeString(
            MediaStoreMotExtensions.CommonMediaAttributes.AlbumAssociation.CONTENT_ITEM_TYPE);
    private static final String TAG_TYPES = "(" + DatabaseUtils.sqlEscapeString(
            MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE) + ","
            + DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE) + ")";

    private static final String[] SCHEMA = {
        "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " _size INTEGER, mime_type TEXT, media_type INTEGER, title TEXT, description TEXT, location TEXT,"
            + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, latitude REAL, longitude REAL,"
            + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER, duration INTEGER, resolution TEXT,"
            + " bucket_id TEXT, bucket_display_name TEXT, mini_thumb_magic INTEGER, multiburst_group_id TEXT,"
            + " shooting_mode INTEGER DEFAULT 0, drm_type INTEGER DEFAULT 0)",
        "CREATE VIEW visual AS SELECT *, CASE media_type WHEN 1 THEN " + IMAGE + " ELSE " + VIDEO
            + " END AS media_type_uri FROM files WHERE media_type IN (1,3)",
        "CREATE TABLE motorola_mediaAttributes (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER,"
            + " media_type_uri TEXT, attribute_mimetype TEXT, attribute_data1, attribute_data2, attribute_data3,"
            + " attribute_data4, attribute_data5, attribute_data6, attribute_data7)",
        "CREATE VIEW visual_attributes AS SELECT v.*, a.media_id, a.attribute_mimetype, a.attribute_data1,"
            + " a.attribute_data2, a.attribute_data3, a.attribute_data4, a.attribute_data5, a.attribute_data6,"
            + " a.attribute_data7 FROM visual v JOIN motorola_mediaAttributes a"
            + " ON a.media_id = v._id AND a.media_type_uri = v.media_type_uri",
        "CREATE VIEW tags AS SELECT min(_id) AS _id, attribute_data1, media_id, media_type_uri, count(*) AS _count"
            + " FROM motorola_mediaAttributes WHERE attribute_mimetype IN " + TAG_TYPES + " GROUP BY attribute_data1",
        "CREATE TABLE motorola_albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_title TEXT, album_caption TEXT,"
            + " album_description TEXT, album_location TEXT, album_date_created TEXT, album_date_modified TEXT,"
            + " album_cover_uri TEXT, album_cover_id TEXT)",
        "CREATE VIEW albums AS SELECT b.*, (SELECT count(*) FROM motorola_mediaAttributes a WHERE"
            + " a.attribute_mimetype = " + ASSOCIATION + " AND a.attribute_data2 = b._id AND a.media_type_uri = "
            + IMAGE + ") AS album_count_images, (SELECT count(*) FROM motorola_mediaAttributes a WHERE"
            + " a.attribute_mimetype = " + ASSOCIATION + " AND a.attribute_data2 = b._id AND a.media_type_uri = "
            + VIDEO + ") AS album_count_videos FROM motorola_albums b",
        "CREATE VIEW image_thumbnails AS SELECT _id, _id AS image_id, _data, 1 AS kind, width, height FROM files"
            + " WHERE media_type = 1",
        "CREATE VIEW video_thumbnails AS SELECT _id, _id AS video_id, _data, 1 AS kind, width, height FROM files"
            + " WHERE media_type = 3",
        "CREATE TABLE multishots (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER,"
            + " multiburst_group_id TEXT, sequence_number INTEGER)",
        "CREATE TABLE speeddata (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT)",
    };

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The database has no file name, so it lives in memory and starts empty each time the
        // provider is created, unlike the device's media provider, which keeps its rows in a
        // database file across restarts.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** {table or view read, table written, condition of the URI or null, media_type of an insert or null}. */
    private static String[] route(Uri uri) {
        String path = TextUtils.join("/", uri.getPathSegments().subList(1, uri.getPathSegments().size()))
                .replaceFirst("/\\d+$", "");
        String id = isItem(uri) ? "_id=" + ContentUris.parseId(uri) : null;
        switch (path) {
            case "images/media": return new String[] { "files", "files", and("media_type=1", id), "1" };
            case "video/media": return new String[] { "files", "files", and("media_type=3", id), "3" };
            case "file": return new String[] { "files", "files", id, null };
            case "visual": return new String[] { "visual", "files", and("media_type IN (1,3)", id), null };
            case "visual_attributes": return new String[] { "visual_attributes", null, id, null };
            // Both thumbnail views give the original media file as _data, with the media row's own
            // _id and size, where a device's media store lists separately generated, smaller
            // thumbnail files.
            case "images/thumbnails": return new String[] { "image_thumbnails", null, id, null };
            case "video/thumbnails": return new String[] { "video_thumbnails", null, id, null };
            case "images/multishots": return new String[] { "multishots", "multishots", id, null };
            case "images/speeddata": return new String[] { "speeddata", "speeddata", id, null };
            case "attributes":
                return new String[] { "motorola_mediaAttributes", "motorola_mediaAttributes", id, null };
            case "albums": return new String[] { "albums", "motorola_albums", id, null };
            case "tags": return new String[] { "tags", null, id, null };
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") && uri.getPathSegments().size() > 2;
    }

    private static String and(String a, String b) {
        return b == null ? a : a == null ? b : "(" + a + ") AND (" + b + ")";
    }

    private static String writable(Uri uri, String[] r) {
        if (r[1] == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return r[1];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().endsWith("/media_scanner")) { // no scan is running: no row
            return new MatrixCursor(new String[] { "volume" });
        }
        String[] r = route(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(r[0]);
        qb.setDistinct("true".equals(uri.getQueryParameter("distinct")));
        String groupBy = uri.getQueryParameter("group_by");
        if (groupBy == null) {
            groupBy = uri.getQueryParameter("groupby");
        }
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, and(r[2], selection), selectionArgs,
                groupBy, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] r = route(uri);
        ContentValues v = new ContentValues(values);
        if (r[3] != null) {
            v.put("media_type", Integer.parseInt(r[3]));
        }
        long id = mHelper.getWritableDatabase().insert(writable(uri, r), null, v);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(isItem(uri) ? Uri.parse(uri.toString().replaceFirst("/\\d+$", "")) : uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        int n = mHelper.getWritableDatabase().update(writable(uri, r), values, and(r[2], selection), selectionArgs);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        if ("files".equals(r[1])) { // as on the device, a deleted media row takes its file along
            try (Cursor c = mHelper.getReadableDatabase().query("files", new String[] { "_data" },
                    and(r[2], selection), selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        int n = mHelper.getWritableDatabase().delete(writable(uri, r), and(r[2], selection), selectionArgs);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    private void notifyChange() {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(MediaStoreMotExtensions.AUTHORITY_EXTERNAL_URI, null);
        cr.notifyChange(Uri.parse("content://media/external"), null);
    }

    @Override
    public String getType(Uri uri) {
        // A collection URI such as images/media gives null here, where the platform's media
        // provider returns a directory MIME type such as vnd.android.cursor.dir/image; only item
        // URIs get their row's mime_type.
        try (Cursor c = isItem(uri) ? query(uri, new String[] { "mime_type" }, null, null, null) : null) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = isItem(uri) ? query(uri, new String[] { "_data" }, null, null, null) : null) {
            if (c == null || !c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Inserts every JPEG, PNG and MP4 file under folder (subfolders too) as an image or video row,
     * with its EXIF date taken, GPS position, orientation and size where present. Returns the count.
     */
    public static int addFolder(ContentResolver cr, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int count = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += addFolder(cr, f);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            String mime = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : null;
            if (mime == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            String parent = f.getParentFile().getAbsolutePath();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            v.put("_size", f.length());
            v.put("mime_type", mime);
            v.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
            v.put("bucket_display_name", f.getParentFile().getName());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("mini_thumb_magic", f.getAbsolutePath().hashCode() & 0x7fffffff);
            long taken = f.lastModified();
            if (mime.startsWith("image/")) {
                try {
                    ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                    String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    if (date == null) {
                        date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    }
                    if (date != null) {
                        taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
                    }
                    float[] latLong = new float[2];
                    if (exif.getLatLong(latLong)) {
                        v.put("latitude", latLong[0]);
                        v.put("longitude", latLong[1]);
                    }
                    int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    v.put("orientation", o == 6 ? 90 : o == 3 ? 180 : o == 8 ? 270 : 0);
                    v.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
                    v.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
                } catch (IOException | ParseException e) {
                    android.util.Log.w("MediaProviderStandIn", "No EXIF read from " + f + ": " + e);
                }
            }
            v.put("datetaken", taken);
            cr.insert(mime.startsWith("image/") ? android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
            count++;
        }
        return count;
    }
}
