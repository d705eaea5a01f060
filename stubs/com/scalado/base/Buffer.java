/*
 * Stand-in for the imaging engine's com.scalado.base.Buffer: wraps a byte array (encoded image data).
 */
package com.scalado.base;

public class Buffer {
    private final byte[] mData;

    public Buffer(byte[] data) {
        mData = data;
    }

    /** The wrapped bytes; read by BufferStream. */
    public byte[] getData() {
        return mData;
    }
}
