/*
 * Stand-in for the platform's com.motorola.blur.util.location.GeoTaggingUtils: whether the device
 * geotags pictures, the user's choice to share location tags (a preference), a notice that
 * location goes out with shared pictures, and copies of pictures with the GPS EXIF tags removed.
 */
package com.motorola.blur.util.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class GeoTaggingUtils {
    public static final String PREF_USER_PREF = "geo_tagging_user_pref";
    private static final String CHANNEL = "location_sharing";

    public enum UserPref {
        DO_NOT_SHARE_GEO_TAGS, SHARE_GEO_TAGS
    }

    private GeoTaggingUtils() {
    }

    public static boolean GeoTaggingFeatureEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static UserPref getUserPref(Context context) {
        String pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_USER_PREF, UserPref.DO_NOT_SHARE_GEO_TAGS.name());
        return UserPref.SHARE_GEO_TAGS.name().equals(pref)
                ? UserPref.SHARE_GEO_TAGS : UserPref.DO_NOT_SHARE_GEO_TAGS;
    }

    public static void showLocationSharingNotification(Context context, ArrayList<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Location sharing",
                NotificationManager.IMPORTANCE_LOW));
        nm.notify(CHANNEL, 0, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle("Location shared")
                .setContentText(uris.size() + " item(s) shared with their location")
                .setAutoCancel(true).build());
    }

    public static ArrayList<Uri> getLocInfoRemovedUri(Context context, ArrayList<Uri> uris)
            throws IOException, IllegalArgumentException {
        ArrayList<Uri> result = new ArrayList<Uri>();
        for (Uri uri : uris) {
            result.add(getLocInfoRemovedUri(context, uri, true));
        }
        return result;
    }

    /**
     * Returns a file Uri of a copy without GPS tags, or the given Uri when the user shares geo
     * tags and removal is not forced. The copy lives in .GeoTagTempDir/loc_info_removed/
     * <hash of the original folder>/<original name>.
     */
    public static Uri getLocInfoRemovedUri(Context context, Uri uri, boolean force)
            throws IOException, IllegalArgumentException {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        if (!force && getUserPref(context) == UserPref.SHARE_GEO_TAGS) {
            return uri;
        }
        File src = new File(getPath(context, uri));
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), ".GeoTagTempDir/loc_info_removed/"
                + String.valueOf(src.getParent()).hashCode());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File copy = new File(dir, src.getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        ExifInterface exif = new ExifInterface(copy.getAbsolutePath());
        boolean changed = false;
        try {
            for (Field f : ExifInterface.class.getFields()) {
                String tag = f.getName().startsWith("TAG_GPS_") ? (String) f.get(null) : null;
                if (tag != null && exif.getAttribute(tag) != null) {
                    exif.setAttribute(tag, null);
                    changed = true;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        if (changed) {
            exif.saveAttributes();
        }
        return Uri.fromFile(copy);
    }

    private static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[] {"_data"}, null,
                null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        }
        throw new IllegalArgumentException("no file for " + uri);
    }
}
