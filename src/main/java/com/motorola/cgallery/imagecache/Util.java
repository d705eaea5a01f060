/*
 * Opens a Stream over cached image data: non-null raw bytes are wrapped in a BufferStream covering
 * their full length, and otherwise the Uri's path is opened as a read-only FileStream.
 */
package com.motorola.cgallery.imagecache;

import com.scalado.base.Buffer;
import com.scalado.stream.BufferStream;
import com.scalado.stream.FileStream;
import com.scalado.stream.Stream;

import java.io.IOException;

public class Util {
    public static Stream createStreamFromCacheData(ImageCacheData data) throws IOException {
        Stream stream;

        byte[] raw_data = data.getRawData();
        if (raw_data != null) {
            stream = new BufferStream(new Buffer(raw_data), raw_data.length);
        } else {
            stream = new FileStream(data.getUri().getPath(), FileStream.Access.READ);
        }

        return stream;
    }
}
