/*
 * Runs gallery image work on one background thread per request: decoding thumbnails and main
 * images into RGB_565 bitmaps, writing a rotation into a file's EXIF orientation, stepping a zoom
 * animation, and cycling GIF frames. Each request method fills a thread subclass through init,
 * records it in the shared mThreads list, starts it and returns its thread id as the task id.
 * Results go through sendCallback, which posts to the handler so OnImageDecoderLoaded.run runs on
 * the handler's thread. Threads remove themselves from mThreads when done, and cancellation sets a
 * volatile flag each thread checks at its own points.
 */
package com.motorola.motgallery;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ImageManager;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

/**
 * This class is used to handle Loading Activity and Imaging background tasks
 *
 * It has multiple threads that manage the loading and scaling for various
 * image file types.  Each thread posts its result to the OnImageDecoderLoaded
 * callback through the handler.
 *
 * It also handles rotation, zoom, and animation tasks for ImageDecoders
 */
public class ImageDecoderLoader {

    //the handler to callback to
    private Handler mHandler = null;

    //debug
    private String TAG = BGUtils.getCGTag("ImgDcdrLodr");

    //threads
    private ArrayList<Thread> mThreads = null;

    /**
     * The handler decides which thread runs every callback and is dereferenced on each
     * sendCallback, so it must not be null.
     */
    public ImageDecoderLoader(Handler handler) {
        mHandler = handler;
    }

    /**
     * Receives the task id returned by the request method with the decoder, or null when a main
     * image load throws; loads and rotation call it once, while zoom steps and GIF frames call it
     * repeatedly.
     */
    public interface OnImageDecoderLoaded {
        public void run(long id, ImageDecoder result);
    }

    /**
     * prepare the list of threads
     */
    public synchronized void start() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"starting"});
        }

        // Creates the list that every request and cancel method synchronizes on, so start must be
        // called before any request or synchronizing on the still-null mThreads throws
        // NullPointerException. A second call replaces the list, and threads in the old one can
        // then no longer be canceled through this object.
        mThreads = new ArrayList<Thread>();
    }

    /**
     * cancel all tasks and stop
     */
    public void stop() {
        // Only sets the flags of running tasks and does not wait for them; a thread in the middle
        // of a decode finishes that decode before it sees the flag.
        cancelAllTasks();
    }

    /**
     * load the thumbnail for the given file path scaled to the given width and height
     * @param filePath
     * @param width
     * @param height
     * @param callback
     * @return
     */
    public long loadThumbnail(String filePath, int width, int height,
            OnImageDecoderLoaded callback) {
        // Uses one size for both the output bitmap and the target image area, e.g. 200x200 gives a
        // 200x200 bitmap whose image is fitted to 200x200.
        return loadThumbnail(filePath, width, height, width, height,
                callback);
    }

    /**
     * load the thumbnail for the given file path scaled to the given width and height into the
     * Bitmap dimensions
     * @param filePath
     * @param bitmapWidth
     * @param bitmapHeight
     * @param imageWidth
     * @param imageHeight
     * @param callback
     * @return
     */
    public long loadThumbnail(String filePath, int bitmapWidth, int bitmapHeight, int imageWidth,
            int imageHeight, OnImageDecoderLoaded callback) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"loadThumbnail"});
        }
        LoadThumbnailThread thread = new LoadThumbnailThread();
        thread.init(filePath, bitmapWidth, bitmapHeight, imageWidth, imageHeight, callback);
        // The list is locked because finished threads remove themselves from it concurrently in
        // removeSelfFromQueue.
        synchronized (mThreads) {
            mThreads.add(thread);
        }
        // The thread is registered before it starts, so it is already in the list if it finishes
        // quickly and removes itself; the returned id is what cancelTask matches on.
        thread.start();
        return thread.getId();
    }

    /**
     * load the main images for the filepath scaled to width and height
     * @param filePath
     * @param width
     * @param height
     * @param callback
     * @return
     */
    public long loadMainImage(String filePath, int width, int height, int degrees,
            OnImageDecoderLoaded callback) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"loadMainImage"});
        }
        LoadMainImageThread thread = new LoadMainImageThread();
        // degrees is applied to the decoder before decoding unless it is a multiple of 360.
        thread.init(filePath, width, height, degrees, callback);
        synchronized (mThreads) {
            mThreads.add(thread);
        }
        thread.start();
        return thread.getId();
    }

    /**
     * rotate the image
     * @param decoder
     * @param degrees
     * @param callback
     * @return
     */
    public long rotateImage(String filepath, ImageDecoder decoder, int degrees,
            OnImageDecoderLoaded callback) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"rotateImage"});
        }
        RotateImageThread thread = new RotateImageThread();
        // Only the file's EXIF orientation is changed; the decoder is handed back unchanged in the
        // callback.
        thread.init(filepath, decoder, degrees, callback);
        synchronized (mThreads) {
            mThreads.add(thread);
        }
        thread.start();
        return thread.getId();
    }

    /**
     * zooming by level is not supported, always returns 0
     * @param decoder
     * @param zoomLevel
     * @return
     */
    public long zoomImage(ImageDecoder decoder, int zoomLevel, OnImageDecoderLoaded callback) {
        // No thread is started and no callback is posted; 0 matches no task id because Java thread
        // ids are positive.
        return 0;
    }

    /**
     * animate image zoom processing
     *
     * where x,y is a source point that remains fixed
     * @param decoder
     * @param zoomLevel
     * @param duration timeout for animation (should not be necessary but just in case)
     */
    public long animateZoom(ImageDecoder decoder, float zoomLevel, int duration, float x, float y,
             OnImageDecoderLoaded callback) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"animateZoomImage"});
        }
        // The resulting task posts a callback after every zoom step, not only at the end.
        AnimateZoomThread thread = new AnimateZoomThread();
        thread.init(decoder, zoomLevel, duration, x, y, callback);
        synchronized (mThreads) {
            mThreads.add(thread);
        }
        thread.start();
        return thread.getId();
    }


    /**
     * animate the image
     * @param decoder
     * @param callback
     * @return
     */
    public long animateGifImage(ImageDecoder decoder, OnImageDecoderLoaded callback) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"animateGifImage"});
        }
        // The task runs until canceled or interrupted and posts a callback per frame, so the
        // caller has to cancel it to stop the loop.
        AnimateGifImageThread thread = new AnimateGifImageThread();
        thread.init(decoder, callback);
        synchronized (mThreads) {
            mThreads.add(thread);
        }
        thread.start();
        return thread.getId();
    }

    /**
     * cancel a task by id
     * @param taskId
     */
    public void cancelTask(long taskId) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"cancelTask taskId:", taskId});
        }
        // A null result means the task already finished and removed itself, or the id is unknown,
        // so nothing happens; otherwise only a flag is set, which the thread checks later.
        BaseImageLoaderThread thread = (BaseImageLoaderThread)findThreadById(taskId);
        if (null != thread) {
            thread.cancel();
        }
    }

    /**
     * stop all Tasks
     */
    public void cancelAllTasks() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{"cancelAllTasks:", (null != mThreads) ? mThreads.size() : 0});
        }
        if (null != mThreads) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"number Tasks:", mThreads.size()});
            }
            synchronized (mThreads) {
                // Each thread only gets its flag set; the list is cleared right after, so threads
                // finishing later find nothing to remove in removeSelfFromQueue.
                for(int index=0; index < mThreads.size();index++) {
                    BaseImageLoaderThread thread = (BaseImageLoaderThread)mThreads.get(index);
                    thread.cancel();
                }
                mThreads.clear();
            }
        }
    }

    /**
     * find the thread by its id
     * @param threadId
     * @return
     */
    private Thread findThreadById(long threadId) {
        // Linear scan under the list lock; returns null when no registered thread has the id.
        Thread thread = null;
        synchronized(mThreads) {
            for (int index=0; index < mThreads.size(); index++) {
                if (threadId == mThreads.get(index).getId()) {
                    thread = mThreads.get(index);
                    break;
                }
            }
        }
        return thread;
    }

    private void sendCallback(long id, ImageDecoder decoder,
            OnImageDecoderLoaded callback) {
        // Posting moves the call onto the handler's thread, so a callback posted just before a
        // cancel can still run after the cancel.
        mHandler.post(new CallbackRunnable(id, decoder, callback));
    }

    /**
     * Captures the id, decoder and callback at post time, so each posted call keeps the values of
     * the step that posted it.
     */
    private static class CallbackRunnable implements Runnable {
        private long mId = 0;
        private ImageDecoder mDecoder = null;
        private OnImageDecoderLoaded mCallback= null;

        public CallbackRunnable(long id, ImageDecoder decoder,
                OnImageDecoderLoaded callback) {
            mId = id;
            mDecoder = decoder;
            mCallback = callback;
        }
        @Override
        public void run() {
            mCallback.run(mId, mDecoder);
        }

    }

    /**
     * base class for thread operations
     */
    private class BaseImageLoaderThread extends Thread {
        /**
         * Volatile so a cancel from another thread is seen by the running thread without locking.
         */
        protected volatile boolean mIsCanceled = false;
        protected ImageDecoder mDecoder = null;
        protected String mFilePath = null;
        protected int mWidth = 0;
        protected int mHeight = 0;
        /**
         * Bitmap the thread creates or draws into; the load threads recycle it when canceled,
         * since no callback hands it out then.
         */
        protected Bitmap mBitmap = null;

        public void cancel() {
            mIsCanceled = true;
        }

        /**
         * Removes by thread id; called once a thread's work ends, after which cancelTask can no
         * longer find it.
         */
        protected void removeSelfFromQueue() {
            synchronized (mThreads) {
                for (int index = 0; index < mThreads.size(); index++) {
                    if(getId() == mThreads.get(index).getId()) {
                        mThreads.remove(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * thread used to load a thumbnail image
     */
    private class LoadThumbnailThread extends BaseImageLoaderThread {
        protected OnImageDecoderLoaded mCallback = null;
        protected int mBitmapWidth = 0;
        protected int mBitmapHeight = 0;

        private LoadThumbnailThread() {

        }
        @Override
        public void run() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"Loading Thumbnail Image"});
            }
            mDecoder = new ImageDecoder(mFilePath, true);
            if (null != mDecoder) {
                // The bitmap takes the bitmapWidth x bitmapHeight size, while mWidth and mHeight
                // bound the image drawn into it.
                mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                        Bitmap.Config.RGB_565);
                mDecoder.setOutputBitmap(mBitmap);
                //make sure it is scaled proportionally, zoom if needed
                int iw = mDecoder.getImageWidth();
                int ih = mDecoder.getImageHeight();
                // Only an image smaller than the target in both dimensions is zoomed up, by the
                // smaller ratio so it keeps its aspect and fits. Example: a 100x50 image with a
                // 400x300 target gives factors 4 and 6, zoom 4, and mWidth and mHeight become 400
                // and 200. An image at least as large in either dimension keeps the decoder's own
                // level.
                if ((iw < mWidth) && (ih < mHeight)) {
                    float widthFactor = (float)mWidth/(float)iw;
                    float heightFactor = (float)mHeight/(float)ih;
                    float scaleFactor = (widthFactor < heightFactor) ? widthFactor
                            : heightFactor;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[]{"scaleFactor:", scaleFactor, " widthFactor:",
                            (widthFactor), " heightFactor:", heightFactor});
                    }
                    mDecoder.zoomToLevel(scaleFactor);
                    mWidth = (int)(iw*scaleFactor);
                    mHeight = (int)(ih*scaleFactor);
                }
                mDecoder.decode();
            }
            // Removal comes before the cancel check, so the task leaves the list whether or not
            // its result is delivered.
            removeSelfFromQueue();
            // A cancel that arrives during decode only takes effect here: the finished bitmap is
            // recycled instead of delivered.
            if (!mIsCanceled) {
                sendCallback(getId(), mDecoder, mCallback);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.v(TAG, new Object[]{"thread canceled"});
                }
                if (null != mBitmap) {
                    mBitmap.recycle();
                }
            }
        };

        /**
         * width and height are the target image area; bitmapWidth and bitmapHeight size the bitmap
         * created in run.
         */
        public void init(String filePath, int bitmapWidth,
                int bitmapHeight, int width, int height, OnImageDecoderLoaded callback) {
            mCallback = callback;
            mWidth = width;
            mHeight = height;
            mBitmapWidth = bitmapWidth;
            mBitmapHeight = bitmapHeight;
            mFilePath = filePath;
        }
    }

    /**
     * thread used to load the main image
     */
    private class LoadMainImageThread extends BaseImageLoaderThread {
        protected OnImageDecoderLoaded mCallback = null;
        protected int mDegrees = 0;

        private LoadMainImageThread() {

        }
        @Override
        public void run() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"Loading Main Image"});
            }
            try {
                mDecoder = new ImageDecoder(mFilePath, false);
                if (null != mDecoder) {
                    // Rotation is skipped for 0 and any multiple of 360, such as 720 or -360;
                    // values like 90, 270 or -90 are passed on as given.
                    if ((mDegrees != 0) && (mDegrees % 360) != 0) {
                        mDecoder.rotate(mDegrees);
                    }
                    mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                            Bitmap.Config.RGB_565);
                    mDecoder.setOutputBitmap(mBitmap);
                    mDecoder.decode();
                }
                removeSelfFromQueue();
                if (!mIsCanceled) {
                    sendCallback(getId(), mDecoder, mCallback);
                }
            } catch(Exception e) {
                //Catch any exception
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.v(TAG, new Object[]{"Catch any exception"});
                }
                // On any exception the caller still gets one callback, with a null decoder, unless
                // the task was canceled.
                removeSelfFromQueue();
                if (!mIsCanceled) {
                    sendCallback(getId(), null, mCallback);
                }
            } finally{
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.v(TAG, new Object[]{"thread canceled"});
                }
                // Runs after both paths; a canceled task's bitmap is recycled since no callback
                // handed it out.
                if (mIsCanceled && null != mBitmap) {
                    mBitmap.recycle();
                }
            }
        };

        public void init(String filePath, int width, int height, int degrees,
                OnImageDecoderLoaded callback) {
            mCallback = callback;
            mWidth = width;
            mHeight = height;
            mFilePath = filePath;
            mDegrees = degrees;
        }
    }

    /**
     * class used to rotate the image
     */
    private class RotateImageThread extends BaseImageLoaderThread {
        protected OnImageDecoderLoaded mCallback = null;
        /**
         * Hides the base class mDecoder; this thread reads and returns only this field.
         */
        private ImageDecoder mDecoder = null;
        private int mAngle = 0;

        private RotateImageThread() {

        }

        /**
         * rotate the image by the amount of angle
         * @param angle
         * @return
         * @throws SDFullException
         * @throws ImageSizeTooBigException
         */
        private boolean rotateImageBy(int angle)
                throws ImageManager.SDFullException,
                ImageManager.ImageSizeTooBigException {
            // save orientation to exif
            boolean success = true;
            // success is never changed, so this returns true whenever setExifRotation returns, and
            // that method catches its own exceptions.
            setExifRotation(angle);
            return success;
        }

        private void setExifRotation(int angle) {
            try {
                ExifInterface exif = new ExifInterface(mFilePath);
                int newOrientation = ExifInterface.ORIENTATION_NORMAL;
                // Negative angles are shifted once: -90 becomes 270. Anything then not exactly 0,
                // 90, 180 or 270, such as 45, 360 or -450 (which becomes -90), falls to default
                // and writes ORIENTATION_NORMAL.
                angle = (angle < 0) ? angle + 360 : angle;
                switch (angle) {
                    default:
                    case 0:
                        newOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                    case 90:
                        newOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        newOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        newOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                }
                // The orientation constant is stored as its decimal string, and saveAttributes
                // writes the change back to the file at mFilePath.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer
                        .toString(newOrientation));
                exif.saveAttributes();

            } catch (Exception e) {
                // Any failure to read or save the EXIF data is logged and swallowed, so the caller
                // still gets the normal callback.
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"unable to save exif data with new orientation ",
                            mFilePath});
                }
            }
        }

        @Override
        public void run() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"Rotating Image"});
            }
            // With a null decoder nothing is written, but the callback is still posted, carrying
            // null.
            if (null != mDecoder) {
                boolean rotatedBitmap = false;
                try{
                    rotatedBitmap = rotateImageBy(mAngle);
                }catch(Exception ex) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[]{"Exif Rotation Failed ", ex.toString()});

                    }
                 }
                // rotatedBitmap stays false only when rotateImageBy throws an unchecked exception;
                // failures inside setExifRotation never reach here.
                if (!rotatedBitmap) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[]{"Rotating Image Failed!"});
                    }
                }
            }
            removeSelfFromQueue();
            // Unlike the load threads there is nothing to recycle on cancel, since this thread
            // allocates no bitmap.
            if (!mIsCanceled) {
                sendCallback(getId(), mDecoder, mCallback);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.v(TAG, new Object[]{"thread canceled"});
                }
            }

        };

        public void init(String filepath, ImageDecoder decoder, int degrees,
                OnImageDecoderLoaded callback) {
            mCallback = callback;
            mDecoder = decoder;
            mAngle = degrees;
            mFilePath = filepath;
        }
    }

    /**
     * thread class to animate zooming towards a target level
     */
    private class AnimateZoomThread extends BaseImageLoaderThread {
        protected OnImageDecoderLoaded mCallback = null;

        //current zoom level during the animation
        private float mZoomLevel = 1.0f;

        //zoom level we stop animating at
        private float mZoomEnd = 1.0f;

        //x & y  source coordinates that remain stationary
        private float mX = 0.0f;
        private float mY = 0.0f;

        //duration after which to stop regardless of position
        private long mDuration = 1;

        /* determine the zoom direction (usually determined by comparing current
         * zoom level with the desired end level
         */
        private boolean zoomIn = false;

        private AnimateZoomThread() {
        }
        @Override
        public void run() {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"W20814 - animate zoom"});
            }
            if (null != mDecoder) {
                // The deadline and remaining time are computed and logged, while the loop below
                // ends only on cancel or on reaching mZoomEnd.
                long endTime = System.currentTimeMillis() + mDuration;
                mZoomLevel = mDecoder.getZoomLevel();
                // Direction is fixed once from the starting level; if the start already equals
                // mZoomEnd the loop body never runs and no callback is posted.
                if (mZoomEnd > mZoomLevel){
                    zoomIn = true;
                }
                // Each step multiplies or divides by 1.15 and clamps at mZoomEnd, so the level
                // ends exactly equal and the 1e-7 test stops the loop. Example: from 1.0 to 2.0
                // the levels are 1.15, 1.3225, 1.5209, 1.749, then 2.011 clamped to 2.0, five
                // steps about 100 ms apart.
                while (!mIsCanceled && Math.abs(mZoomLevel - mZoomEnd) > 1e-7){
                    mDuration = endTime - System.currentTimeMillis();
                    float zoomRate = 1.15f;
                    if (zoomIn) {
                        mZoomLevel = mZoomLevel * zoomRate;
                        if (mZoomLevel > mZoomEnd) {
                            mZoomLevel = mZoomEnd;
                        }
                    } else {
                        mZoomLevel = mZoomLevel/zoomRate;
                        if (mZoomLevel < mZoomEnd) {
                            mZoomLevel = mZoomEnd;
                        }
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[]{"W20814 - animate zoom level=", mZoomLevel});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[]{"W20814 - duration=",mDuration, " EndTime=",endTime});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[]{"W20814 - zoomRate=",zoomRate, " zoomEnd=",mZoomEnd});
                    }
                    // The decoder zooms about the source point (mX, mY), and the same decoder
                    // object is posted on every step.
                    mDecoder.zoomToPoint(mZoomLevel, mX, mY);
                    sendCallback(getId(), mDecoder, mCallback);
                    try {
                        // An interrupt here is only logged; the animation goes on until the flag
                        // is set or the target is reached.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e("ZoomAnimator", new Object[]{e.toString()});
                        }
                    }
                }
            }
            // No final callback is posted; the last step's post already carries the end level.
            removeSelfFromQueue();

        }

        /**
         * duration is in milliseconds, since run adds it to System.currentTimeMillis.
         */
        public void init(ImageDecoder decoder, float zoomLevel, int duration, float x, float y,
                OnImageDecoderLoaded callback) {
            mCallback = callback;
            mZoomEnd = zoomLevel;
            mDecoder = decoder;
            mDuration = duration;
            mX = x;
            mY = y;
        }

        protected ImageDecoder getDecoder() {
            return mDecoder;
        }
    }

    /**
     * Thread used to continuously animate a gif image
     *
     */
    private class AnimateGifImageThread extends BaseImageLoaderThread {
        protected OnImageDecoderLoaded mCallback = null;

        private AnimateGifImageThread() {

        }
        @Override
        public void run() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"Animating Gif Image"});
            }
            if (null != mDecoder) {
                // The frame count is read once before the loop and used for wrapping the index.
                int numOfFrames = mDecoder.getNumberOfFrames();
                int frame = 0;

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"NumFrames=", numOfFrames});
                }
                // The decoder's existing output bitmap is reused for every frame; this thread
                // allocates none and never recycles it.
                mBitmap = mDecoder.getOutputBitmap();
                while (!mIsCanceled) {
                    // The returned value is slept as milliseconds, with zero or negative values
                    // replaced by 200.
                    int delay = mDecoder.setFrameNumber(frame);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"GifAnimationTask delay=", delay});
                    }
                    delay = (delay > 0) ? delay : 200;
                    // Decoding holds the bitmap's lock, so code that also locks this bitmap never
                    // sees a partly decoded frame.
                    synchronized (mBitmap) {
                        mDecoder.decode();
                    }
                    sendCallback(getId(), mDecoder, mCallback);
                    try {
                        Thread.sleep((long) delay);
                    } catch (InterruptedException e) {
                        // Woken up
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"Woken up"});
                        }
                        // An interrupt is treated as a cancel and ends the loop after the frame
                        // index advances.
                        mIsCanceled = true;
                    }
                    // Wraps the index: with 3 frames it goes 0, 1, 2, 0; with 0 or 1 frames it
                    // stays at 0.
                    if (++frame >= numOfFrames) {
                        frame = 0;
                    }
                }

            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, new Object[]{"AnimateGifImageThread finishing"});
            }
            removeSelfFromQueue();
        }

        /**
         * Called before start; the decoder must already have an output bitmap, since run
         * synchronizes on it.
         */
        public void init(ImageDecoder decoder, OnImageDecoderLoaded callback) {
            mCallback = callback;
            mDecoder = decoder;
        }
    }


}
