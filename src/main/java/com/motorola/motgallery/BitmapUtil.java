/*
 * Static helpers for making and freeing bitmaps. Most methods pass straight through to
 * BitmapFactory or Bitmap. The createBitmap overloads turn any thrown Error or Exception into a
 * null result. A shared list of BitmapCreationLog entries, guarded by lock, records bitmaps (type
 * 0) and named checkpoints (type 1). recycleBitmap marks matching entries as freed, recycleAll
 * recycles every bitmap still reachable from the list, and both recycle through the same entries
 * that createLog and addCheckpoint append.
 */
package com.motorola.motgallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BitmapUtil {
    /**
     * Every read or change of logs in this class happens inside synchronized (lock).
     */
    static Object lock = new Object();
    static List<BitmapCreationLog> logs= new ArrayList<BitmapCreationLog>();

    private static final String TAG = BGUtils.getCGTag("BtmpUtl");

    public static Bitmap decodeResourceBitmap(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset,length);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, offset,length,options);
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,boolean filter) {
        return Bitmap.createScaledBitmap(src, dstWidth,dstHeight,filter);
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFileDescriptor(fd, outPadding,opts);
    }

    /**
     * One log record: a type 0 entry describes a bitmap, and a type 1 entry only carries
     * checkpoint text.
     */
    static class BitmapCreationLog {
        public BitmapCreationLog() {
        }
        public int width;
        public long createtime;
        public long freetime;
        public String createthread;
        public String freethread;
        public String stack;
        public int height;
        /**
         * Weak, so the log never keeps a bitmap alive; get() yields null once it is collected, and
         * recycleBitmap sets the field itself to null.
         */
        public WeakReference<Bitmap> bitmap;
        public String checkpoint;
        public int type=0;
    }

    private static final boolean DEBUG_RECYCLES = false;

    private static String getStack() {
        StringBuffer sb= new StringBuffer();
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Starts at index 5, leaving out the innermost frames, and stops before the last
        // (outermost) one; with 6 or fewer frames the result is an empty string.
        for(int i = 5; i < stacks.length-1; i++){
            sb.append(stacks[i]);
            sb.append("\n");
        }
        return sb.toString();
    }

    private static void createLog(Bitmap createBitmap) {
        synchronized (lock) {
            BitmapCreationLog pbc = new BitmapCreationLog();
            pbc.createtime = System.currentTimeMillis();
            pbc.width = createBitmap.getWidth();
            pbc.height = createBitmap.getHeight();
            pbc.stack = getStack();
            pbc.bitmap = new WeakReference<Bitmap>(createBitmap);
            pbc.createthread = Thread.currentThread().toString();
            logs.add(pbc);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap!=null) {
            synchronized (lock) {
                boolean res = false;
                // The loop does not stop at the first match, so every entry holding this same
                // bitmap is stamped and cleared. Cleared entries stay in the list, but recycleAll
                // skips them because their reference is null.
                for (Iterator<BitmapCreationLog> iterator = logs.iterator(); iterator.hasNext(); ) {
                    BitmapCreationLog l = iterator.next();
                    if (l.bitmap != null && l.bitmap.get() == bitmap) {
                        l.freetime = System.currentTimeMillis();
                        l.freethread = Thread.currentThread().toString();
                        bitmap.recycle();
                        l.bitmap.clear();
                        l.bitmap = null;
                        res = true;
                    }
                }
                // A bitmap with no log entry is still recycled, so any non-null argument ends up
                // recycled.
                if (!res) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Only logs a notice; it does not read the log list.
     */
    public static void status() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "--Bitmap Util Status Tracking is disabled,this needs to be enabled in code");
        }
    }


    public static void addCheckpoint(String chkp) {
        // Built outside the lock since only the list append needs guarding; recycleAll skips it by
        // its type of 1.
        BitmapCreationLog pbc = new BitmapCreationLog();
        pbc.checkpoint = chkp;
        pbc.type=1;
        synchronized (lock) {
            logs.add(pbc);
        }
    }

    public static void recycleAll() {
        synchronized (lock) {
            // Removing through the iterator avoids a ConcurrentModificationException. Entries
            // whose bitmap was collected or already freed by recycleBitmap yield null here and are
            // left in the list.
            for (Iterator<BitmapCreationLog> iterator = logs.iterator(); iterator.hasNext();) {
                BitmapCreationLog l = iterator.next();
                if (l.type==0) {
                    Bitmap bitmap= null;
                    if (l.bitmap!=null) {
                        bitmap=l.bitmap.get();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                        iterator.remove();
                    }
                }
            }
        }
    }

    // Errors as well as exceptions are caught and logged; null is returned then.
    public static Bitmap createBitmap(Bitmap source, int x, int y,
            int width, int height, Matrix m, boolean filter) {
        // Starts as null, so either catch branch falls through and the caller gets null and must
        // check for it.
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch(Error e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        }
        return result;
    }

    // Errors as well as exceptions are caught and logged; null is returned then.
    public static Bitmap createBitmap(int[] colors, int offset, int stride,
            int width, int height, Bitmap.Config config) {
        // Same pattern: for example, an OutOfMemoryError for a very large width times height is
        // caught here and null is returned.
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(colors, offset, stride, width, height, config);
        } catch(Error e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        }
        return result;
    }

    // Errors as well as exceptions are caught and logged; null is returned then.
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        // A width or height of zero makes Bitmap.createBitmap throw IllegalArgumentException,
        // which lands in the Exception branch and yields null.
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch(Error e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{"Exception in createBitmap"});
            }
        }
        return result;
    }

}
