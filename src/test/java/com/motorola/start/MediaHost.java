package com.motorola.start;

import android.app.Application;
import android.content.pm.ProviderInfo;

import com.motorola.android.provider.MediaProviderStandIn;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Registers the media provider stand-in (authorities "media" and "mediaextensions", as the device
 * has them) with Robolectric, and fills it from a folder of pictures when one is given.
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
        if (picturesFolderOrNull != null) {
            MediaProviderStandIn.addFolder(app.getContentResolver(), picturesFolderOrNull);
        }
    }
}
