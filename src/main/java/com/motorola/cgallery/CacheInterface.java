/*
 * Provides one shared thumbnail cache keyed by image URI. It puts a memory-sensitive cache in
 * front of a file store of up to 20 MB under external storage. On a miss, the object factory
 * downloads and decodes the image from the key's URI. The serializer writes bitmaps to the file
 * store as JPEG and reads them back as RGB_565. Callers get the instance through singleton() and
 * then use getObject, cancel and stop, which all go to the one cache built in the private
 * constructor.
 */
package com.motorola.cgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.cache.Cache;
import com.motorola.motgallery.cache.ObjectSerializer;
import com.motorola.motgallery.cache.impl.FilePersistenceStrategy;
import com.motorola.motgallery.cache.impl.MD5HashStrategy;
import com.motorola.motgallery.cache.impl.MemorySensitiveCache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CacheInterface {
    private static final String TAG = BGUtils.getCGTag("CacheIntrfc");

    static final int REQUEST_CODE = 1;

    /**
     * Equality and hash code look only at the URI, so two keys with the same URI but different pos
     * map to the same cache entry; pos just travels with the key.
     */
    public static class CacheKey {
        public final Uri uri;
        public final int pos;
        public CacheKey(Uri uri, int pos) { 
            this.uri = uri; 
            this.pos = pos; 
        }
        @Override
        public int hashCode() { 
            return uri.toString().hashCode(); 
        }
        @Override
        public boolean equals(Object o) { 
            return o == null ? false : ((CacheKey) o).uri.equals(uri); 
        }
        @Override
        public String toString() { 
            return uri.toString(); 
        }
    }
    
    private static CacheInterface sInstance;
    /**
     * Synchronized so that concurrent first calls still build only one cache and one file store.
     */
    public static synchronized CacheInterface singleton() {
        if ( sInstance == null ) sInstance = new CacheInterface();
        return sInstance;
    }
    
    /**
     * Field initializers run before this body, so thumbnailFactory and bitmapSerializer are
     * already set when they are handed to the cache and the persistence strategy here.
     */
    private CacheInterface() {
        FilePersistenceStrategy.Config<CacheKey> config_Bitmap = new FilePersistenceStrategy.Config<CacheKey>();
        config_Bitmap.isTransient = false;
        config_Bitmap.maxSizeBytes = 20 * 1024 * 1024; // 20M
        // File names come from an MD5 of the URI string, which matches CacheKey equality, since
        // that also uses only the URI.
        config_Bitmap.hashStrategy = new MD5HashStrategy<CacheKey>() {
            @Override
            public String hashKey(CacheKey key) {
                return hashMD5(key.toString());
            }
        };
        
        final File cache_dir = new File(Environment.getExternalStorageDirectory(), ".motorolagalleryonlinecache");
        FilePersistenceStrategy<CacheKey, Bitmap> persistence = new FilePersistenceStrategy<CacheKey, Bitmap>(
                cache_dir, bitmapSerializer, config_Bitmap);
        
        thumbnailCache = new MemorySensitiveCache<CacheKey, Bitmap>();
        thumbnailCache.setObjectFactory(thumbnailFactory);
        thumbnailCache.setPersistenceStrategy(persistence);
        
        // If start fails, the exception is only printed; singleton() still keeps this instance,
        // and later calls go to the same cache object.
        try {
            thumbnailCache.start();
        } catch (Cache.CacheException e) {
            e.printStackTrace();
        }
    }

    private Cache.ObjectFactory<CacheKey,Bitmap> thumbnailFactory = new Cache.ObjectFactory<CacheKey,Bitmap>() {
        // Called on a cache miss. HTTP connections get 5-second connect and read timeouts. Any
        // failure, such as a malformed URL, a network error or data that cannot be decoded, is
        // printed and yields null.
        public Bitmap createObject(CacheKey key) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[] { "@@@@@@@@@  createObject ", key });
            }
            
            Bitmap bitmap = null;
            try {
                URL url = new URL(key.uri.toString());
                URLConnection conn = url.openConnection();
                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection http_conn = (HttpURLConnection) conn;
                    http_conn.setConnectTimeout(5000);
                    http_conn.setReadTimeout(5000);
                    http_conn.setUseCaches(true);
                    http_conn.setAllowUserInteraction(false);
                }
                conn.connect();
                InputStream is = conn.getInputStream();
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPurgeable = true;
                bitmapOptions.outWidth = 256;
                bitmapOptions.outHeight = 256;
                final Rect rect = new Rect(-1, -1, -1, -1);
                bitmap = BitmapFactory.decodeStream(is, rect, bitmapOptions);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    };
    
    private ObjectSerializer<Bitmap> bitmapSerializer = new ObjectSerializer<Bitmap>() {
        @Override
        public Bitmap deserialize(final InputStream in) throws ObjectSerializer.ObjectSerializerException {
            // RGB_565 uses 2 bytes per pixel, so a 256x256 thumbnail takes 131,072 bytes instead
            // of 262,144 with ARGB_8888; JPEG stores no alpha anyway.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapOptions.inDither = false;
            bitmapOptions.inPurgeable = true;
            return BitmapFactory.decodeStream(in, null, bitmapOptions);
        }

        @Override
        public void serialize(final Bitmap object, final OutputStream out) throws ObjectSerializer.ObjectSerializerException {
            // Quality 100 is the highest JPEG quality, which trades larger files in the 20 MB
            // store for less recompression loss.
            object.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    };
    
    private Cache <CacheKey, Bitmap> thumbnailCache;
    
    /**
     * Delegates to the shared cache; the key's URI alone decides which entry is used.
     */
    public Cache.Status<Bitmap> getObject(CacheKey key, Cache.Completion<CacheKey, Bitmap> completion) {
        return thumbnailCache.getObject(key, completion);
    }
    
    public void cancel(CacheKey key) {
        thumbnailCache.cancel(key);
    }
    
    public void stop() throws Cache.CacheException {
        thumbnailCache.stop();
    }
}
