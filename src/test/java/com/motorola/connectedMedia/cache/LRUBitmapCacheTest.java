/*
 * Checks an LRU bitmap cache end to end, with two picture slots. A lookup that misses returns null
 * and queues a decode of the request's PNG on the single-thread executor. When the decode is done
 * the cache calls the requester's refreshScreen, which records the looper it ran on and the list
 * position. The load helper waits for the executor to go idle before it runs the main looper's
 * pending messages. Decodes must finish before their main-thread callbacks can be run, so that
 * order matters. The test then reads, adds and reads again to see which entry the capacity forces
 * out.
 */
package com.motorola.connectedMedia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LRUBitmapCacheTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Runs one task at a time and in order. A no-op task submitted after a decode can therefore
     * only complete once every earlier queued decode has run, and load relies on this.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filled by refreshScreen in call order. It is compared as a whole list, so both the count and
     * the order of callbacks count.
     */
    private final List<String> mRefreshed = new ArrayList<String>();
    private final BitmapRequester mRequester = new BitmapRequester() {
        public boolean isActive() { return true; }
        public void requestQueued(BitmapRequest r) { }
        public void downloadStarted(BitmapRequest r) { }
        public void downloadFailed(BitmapRequest r,
                com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler.ErrorType t, int code) { }
        public ContentResolver getContentResolver() { return mContext.getContentResolver(); }
        // The entry is "main:" or "other:" plus the list position, so one assertion checks which
        // requests finished and that each callback reached the main looper.
        public void refreshScreen(BitmapRequest r) {
            mRefreshed.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:")
                    + r.getListPosition());
        }
    };

    @Test
    public void decodesOnWorkerCallsBackOnMainAndEvictsLeastRecentlyUsed() throws Exception {
        // Each 10x10 ARGB picture takes 400 bytes: the cache holds two.
        LRUBitmapCache cache = new LRUBitmapCache(mExecutor,
                new LRUBitmapCacheLook10Customizer(mContext.getCacheDir(), mContext.getCacheDir()),
                mContext, 800);
        BitmapRequest r0 = request(0);
        BitmapRequest r1 = request(1);
        BitmapRequest r2 = request(2);

        // This miss queues r0 but does not wait for it. r0's decode is drained together with r1's
        // inside load, which is why both callbacks show up after a single load.
        assertNull(cache.getBitmap(r0));
        load(cache, r1);
        // Both callbacks ran on the main looper, in the order the requests were queued.
        assertEquals(List.of("main:0", "main:1"), mRefreshed);
        Bitmap b0 = cache.getBitmap(r0);
        assertNotNull(b0);
        // The decoded size matches the 10x10 PNG written by request, so this is the real picture
        // and not a placeholder.
        assertEquals(10, b0.getWidth());

        load(cache, r2); // r0 was used after r1, so r1 goes
        assertNotNull(cache.getBitmap(r0));
        assertNotNull(cache.getBitmap(r2));
        assertNull(cache.getBitmap(r1));
    }

    /**
     * Asserts a miss, which queues the decode. It then blocks until the executor drains and idles
     * the main looper so the posted callback runs. Afterwards the bitmap is expected to be cached.
     */
    private void load(LRUBitmapCache cache, BitmapRequest r) throws Exception {
        assertNull(cache.getBitmap(r));
        mExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 10x10 ARGB_8888 PNG named after the position, such as p2.png, into the cache
     * directory. It wraps that path in a low-resolution media-store request that reports to the
     * recording requester above.
     */
    private BitmapRequest request(int position) throws Exception {
        File f = new File(mContext.getCacheDir(), "p" + position + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return SimpleBitmapRequest.obtain(position, null, f.getPath(), -1L, 0, null, null, null,
                mRequester, BitmapRequest.Resolution.LOW_RES, BitmapRequest.Type.MEDIASTORE_DB, false, 0);
    }
}
