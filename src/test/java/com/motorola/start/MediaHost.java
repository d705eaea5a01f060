package com.motorola.start;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.motorola.android.provider.MediaProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Registers the media provider stand-in (authorities "media" and "mediaextensions", as the device
 * has them) with Robolectric on mounted storage, and fills it from a folder of pictures when one is given.
 */
public final class MediaHost {
    private MediaHost() {
    }

    public static void register(Application app, File picturesFolderOrNull) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media;mediaextensions";
        info.packageName = app.getPackageName();
        info.name = MediaProviderStandIn.class.getName();
        Robolectric.buildContentProvider(MediaProviderStandIn.class).create(info);
        // the storage the media lives on: mounted, 1 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        // The device's runtime holds its JNI class references from the start; Robolectric's native runtime
        // looks them up at the first NIO buffer use and aborts the JVM ("Class not found: java/nio/FloatBuffer")
        // when several threads (the viewers' decoders) make that first use at once: make it here, on one thread.
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        first.copyPixelsToBuffer(ByteBuffer.allocate(first.getByteCount()));
        if (picturesFolderOrNull != null) {
            MediaProviderStandIn.addFolder(app.getContentResolver(), picturesFolderOrNull);
        }
    }

    /**
     * Puts folder's own files into the camera folder (dcim/Camera of the external storage) and
     * each of its subfolders into a folder of that name on the external storage, where the
     * device keeps them; returns the external storage.
     */
    public static File onDevice(File folder) throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        for (File f : folder.listFiles()) {
            copy(f, f.isDirectory() ? new File(storage, f.getName()) : new File(storage, "dcim/Camera/" + f.getName()));
        }
        return storage;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }
}
