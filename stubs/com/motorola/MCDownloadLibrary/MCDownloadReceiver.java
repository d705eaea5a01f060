/*
 * Stand-in for the remote-media download service: answers com.motorola.MCDownload.RequestDownload
 * by copying the requested items of online computers into the device's storage
 * (Pictures/<computer> or Movies/<computer>), adding each copy to the media store and marking the
 * remote row user_downloaded. Request types as the app sends them: 7 images and 8 videos by row id
 * (IdList), 9 the members of an album (uri), 10 images at the locations in IdList, 11 a timeline
 * group (MCTimeLineData in "object"), 12 nodes of the combined folder tree ("objectList");
 * serverIdList limits types 9-11 to those computers.
 */
package com.motorola.MCDownloadLibrary;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.providers.media.remote.RemoteMediaProvider;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MCDownloadReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.motorola.MCDownload.RequestDownload";
    private static final String TAG = "MCDownloadReceiver";
    private static final String[] ROW = {"_id", "_data", "title", "mime_type", "datetaken",
            "remote_server_name", "orientation", "latitude", "longitude"};

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = intent.getParcelableExtra("uri");
        int type = intent.getIntExtra("requestType", 0);
        List<String> ids = intent.getStringArrayListExtra("IdList");
        List<String> servers = intent.getStringArrayListExtra("serverIdList");
        StringBuilder where = new StringBuilder("remote_server_available > 0");
        List<String> args = new ArrayList<String>();
        if (type == 7 || type == 8) {
            in(where, args, "_id", ids);
        } else if (type == 12) {
            ArrayList<ZumoCombinedAggregate> nodes = intent.getParcelableArrayListExtra("objectList");
            uri = RemoteMediaStore.VisualMedia.REMOTE_CONTENT_URI;
            where.append(" AND (0");
            for (ZumoCombinedAggregate node : nodes) {
                if (node.isLeaf()) {
                    where.append(" OR _id = ?");
                    args.add(String.valueOf(node.getMediaId()));
                } else {
                    String folder = folderPath(cr, node) + File.separator;
                    where.append(" OR (remote_server_id = ? AND substr(_data, 1, ?) = ?)");
                    args.add(node.getServerId());
                    args.add(String.valueOf(folder.length()));
                    args.add(folder);
                }
            }
            where.append(")");
        } else {
            in(where, args, "remote_server_id", servers);
            if (type == 10) {
                in(where, args, "location", ids);
            } else if (type == 11) {
                MCTimeLineData t = intent.getParcelableExtra("object");
                part(where, args, "datetaken_year", t.mYear);
                part(where, args, "datetaken_month", t.mMonth);
                part(where, args, "datetaken_week", t.mWeek);
                part(where, args, "datetaken_day", t.mDay);
            }
        }
        Cursor c = cr.query(uri, ROW, where.toString(), args.toArray(new String[0]), null);
        while (c != null && c.moveToNext()) {
            try {
                download(context, c);
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + c.getString(1), e);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private static void in(StringBuilder where, List<String> args, String column, List<String> values) {
        where.append(" AND ").append(column).append(" IN (");
        for (int i = 0; values != null && i < values.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
            args.add(values.get(i));
        }
        where.append(")");
    }

    private static void part(StringBuilder where, List<String> args, String column, int value) {
        if (value != -1) {
            where.append(" AND ").append(column).append(" = ?");
            args.add(String.valueOf(value));
        }
    }

    private static String folderPath(ContentResolver cr, ZumoCombinedAggregate node) {
        Cursor c = cr.query(RemoteMediaProvider.FOLDERS_URI, new String[] {"_data"}, "_id = ?",
                new String[] {String.valueOf(-node.getFileId())}, null);
        String path = c.moveToFirst() ? c.getString(0) : "\u0000";
        c.close();
        return path;
    }

    private static void download(Context context, Cursor c) throws Exception {
        ContentResolver cr = context.getContentResolver();
        long id = c.getLong(0);
        String mime = c.getString(3);
        boolean video = mime.startsWith("video/");
        File dir = new File(Environment.getExternalStoragePublicDirectory(video
                ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), c.getString(5));
        dir.mkdirs();
        File target = new File(dir, new File(c.getString(1)).getName());
        Uri remote = ContentUris.withAppendedId(RemoteMediaStore.VisualMedia.REMOTE_CONTENT_URI, id);
        if (!target.exists()) {
            // the service reads its computers' folders itself; the query kept online ones only
            InputStream in = new FileInputStream(c.getString(1));
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
            v.put(MediaStore.MediaColumns.TITLE, c.getString(2));
            v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            v.put(MediaStore.MediaColumns.SIZE, target.length());
            v.put(MediaStore.MediaColumns.DATE_TAKEN, c.getLong(4));
            v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, target.lastModified() / 1000);
            if (!video) {
                v.put(MediaStore.MediaColumns.ORIENTATION, c.getInt(6));
                if (!c.isNull(7)) {
                    v.put(MediaStore.Images.ImageColumns.LATITUDE, c.getDouble(7));
                    v.put(MediaStore.Images.ImageColumns.LONGITUDE, c.getDouble(8));
                }
            }
            Uri store = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try {
                Cursor row = cr.query(cr.insert(store, v), new String[] {MediaStore.MediaColumns.DATA},
                        null, null, null);
                if (row != null && row.moveToFirst() && row.getString(0) != null) {
                    File stored = new File(row.getString(0));
                    stored.getParentFile().mkdirs();
                    target.renameTo(stored);
                }
                if (row != null) {
                    row.close();
                }
            } catch (IllegalArgumentException e) {
                // a media store that derives _data itself takes the folder instead
                v.remove(MediaStore.MediaColumns.DATA);
                v.put(MediaStore.MediaColumns.RELATIVE_PATH, (video ? Environment.DIRECTORY_MOVIES
                        : Environment.DIRECTORY_PICTURES) + "/" + dir.getName() + "/");
                Cursor row = cr.query(cr.insert(store, v), new String[] {MediaStore.MediaColumns.DATA},
                        null, null, null);
                if (row != null && row.moveToFirst() && row.getString(0) != null) {
                    File stored = new File(row.getString(0));
                    stored.getParentFile().mkdirs();
                    target.renameTo(stored);
                }
                if (row != null) {
                    row.close();
                }
            }
        }
        ContentValues done = new ContentValues();
        done.put("user_downloaded", 1);
        cr.update(remote, done, null, null);
    }
}
