/*
 * Stand-in for the imaging engine's com.scalado.base.Image: a raw pixel buffer of a given size and
 * format. RGB_565 is the only format used: 2 bytes a pixel, the layout Bitmap.copyPixelsFromBuffer
 * expects for an RGB_565 bitmap.
 */
package com.scalado.base;

import java.nio.ByteBuffer;

public class Image {
    public enum Config {
        RGB_565
    }

    private final Size mSize;
    private final ByteBuffer mPixels;

    public Image(Size size, Config config) {
        mSize = size;
        mPixels = ByteBuffer.allocate(size.getWidth() * size.getHeight() * 2);
    }

    public Size getDimensions() {
        return mSize;
    }

    /** The pixels, rewound so each reader or writer starts at the first pixel. */
    public java.nio.Buffer asBuffer() {
        return mPixels.rewind();
    }
}
