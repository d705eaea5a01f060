/*
 * Stand-in for the imaging engine's com.scalado.stream.FileStream: a file opened for reading,
 * held open until close().
 */
package com.scalado.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStream extends Stream {
    public enum Access {
        READ
    }

    private final RandomAccessFile mFile;

    public FileStream(String path, Access access) throws IOException {
        mFile = new RandomAccessFile(path, "r");
    }

    @Override
    public synchronized byte[] readAll() throws IOException {
        byte[] data = new byte[(int) mFile.length()];
        mFile.seek(0);
        mFile.readFully(data);
        return data;
    }

    public void close() throws IOException {
        mFile.close();
    }
}
