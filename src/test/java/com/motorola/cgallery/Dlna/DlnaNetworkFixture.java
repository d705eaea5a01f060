package com.motorola.cgallery.Dlna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.motorola.start.DlnaHost;
import com.motorola.start.MediaHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A home network for the DLNA tests: one server (a folder of pictures) and one renderer. */
final class DlnaNetworkFixture {
    private DlnaNetworkFixture() {
    }

    /** The server "Demo server" holds Photos/beach.png and Photos/city.png; the renderer is "Living room TV". */
    static File register(Application app, File serverFolder) throws Exception {
        return register(app, serverFolder, null);
    }

    /** As above, with the device's own pictures (those in localPictures) in the media provider. */
    static File register(Application app, File serverFolder, File localPictures) throws Exception {
        picture(new File(serverFolder, "Photos/beach.png"));
        picture(new File(serverFolder, "Photos/city.png"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaHost.register(app, localPictures);
        System.setProperty("dlna.server.folder", serverFolder.getPath());
        System.setProperty("dlna.renderer", "Living room TV");
        try {
            DlnaHost.register(app);
        } finally {
            System.clearProperty("dlna.server.folder");
            System.clearProperty("dlna.renderer");
        }
        return serverFolder;
    }

    static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the device finder as its callers do and picks the device at row 0 of its list dialog. */
    static Activity pickDevice(Intent intent) {
        Activity finder = Robolectric.buildActivity(DeviceFinderGalleryActivity.class, intent).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return finder;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
