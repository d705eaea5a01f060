package com.motorola.start;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's wallpaper service (use with @Config(shadows = WallpaperHost.class)):
 * a 480x854 home screen that keeps the bitmap it is given. Robolectric's own wallpaper shadow
 * does not load with the API-35 framework.
 */
@Implements(WallpaperManager.class)
public class WallpaperHost {
    private static Bitmap sWallpaper;

    public static Bitmap wallpaper() {
        return sWallpaper;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 480;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 854;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
    }

    @Resetter
    public static void reset() {
        sWallpaper = null;
    }
}
