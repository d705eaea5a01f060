/*
 * Builds a cache value on a miss, choosing the source from the key's Uri. A file-scheme Uri
 * becomes a FileImageCacheData and nothing is read. A Uri under the external video content Uri is
 * resolved to a row id, turned into a mini thumbnail and kept as JPEG bytes. Any other Uri is
 * opened as a URL and its body is read in full. setContentResolver must be called before a video
 * key is created, since that branch queries through the resolver.
 */
package com.motorola.cgallery.imagecache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.cache.Cache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageCacheObjectFactory implements Cache.ObjectFactory<ImageCacheKey, ImageCacheData> {
    private static final String TAG = BGUtils.getCGTag("ImgCachObjFctry");

    private static final String VIDEO_CONTENT_URI_STRING = MediaStore.Video.Media.
            EXTERNAL_CONTENT_URI.toString();

    /**
     * Both timeouts are in milliseconds, so the connect step and each read can each stall for at
     * most ten seconds before the fetch fails.
     */
    private static final int NETWORK_IMAGE_FETCH_CONNECT_TIMEOUT = 10000;
    private static final int NETWORK_IMAGE_FETCH_READ_TIMEOUT = 10000;

    private ContentResolver contentResolver;

    public void setContentResolver(ContentResolver content_resolver) {
        contentResolver = content_resolver;
    }

    @Override
    public ImageCacheData createObject(ImageCacheKey key) throws Cache.ObjectCreationException {
        Uri uri = key.getUri();
        String uri_scheme = uri.getScheme();
        String uri_string = uri.toString();

        ImageCacheData image_cache_data;
        if (uri_scheme.equalsIgnoreCase("file")) {
            image_cache_data = new FileImageCacheData(uri);
        } else if (uri_string.startsWith(VIDEO_CONTENT_URI_STRING)) {
            Cursor c = contentResolver.query(uri, new String[] { MediaStore.Video.Media._ID }, null, null, null);
            int id;
            try {
                // Only the first row's id is used, and the finally block closes the cursor even if
                // reading the id throws.
                c.moveToFirst();
                id = c.getInt(0);
            } finally {
                c.close();
            }

            // generate thumbnail for video content
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.outHeight = 300;
            options.outWidth = 300;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
            // A null thumbnail is reported as the declared ObjectCreationException, so the caller
            // sees one failure type for every branch.
            if (bm == null) {
                throw new Cache.ObjectCreationException(new Exception("Video thumbnail could not be generated"));
            }
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            byte[] raw_data = out.toByteArray();
            image_cache_data = new BufferImageCacheData(uri, raw_data);
        } else {
            try {
                byte[] data = fetchData(uri);
                image_cache_data = new BufferImageCacheData(uri, data);
            } catch (Exception e) {
                throw new Cache.ObjectCreationException(e);
            }
        }

        return image_cache_data;
    }

    /**
     * Reads the whole response body into a byte array. The server must report a content length and
     * deliver exactly that many bytes. The stream, and for HTTP the connection, are released in
     * finally on both success and failure.
     */
    private byte[] fetchData(Uri uri) throws Exception {
        InputStream is = null;
        URLConnection conn = null;
        try {
            URL url = new URL(uri.toString());
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Fetching network URL: ", (Object)url);
            }

            conn = url.openConnection();
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection http_conn = (HttpURLConnection)conn;
                http_conn.setUseCaches(true);
                http_conn.setAllowUserInteraction(false);
            }

            conn.setConnectTimeout(NETWORK_IMAGE_FETCH_CONNECT_TIMEOUT);
            conn.setReadTimeout(NETWORK_IMAGE_FETCH_READ_TIMEOUT);
            conn.connect();

            is = conn.getInputStream();
            int num_bytes = conn.getContentLength();
            // Without a length the read loop has no end bound, so the fetch is abandoned instead.
            if (num_bytes == -1) {
                throw new Exception("Content length header field was not specified");
            }

            // The initial capacity is the length capped at 8192: a 100-byte body starts at 100,
            // while a 50000-byte body starts at 8192 and the stream grows as it is filled.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(0, Math.min(num_bytes, 8192)));
            byte[] buffer = new byte[8192];
            for (int bytes_read = 0; bytes_read < num_bytes;) {
                // Each read asks for no more than the bytes still owed, so it never reads past
                // num_bytes; for example, with 20000 bytes and full reads the requests are 8192,
                // 8192 and then 3616.
                int actual = is.read(buffer, 0, Math.min(buffer.length, num_bytes - bytes_read));
                if (actual == -1) {
                    throw new Exception("Stream ended before content length was reached");
                }
                out.write(buffer, 0, actual);
                bytes_read += actual;
            }

            return out.toByteArray();
        } finally {
            if (is != null) {
                is.close();
            }

            if (conn != null && conn instanceof HttpURLConnection) {
                ((HttpURLConnection)conn).disconnect();
            }
        }
    }
}
