/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.LRUBitmapCache: an in-memory LRU
 * cache of decoded pictures. A miss queues the decode (local file, content Uri, or a URL fetched
 * into the online cache folder; videos give their frame thumbnail) on the worker pool and answers
 * null; when the bitmap is in, the requester's refreshScreen is called on the main thread.
 */
package com.motorola.connectedMedia.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class LRUBitmapCache implements BitmapCache {
    private static final String TAG = "LRUBitmapCache";
    private static LRUBitmapCache sInstance;

    public interface RemoteFileCallback {
        void onFileRetrieved(long taskId, File file);

        void onRequestCancelled(long taskId);
    }

    private final ExecutorService mExecutor;
    private final LRUBitmapCacheLook10Customizer mCustomizer;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache;
    private final Map<String, Future<?>> mPending = new ConcurrentHashMap<String, Future<?>>();
    private final Set<Long> mCancelledFiles = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Bitmap> mDefaults = new HashMap<Integer, Bitmap>();

    /** downloadManager: the platform's download manager; URLs are fetched here directly. */
    public static synchronized LRUBitmapCache singleton(ExecutorService executor,
            Object downloadManager, LRUBitmapCacheLook10Customizer customizer, Context context) {
        if (sInstance == null) {
            sInstance = new LRUBitmapCache(executor, customizer, context,
                    (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20));
        }
        return sInstance;
    }

    LRUBitmapCache(ExecutorService executor, LRUBitmapCacheLook10Customizer customizer,
            Context context, int maxBytes) {
        mExecutor = executor;
        mCustomizer = customizer;
        mContext = context.getApplicationContext();
        mCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Drops the queued decodes that have not started yet. */
    public static void cancelPendingOperations() {
        LRUBitmapCache cache = sInstance;
        if (cache != null) {
            for (Map.Entry<String, Future<?>> e : cache.mPending.entrySet()) {
                if (e.getValue().cancel(false)) {
                    cache.mPending.remove(e.getKey());
                }
            }
        }
    }

    @Override
    public Bitmap getBitmap(final BitmapRequest request) {
        final String key = request.getKey();
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null || mPending.containsKey(key)) {
            return bitmap;
        }
        synchronized (mPending) {
            if (mPending.containsKey(key)) {
                return null;
            }
            FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
                public void run() {
                    Bitmap b = null;
                    try {
                        b = decode(request);
                    } catch (Exception e) {
                        Logger.w(TAG, e, "Cannot decode ", key);
                        if (e instanceof IOException && request.mRequester != null) {
                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    request.mRequester.downloadFailed(request,
                                            DownloadCompleteHandler.ErrorType.IO_ERROR, 0);
                                }
                            });
                        }
                    }
                    if (b != null) {
                        mCache.put(key, b);
                    }
                    mPending.remove(key);
                    if (b != null && request.mRequester != null) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                request.mRequester.refreshScreen(request);
                            }
                        });
                    }
                }
            }, null);
            mPending.put(key, task);
            mExecutor.execute(task);
        }
        if (request.mRequester != null) {
            request.mRequester.requestQueued(request);
        }
        return null;
    }

    public synchronized Bitmap getDefaultBitmapFromResource(Resources res, int resId) {
        Bitmap b = mDefaults.get(resId);
        if (b == null) {
            Drawable d = res.getDrawable(resId, null);
            if (d instanceof BitmapDrawable) {
                b = ((BitmapDrawable) d).getBitmap();
            } else {
                b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
                        Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, b.getWidth(), b.getHeight());
                d.draw(new Canvas(b));
            }
            mDefaults.put(resId, b);
        }
        return b;
    }

    public void removeBitmap(BitmapRequest request) {
        mCache.remove(request.getKey());
    }

    public void flush() {
        mCache.evictAll();
    }

    /** Drops every size of the picture at this path (e.g. after it was rotated). */
    public void flush(String path, BitmapRequest.Type type) {
        removeKeys(type + "|", "|" + path + "|");
    }

    /** Drops the provider's pictures (all of the type when provider is null) and its downloads. */
    public void cleanupCacheForProvider(BitmapRequest.Type type, String provider) {
        removeKeys(type + "|" + (provider != null ? provider + "|" : ""), "|");
        File dir = provider != null ? new File(mCustomizer.mOnlineCacheDir, provider) : null;
        File[] files = dir != null ? dir.listFiles() : null;
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Pictures are decoded on demand; there is no header index to load. */
    public void loadHeaders(BitmapRequest.Type type, boolean refresh) {
    }

    public void unloadHeaders(BitmapRequest.Type type) {
        removeKeys(type + "|", "|");
    }

    /** The already-downloaded file of an online request, or null. */
    public File getDownloadedLink(BitmapRequest request) {
        File f = downloadFile(request);
        return f != null && f.exists() ? f : null;
    }

    /** Finds (fetching if needed) the picture's file on a worker; false if it cannot be queued. */
    public boolean requestRemoteFile(final long taskId, final BitmapRequest request,
            final RemoteFileCallback callback) {
        mCancelledFiles.remove(taskId);
        try {
            mExecutor.execute(new Runnable() {
                public void run() {
                    File f = null;
                    try {
                        f = localFile(request);
                    } catch (IOException e) {
                        Logger.w(TAG, e, "Cannot fetch ", request.getKey());
                    }
                    if (mCancelledFiles.remove(taskId)) {
                        callback.onRequestCancelled(taskId);
                    } else {
                        callback.onFileRetrieved(taskId, f);
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void cancelRemoteFileRequest(long taskId) {
        mCancelledFiles.add(taskId);
    }

    private void removeKeys(String prefix, String part) {
        for (String key : mCache.snapshot().keySet()) {
            if (key.startsWith(prefix) && key.contains(part)) {
                mCache.remove(key);
            }
        }
    }

    private File downloadFile(BitmapRequest r) {
        String url = r.mMediaUrl;
        if (url == null || !url.startsWith("http") || mCustomizer.mOnlineCacheDir == null) {
            return null;
        }
        return new File(new File(mCustomizer.mOnlineCacheDir, String.valueOf(r.mProvider)),
                Integer.toHexString(url.hashCode()));
    }

    /** The picture as a file on this device, fetching a URL into the online cache; or null. */
    private File localFile(final BitmapRequest r) throws IOException {
        if (r.mDataPath != null && new File(r.mDataPath).isFile()) {
            return new File(r.mDataPath);
        }
        if (r.mMediaUrl != null && r.mMediaUrl.startsWith("file:")) {
            return new File(Uri.parse(r.mMediaUrl).getPath());
        }
        File f = downloadFile(r);
        if (f == null || f.exists()) {
            return f;
        }
        if (r.mRequester != null) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    r.mRequester.downloadStarted(r);
                }
            });
        }
        f.getParentFile().mkdirs();
        File part = new File(f.getPath() + ".part");
        try (InputStream in = new URL(r.mMediaUrl).openStream();
                OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        part.renameTo(f);
        return f;
    }

    private Bitmap decode(BitmapRequest r) throws IOException {
        int size = mCustomizer.getTargetSize(r.mResolution);
        File file = localFile(r);
        Uri uri = file == null ? (r.mUri != null ? r.mUri
                : r.mMediaUrl != null ? Uri.parse(r.mMediaUrl) : null) : null;
        if (file == null && uri == null) {
            return null;
        }
        String name = file != null ? file.getName() : uri.toString();
        boolean video = r.mMediaType == BitmapRequest.MediaType.VIDEO || name.contains("/video/")
                || String.valueOf(URLConnection.guessContentTypeFromName(name)).startsWith("video/");
        Bitmap b;
        if (video) {
            b = file != null ? ThumbnailUtils.createVideoThumbnail(file.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND)
                    : resolver(r).loadThumbnail(uri, new android.util.Size(size, size), null);
        } else {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = open(r, file, uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= size) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            try (InputStream in = open(r, file, uri)) {
                b = BitmapFactory.decodeStream(in, null, o);
            }
        }
        if (b == null) {
            return null;
        }
        Matrix m = new Matrix();
        float scale = Math.min(1f, (float) size / Math.max(b.getWidth(), b.getHeight()));
        int w = b.getWidth();
        int h = b.getHeight();
        int x = 0;
        int y = 0;
        if (r.mSquare && r.mResolution != BitmapRequest.Resolution.HIGH_RES) {
            x = (w - Math.min(w, h)) / 2;
            y = (h - Math.min(w, h)) / 2;
            w = h = Math.min(w, h);
            scale = Math.min(1f, (float) size / w);
        }
        m.postScale(scale, scale);
        int turn = ((r.mOrientation % 90 == 0 ? r.mOrientation : 0)
                + (r.mRotation % 90 == 0 ? r.mRotation : 0)) % 360;
        m.postRotate(turn);
        return Bitmap.createBitmap(b, x, y, w, h, m, true);
    }

    private InputStream open(BitmapRequest r, File file, Uri uri) throws IOException {
        InputStream in = file != null ? new FileInputStream(file) : resolver(r).openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private ContentResolver resolver(BitmapRequest r) {
        ContentResolver cr = r.mRequester != null ? r.mRequester.getContentResolver() : null;
        return cr != null ? cr : mContext.getContentResolver();
    }
}
