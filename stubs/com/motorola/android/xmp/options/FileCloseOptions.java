/*
 * Stand-in for the XMP toolkit wrapper's file close options: bit 1 = update safely (write a copy,
 * then replace the file). Every update here is written that way.
 */
package com.motorola.android.xmp.options;

public class FileCloseOptions {
    private int mOptions;

    public void setOption(int option, boolean value) {
        mOptions = value ? (mOptions | option) : (mOptions & ~option);
    }
}
