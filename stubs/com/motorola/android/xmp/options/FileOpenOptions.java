/*
 * Stand-in for the XMP toolkit wrapper's file open options: bit 1 = open for read, bit 2 = open
 * for update.
 */
package com.motorola.android.xmp.options;

public class FileOpenOptions {
    public static final int OPEN_FOR_READ = 1;
    public static final int OPEN_FOR_UPDATE = 2;
    private int mOptions;

    public void setOption(int option, boolean value) {
        mOptions = value ? (mOptions | option) : (mOptions & ~option);
    }

    public boolean isSet(int option) {
        return (mOptions & option) != 0;
    }
}
