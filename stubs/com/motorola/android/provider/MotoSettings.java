/*
 * Stand-in for the device's extra settings table: kept in android.provider.Settings.System.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class MotoSettings {
    private MotoSettings() {
    }

    public static int getInt(ContentResolver cr, String name, int def) {
        return Settings.System.getInt(cr, name, def);
    }

    public static boolean putInt(ContentResolver cr, String name, int value) {
        return Settings.System.putInt(cr, name, value);
    }
}
