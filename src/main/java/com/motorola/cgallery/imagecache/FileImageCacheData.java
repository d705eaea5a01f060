/*
 * Represents an image read straight from a local file: it keeps only the Uri, reports
 * DataSource.File and returns null raw data, which Util takes as the cue to open the Uri's path.
 */
package com.motorola.cgallery.imagecache;

import android.net.Uri;

public class FileImageCacheData implements ImageCacheData {
    private final Uri uri;

    FileImageCacheData(Uri uri) {
        this.uri = uri;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.File;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] getRawData() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " {uri=" + uri + "}";
    }
}
