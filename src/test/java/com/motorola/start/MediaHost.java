package com.motorola.start;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.motorola.android.provider.MediaProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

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
        if (picturesFolderOrNull != null) {
            MediaProviderStandIn.addFolder(app.getContentResolver(), picturesFolderOrNull);
        }
    }
}
