/*
 * Converts image entries to and from a byte stream using object streams. The layout is the Uri
 * string as modified UTF-8, then the raw data length as an int, then the bytes. deserialize reads
 * the same fields in the same order and always returns a BufferImageCacheData.
 */
package com.motorola.cgallery.imagecache;

import android.net.Uri;

import com.motorola.motgallery.cache.ObjectSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ImageCacheObjectSerializer implements ObjectSerializer<ImageCacheData> {
    @Override
    public ImageCacheData deserialize(InputStream in) throws ObjectSerializerException {
        try {
            ObjectInputStream ois = new ObjectInputStream(in);
            Uri uri = Uri.parse(ois.readUTF());
            // The length read first sizes the array, and readFully throws an IOException if fewer
            // bytes follow.
            byte[] data = new byte[ois.readInt()];
            ois.readFully(data);
            return new BufferImageCacheData(uri, data);
        } catch (IOException e) {
            throw new ObjectSerializerException(e);
        }
    }

    @Override
    public void serialize(ImageCacheData object, OutputStream out)
            throws ObjectSerializerException {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeUTF(object.getUri().toString());
            oos.writeInt(object.getRawData().length);
            oos.write(object.getRawData());
            // Flushing pushes the object stream's buffered bytes into out; out itself is not
            // closed and stays with the caller.
            oos.flush();
        } catch (IOException e) {
            throw new ObjectSerializerException(e);
        }
    }
}
