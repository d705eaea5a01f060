/*
 * Stand-in for the imaging engine's com.scalado.stream.BufferStream: the first length bytes of a
 * Buffer as a stream.
 */
package com.scalado.stream;

import com.scalado.base.Buffer;

import java.util.Arrays;

public class BufferStream extends Stream {
    private final Buffer mBuffer;
    private final int mLength;

    public BufferStream(Buffer buffer, int length) {
        mBuffer = buffer;
        mLength = length;
    }

    @Override
    public byte[] readAll() {
        byte[] data = mBuffer.getData();
        return data.length == mLength ? data : Arrays.copyOf(data, mLength);
    }
}
