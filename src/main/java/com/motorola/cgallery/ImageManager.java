/*
 * Gives the viewers a small read-only view of media-store picture rows, plus a way to add new JPEG
 * rows and write their files. loadImage queries one row by Uri and copies its columns into an
 * IImage, closing the cursor before returning; makeImageList and storeImage both go through it.
 * Storing a picture takes two calls: addImage inserts the row with its file path, then storeImage
 * reads that path back, writes the bytes while holding the object's lock and updates size and
 * orientation. The lock is the ImageManager object itself, so only callers sharing the instance()
 * singleton exclude each other.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;

import com.motorola.blur.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The media store's pictures as seen by the viewers: look one up by Uri, add a new picture row and
 * write its file. Also the lock that readers and writers of picture files share.
 */
public class ImageManager {
    private static final String TAG = "ImageManager";
    /**
     * Created lazily, under the class lock, by instance().
     */
    private static ImageManager sInstance;

    public static class SDFullException extends Exception {
    }

    public static class ImageSizeTooBigException extends Exception {
    }

    public interface IImage {
        Uri getUri();

        Long getPrimaryKey();

        long fullSizeImageId();

        String getDataPath();

        String getDisplayName();

        String getMimeType();

        int getWidth();

        int getHeight();

        String getRemoteServerId();

        String getRemoteFileId();
    }

    public interface IImageList {
        IImage getImageForUri(Uri uri);
    }

    /**
     * Synchronized so that two first callers cannot create two instances, which would split the
     * file lock.
     */
    public static synchronized ImageManager instance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    public static boolean isImageMimeType(String mimeType) {
        // Null-safe prefix test. For example, "image/png" gives true, while "video/mp4" and null
        // give false.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isImage(IImage image) {
        return image != null && isImageMimeType(image.getMimeType());
    }

    /** The list of the media store rows under uri; sort and the last two are not used here. */
    public static IImageList makeImageList(Uri uri, Context context, int sort, String bucketId,
            String where) {
        final ContentResolver cr = context.getContentResolver();
        // Every lookup queries the provider again and nothing is cached. The inner uri parameter
        // shadows the outer one, so any row Uri can be looked up.
        return new IImageList() {
            public IImage getImageForUri(Uri uri) {
                return loadImage(cr, uri);
            }
        };
    }

    /**
     * Returns null when the query returns no cursor or the Uri matches no row. Only the first row
     * is read.
     */
    private static IImage loadImage(ContentResolver cr, final Uri uri) {
        Cursor c = cr.query(uri, new String[] { MediaColumns._ID, MediaColumns.DATA,
                MediaColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE, MediaColumns.WIDTH,
                MediaColumns.HEIGHT }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Values are copied out before the finally block closes the cursor, so the returned
            // IImage never touches a closed cursor.
            final long id = c.getLong(0);
            final String data = c.getString(1);
            final String name = c.getString(2);
            final String mime = c.getString(3);
            final int width = c.getInt(4);
            final int height = c.getInt(5);
            return new IImage() {
                public Uri getUri() { return uri; }
                public Long getPrimaryKey() { return id; }
                public long fullSizeImageId() { return id; }
                public String getDataPath() { return data; }
                public String getDisplayName() {
                    // Falls back to the file's last path segment, so dir/a.jpg gives a.jpg. It
                    // returns null only when both columns are null.
                    return name != null ? name : (data != null ? new File(data).getName() : null);
                }
                public String getMimeType() { return mime; }
                public int getWidth() { return width; }
                public int getHeight() { return height; }
                public String getRemoteServerId() { return null; }
                public String getRemoteFileId() { return null; }
            };
        } finally {
            c.close();
        }
    }

    public Uri addImage(Context context, ContentResolver cr, String title, String description,
            long dateTaken, Location location, int orientation, String directory,
            String filename) {
        ContentValues values = new ContentValues();
        // A null title falls back to the file name.
        values.put(Images.Media.TITLE, title != null ? title : filename);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.DESCRIPTION, description);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        // Always recorded as JPEG, which matches what storeImage writes.
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, orientation);
        // storeImage later reads this path back from the row. A directory ending in a slash would
        // produce a double slash in the path.
        values.put(Images.Media.DATA, directory + "/" + filename);
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        // Returns the new row's Uri, which is the uri to pass to storeImage.
        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes the picture (jpeg if given, else source as JPEG) into the file of the row uri. */
    public Future<Boolean> storeImage(final Uri uri, Context context, final ContentResolver cr,
            final int orientation, final Bitmap source, final byte[] jpegData) {
        // The task runs on the caller's thread before this method returns, so the Future is
        // already done. Failures such as a missing row or an IO error surface from get() as an
        // ExecutionException instead of being thrown here.
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                IImage image = loadImage(cr, uri);
                if (image == null || image.getDataPath() == null) {
                    throw new IllegalArgumentException("no such picture " + uri);
                }
                File file = new File(image.getDataPath());
                // Creates any missing directories; a bare file name with no parent skips this
                // step.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // The write holds the instance lock so that code locking the same object never
                // sees a half-written file.
                synchronized (ImageManager.this) {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // jpegData takes precedence when given. Otherwise source is encoded as
                        // JPEG at quality 90, so source must then be non-null.
                        if (jpegData != null) {
                            out.write(jpegData);
                        } else {
                            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                    } finally {
                        out.close();
                    }
                }
                ContentValues values = new ContentValues();
                values.put(Images.Media.ORIENTATION, orientation);
                // The length is read after the stream has been closed, so it is the full written
                // size.
                values.put(Images.Media.SIZE, file.length());
                cr.update(uri, values, null, null);
                Logger.d(TAG, "stored ", uri, " in ", file);
                return true;
            }
        });
        task.run();
        return task;
    }
}
