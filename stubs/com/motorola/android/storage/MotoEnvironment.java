/*
 * Stand-in for the device's storage helper: one external storage (android.os.Environment), no
 * alternate (removable) card.
 */
package com.motorola.android.storage;

import android.os.Environment;

import java.io.File;

public final class MotoEnvironment {
    private MotoEnvironment() {
    }

    public static File getExternalAltStorageDirectory() {
        return null;
    }

    public static File[] getExternalStorageDirectories() {
        return new File[] { Environment.getExternalStorageDirectory() };
    }

    public static boolean isExternalStorageRemovable(String path) {
        return !new File(path).equals(Environment.getExternalStorageDirectory()) || Environment.isExternalStorageRemovable();
    }
}
