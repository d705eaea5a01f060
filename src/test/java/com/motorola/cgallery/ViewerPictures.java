package com.motorola.cgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.motorola.start.MediaHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Pictures for the viewer tests: solid JPEGs put into the media provider stand-in. */
public final class ViewerPictures {
    private ViewerPictures() {
    }

    /** Writes one 320x240 JPEG per name into folder and registers the media stand-in with them. */
    public static void put(Application app, File folder, String... names) throws Exception {
        int i = 0;
        for (String name : names) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40 * i, 255 - 40 * i, 128));
            File f = new File(folder, name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            f.setLastModified(1000000000000L + 1000L * i++);
        }
        MediaHost.register(app, folder);
    }

    /** The content Uri of the picture with this title. */
    public static Uri uriOf(Application app, String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title=?", new String[] {title}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    /** Runs the main looper for frames x stepMs, letting worker threads post back and drawing each frame as the display does. */
    public static void play(Activity activity, int frames, long stepMs) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            decor.draw(frame);
        }
    }
}
