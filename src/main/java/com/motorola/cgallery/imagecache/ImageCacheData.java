/*
 * Describes a cached image by its Uri, plus either in-memory bytes or a file origin, as named by
 * DataSource.
 */
package com.motorola.cgallery.imagecache;

import android.net.Uri;

public interface ImageCacheData {
    public enum DataSource {
        File,
        Buffer
    }

    public DataSource getDataSource();
    public Uri getUri();
    public byte[] getRawData();
}
