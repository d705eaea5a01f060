/*
 * Stand-in for the XMP toolkit wrapper's file handler factory.
 */
package com.motorola.android.xmp;

public final class XMPFileFactory {
    private XMPFileFactory() {
    }

    public static XMPFile create() {
        return new XMPFile();
    }
}
