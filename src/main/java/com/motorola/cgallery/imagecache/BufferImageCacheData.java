/*
 * Holds an image's bytes in memory together with its Uri and reports DataSource.Buffer, so a
 * reader such as Util wraps the bytes instead of opening a file.
 */
package com.motorola.cgallery.imagecache;

import android.net.Uri;

public class BufferImageCacheData implements ImageCacheData {
    private final byte[] rawData;
    private final Uri uri;

    BufferImageCacheData(Uri uri, byte[] raw_data) {
        this.uri = uri;
        this.rawData = raw_data;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.Buffer;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }
}
