/*
 * Runs image decoding, GIF animation, image editing and remote fetches on six worker threads, each
 * fed by its own bounded queue of tasks. Each public load method builds a task, sets its id from
 * the task's identity hash code, and offers it to the matching queue without blocking, returning 0
 * if the queue is full. Each worker takes one task at a time and records it as current so it can
 * be cancelled. Results go back through the Handler, so callbacks run on the Handler's thread.
 * start() must run before any load call because it creates the queues, and stop() cancels pending
 * work and joins every thread.
 */
package com.motorola.connectedgallery.utilities;

import android.graphics.Bitmap;
import android.os.Handler;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ImageManager;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ImageDecoderLoader {
    private final String TAG = "ImageDecoderLoader";
    
    /**
     * Set only by the two-argument constructor. The remote loader threads read the activity
     * through it to reach the shared bitmap cache, and they skip a task once the activity has been
     * collected.
     */
    private WeakReference<MediaViewerActivity> mHostActivity;
        
    /**
     * Every result is posted here rather than delivered on a worker thread, so it must be non-null
     * by the time any task finishes.
     */
    private Handler mHandler = null;
    
    /**
     * Capacity of each of the four decode queues: local thumbnail, main image, remote image and
     * remote thumbnail. An offer beyond this fails at once, and the caller gets id 0 instead of a
     * task id.
     */
    private static final int MAX_DECODE_TASKS = 25;
    private LoadThumbnailThread mThumbnailDecodeThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mThumbnailDecodeTasks = null;
    private static final String THUMBNAIL_THREAD_NAME = "ThumbnailDecodeThread";
    private LoadMainImageThread mImageDecodeThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mImageDecodeTasks = null;
    private static final String MAIN_IMAGE_THREAD_NAME = "MainImageDecodeThread";

    /**
     * The animation worker keeps one GIF looping until it is cancelled, so queued animation tasks
     * wait behind it.
     */
    private static final int MAX_ANIMATION_TASKS = 3;
    private AnimateImageThread mAnimationThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mAnimationTasks = null;
    private static final String ANIMATION_THREAD_NAME = "AnimationThread";
    
    private static final int MAX_EDITING_TASKS = 3;
    private ImageEditThread mImageEditThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mImageEditTasks = null;
    private static final String EDIT_IMAGE_THREAD_NAME = "EditImageThread";
    /**
     * Values for editAction. Every task keeps NONE unless createRotationTask sets ROTATE.
     */
    private static final int NONE = 0;
    private static final int ROTATE = 1;
    private static final int ZOOM = 2;
    
    private LoadRemoteImageThread mRemoteImageDecodeThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mRemoteImageDecodeTasks = null;
    private static final String REMOTE_IMAGE_THREAD_NAME = "RemoteImageThread";
    
    private LoadRemoteThumbnailThread mRemoteThumbnailDecodeThread = null;
    private ArrayBlockingQueue<ImageDecodeTask> mRemoteThumbnailDecodeTasks = null;
    private static final String REMOTE_THUMBNAIL_THREAD_NAME = "RemoteThumbnailThread";
       
    public ImageDecoderLoader(Handler handler) {
        mHandler = handler;        
    }
    
    public ImageDecoderLoader(MediaViewerActivity hostActivity, Handler handler) {
        mHandler = handler;
        mHostActivity = new WeakReference<MediaViewerActivity>(hostActivity);
    }
    
    /**
     * Receives the id that the load method returned, plus the decoder holding the result. The
     * remote image paths pass a null decoder when a fetch fails or is cancelled.
     */
    public interface OnImageDecoderLoaded {
        void run(long id, ImageDecoder decoder);
    }
    
    /**
     * One unit of work for a worker thread. isCanceled is written by cancelling threads and read
     * by the worker. isFinished is read and written under the task's own monitor. width and height
     * are the requested display size, and bitmapWidth and bitmapHeight are the size of the output
     * bitmap for thumbnail tasks.
     */
    private abstract class ImageDecodeTask {
        long id = 0;
        boolean isCanceled = false;
        OnImageDecoderLoaded callback = null;
        boolean isFinished = false;
        ImageDecoder decoder = null;
        int width = 0;
        int height = 0;
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        int editAction = NONE;
        int angle = 0;
        
        public ImageDecodeTask(int w, int h, OnImageDecoderLoaded imgCallback) {
            width = w;
            height = h;
            callback = imgCallback;
        }

        public void setId(long id) {
            this.id = id;
        }      
    }
    
    private class LocalImageDecodeTask extends ImageDecodeTask {
        public LocalImageDecodeTask(ImageManager.IImage img, int w, int h, OnImageDecoderLoaded imgCallback) {
            super(w, h, imgCallback);
            image = img;
        } 
        
        public ImageManager.IImage image;
    }
    
    private class RemoteImageDecodeTask extends ImageDecodeTask {
        public RemoteImageDecodeTask(MediaEntity img, int w, int h, OnImageDecoderLoaded imgCallback) {
            super(w, h, imgCallback);
            image = img;
        } 
        
        public MediaEntity image;
    }
    
    /**
     * The id is the task's identity hash code. cancelTask finds the task by this id, and callbacks
     * are matched to requests by it.
     */
    private RemoteImageDecodeTask createRemoteDecodeTask(MediaEntity img, int w, int h,
            OnImageDecoderLoaded imgCallback) {

        RemoteImageDecodeTask t = new RemoteImageDecodeTask(img, w, h, imgCallback);
        t.setId(t.hashCode());

        return t;
    }
    
    private class RemoteThumbnailDecodeTask extends ImageDecodeTask {
        public RemoteThumbnailDecodeTask(MediaEntity img, int w, int h, OnImageDecoderLoaded imgCallback) {
            super(w, h, imgCallback);
            image = img;
        } 
        
        public MediaEntity image;
    }
    
    /**
     * For remote thumbnails the output bitmap has the same size as the requested area.
     */
    private RemoteThumbnailDecodeTask createRemoteThumbnailDecodeTask(MediaEntity img, int w, int h,
            OnImageDecoderLoaded imgCallback) {

        RemoteThumbnailDecodeTask t = new RemoteThumbnailDecodeTask(img, w, h, imgCallback);
        t.setId(t.hashCode());
        t.bitmapWidth = w;
        t.bitmapHeight = h;

        return t;
    }
    
    private ImageDecodeTask createImageDecodeTask(ImageManager.IImage img, int w, int h,
            OnImageDecoderLoaded imgCallback) {

        ImageDecodeTask t = new LocalImageDecodeTask(img, w, h, imgCallback);
        t.setId(t.hashCode());

        return t;
    }
    
    /**
     * Lets the output bitmap differ from the display size. The four-argument loadThumbnail passes
     * the same width and height for both.
     */
    private ImageDecodeTask createThumbnailDecodeTask(ImageManager.IImage img,
            int bmpWidth, int bmpHeight,
            int w, int h,
            OnImageDecoderLoaded imgCallback) {
        
        ImageDecodeTask t = createImageDecodeTask(img, w, h, imgCallback);
        t.bitmapWidth = bmpWidth;
        t.bitmapHeight = bmpHeight;
        
        return t;
    }
    
    /**
     * Size stays 0 because the task works on an existing decoder rather than a new decode. ROTATE
     * selects the rotate branch in ImageEditThread.
     */
    private ImageDecodeTask createRotationTask(ImageManager.IImage img, ImageDecoder dec, int degrees,
            OnImageDecoderLoaded imgCallback) {
        
        ImageDecodeTask t = createImageDecodeTask(img, 0, 0, imgCallback);
        t.decoder = dec;
        t.angle = degrees;
        t.editAction = ROTATE;
        return t;
    }
    
    /**
     * Carries no image, only the decoder whose frames AnimateImageThread steps through.
     */
    private ImageDecodeTask createGifAnimationTask(ImageDecoder dec, OnImageDecoderLoaded imgCallback) {
        ImageDecodeTask t = createImageDecodeTask(null, 0, 0, imgCallback);
        t.decoder = dec;
        return t;
    }
    
    
    /**
     * Synchronized like the load methods, so no load call can run while the queues are half built.
     * Each queue is created and attached to its thread before that thread starts, because run()
     * takes from mTasks straight away.
     */
    public synchronized void start() {
        mThumbnailDecodeTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_DECODE_TASKS);
        mThumbnailDecodeThread = new LoadThumbnailThread();
        mThumbnailDecodeThread.setName(THUMBNAIL_THREAD_NAME);
        mThumbnailDecodeThread.setQueue(mThumbnailDecodeTasks);
        mThumbnailDecodeThread.start();
        
        mImageDecodeTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_DECODE_TASKS);
        mImageDecodeThread = new LoadMainImageThread();
        mImageDecodeThread.setName(MAIN_IMAGE_THREAD_NAME);
        mImageDecodeThread.setQueue(mImageDecodeTasks);
        mImageDecodeThread.start();
        
        mAnimationTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_ANIMATION_TASKS);
        mAnimationThread = new AnimateImageThread();
        mAnimationThread.setName(ANIMATION_THREAD_NAME);
        mAnimationThread.setQueue(mAnimationTasks);
        mAnimationThread.start();
        
        mImageEditTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_EDITING_TASKS);
        mImageEditThread = new ImageEditThread();
        mImageEditThread.setName(EDIT_IMAGE_THREAD_NAME);
        mImageEditThread.setQueue(mImageEditTasks);
        mImageEditThread.start();
        
        mRemoteImageDecodeTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_DECODE_TASKS);
        mRemoteImageDecodeThread = new LoadRemoteImageThread();
        mRemoteImageDecodeThread.setName(REMOTE_IMAGE_THREAD_NAME);
        mRemoteImageDecodeThread.setQueue(mRemoteImageDecodeTasks);
        mRemoteImageDecodeThread.start();
        
        mRemoteThumbnailDecodeTasks = new ArrayBlockingQueue<ImageDecodeTask>(MAX_DECODE_TASKS);
        mRemoteThumbnailDecodeThread = new LoadRemoteThumbnailThread();
        mRemoteThumbnailDecodeThread.setName(REMOTE_THUMBNAIL_THREAD_NAME);
        mRemoteThumbnailDecodeThread.setQueue(mRemoteThumbnailDecodeTasks);
        mRemoteThumbnailDecodeThread.start();
        
    }
    
    /**
     * Cancelling tasks first releases an animation that is waiting or sleeping, and empties the
     * queues so no further work starts. Then each thread is flagged, interrupted out of take() and
     * joined, so this call blocks until all six workers have ended.
     */
    public void stop() {
        cancelAllTasks();

        stopThread(mAnimationThread);
        stopThread(mImageDecodeThread);
        stopThread(mThumbnailDecodeThread);
        stopThread(mImageEditThread);
        stopThread(mRemoteImageDecodeThread);
        stopThread(mRemoteThumbnailDecodeThread);
    }
    
    /**
     * The interrupt makes a worker blocked in take() throw InterruptedException and leave its
     * loop. If the calling thread is itself interrupted, it stops waiting for the join and only
     * logs.
     */
    public void stopThread(final BaseImageLoaderThread thread) {
        if (thread != null) {
            thread.cancel();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.v(TAG, "stopThread Join interrupted");
            }
        }
    }
    
    /**
     * Uses the requested size both for the output bitmap and as the display size.
     */
    public long loadThumbnail(final ImageManager.IImage image, int width, int height, OnImageDecoderLoaded callback) {
        return loadThumbnail(image, width, height, width, height, callback);
    }
    
    /**
     * A rejected task is dropped and its callback is never posted. The caller can tell only from
     * the returned 0.
     */
    public synchronized long loadRemoteThumbnail(final MediaEntity img, int width, int height,
            OnImageDecoderLoaded imgCallback) {
        ImageDecodeTask newTask = createRemoteThumbnailDecodeTask(img, width, height, imgCallback);
        if (!mRemoteThumbnailDecodeTasks.offer(newTask)) {
            Logger.v(TAG, "Thumbnail decode queue is full");
            newTask.id = 0;
        }
        return newTask.id;
    }
    
    public synchronized long loadRemoteImage(final MediaEntity img, int width, int height,
            OnImageDecoderLoaded imgCallback) {
        ImageDecodeTask newTask = createRemoteDecodeTask(img, width, height, imgCallback);
        if (!mRemoteImageDecodeTasks.offer(newTask)) {
            Logger.v(TAG, "Remote image decode queue is full");
            newTask.id = 0;
        }
        return newTask.id;
    }
    
    /**
     * Queues the decode on the local thumbnail worker. The returned id is what cancelTask expects.
     */
    public synchronized long loadThumbnail(final ImageManager.IImage image, int bitmapWidth, int bitmapHeight, 
            int imgWidth, int imgHeight,
            OnImageDecoderLoaded callback) {

        ImageDecodeTask newTask = createThumbnailDecodeTask(
                image, bitmapWidth, bitmapHeight, 
                imgWidth, imgHeight, callback);
        if (!mThumbnailDecodeTasks.offer(newTask)) {
            Logger.e(TAG, "Thumbnail Decode Queue is full.");
            newTask.id = 0;
        }
        return newTask.id;
    }
    
    /**
     * Same pattern as the thumbnail loaders, on the main image queue.
     */
    public synchronized long loadMainImage(final ImageManager.IImage image, int width, int height,
            OnImageDecoderLoaded callback) {
        ImageDecodeTask newTask = createImageDecodeTask(image, width, height, callback);
        if (!mImageDecodeTasks.offer(newTask)) {
            Logger.e(TAG, "Image Decode Queue is full.");
            newTask.id = 0;
        }
        return newTask.id;
    }
    
    /**
     * Goes to the edit queue, which holds only MAX_EDITING_TASKS requests.
     */
    public synchronized long rotateImage(ImageManager.IImage image, ImageDecoder decoder, int degrees,
            OnImageDecoderLoaded callback) {
        ImageDecodeTask newTask = createRotationTask(image, decoder, degrees, callback);
        if (!mImageEditTasks.offer(newTask)) {
            Logger.e(TAG, "Image Edit Queue is full.");
            newTask.id = 0;
        }
        return newTask.id;
    }
    
    //TODO update this to create a task
    public long zoomImage(ImageDecoder decoder, int zoomLevel, OnImageDecoderLoaded callback) {
        return 0;
    }
    
    /**
     * The animation worker loops the GIF until it is cancelled, so a second request waits until
     * the first animation is cancelled.
     */
    public synchronized long animateGifImage(ImageDecoder decoder, OnImageDecoderLoaded callback) {
        ImageDecodeTask newTask = createGifAnimationTask(decoder, callback);
        if (!mAnimationTasks.offer(newTask)) {
            Logger.e(TAG, "Image Animation Queue is full.");
            newTask.id = 0;
        }
        return newTask.id;
        
    }
    
    /**
     * Asks each worker in turn and stops at the first that reports the id: animation, main,
     * thumbnail, edit, remote image, then remote thumbnail. When the id belongs to the running
     * animation, this call blocks until the animation loop has exited.
     */
    public void cancelTask(long taskId) {
        boolean taskFound = false;
        Logger.v(TAG, "cancelTask taskId:" + taskId);
        if (mAnimationThread != null) {
            taskFound = mAnimationThread.cancelTask(taskId);
        }
        
        if (!taskFound && mImageDecodeThread != null) {
            taskFound= mImageDecodeThread.cancelTask(taskId);
        }
        
        if (!taskFound && mThumbnailDecodeThread != null) {
            taskFound = mThumbnailDecodeThread.cancelTask(taskId);
        }
        
        if (!taskFound && mImageEditThread != null) {
            taskFound = mImageEditThread.cancelTask(taskId);
        }
        
        if (!taskFound && mRemoteImageDecodeThread != null) {
            taskFound = mRemoteImageDecodeThread.cancelTask(taskId);
        }
        
        if (!taskFound && mRemoteThumbnailDecodeThread != null) {
            mRemoteThumbnailDecodeThread.cancelTask(taskId);
        }
    }
    
    /**
     * Queued tasks removed here never run and never get a callback. Cancelling the running
     * animation blocks until its loop ends, so this call can wait for up to one frame delay plus
     * one decode.
     */
    public void cancelAllTasks() {
        Logger.v(TAG, "cancelAllTasks");
        if (mAnimationThread != null) {
            mAnimationThread.cancelAllTasks();
        }
        
        if (mImageDecodeThread != null) {
            mImageDecodeThread.cancelAllTasks();
        }
        
        if (mThumbnailDecodeThread != null) {
            mThumbnailDecodeThread.cancelAllTasks();
        }
        
        if (mImageEditThread != null) {
            mImageEditThread.cancelAllTasks();
        }
        
        if (mRemoteImageDecodeThread != null) {
            mRemoteImageDecodeThread.cancelAllTasks();
        }
        
        if (mRemoteThumbnailDecodeThread != null) {
            mRemoteThumbnailDecodeThread.cancelAllTasks();
        }        
    }
    
    /**
     * Static and built from values rather than from the task, so the callback receives the id and
     * decoder as they were when it was posted. For example, a worker that later sets task.decoder
     * to null does not change what the callback sees.
     */
    private static class CallbackRunnable implements Runnable {
        private long mId = 0;
        private ImageDecoder mDecoder = null;
        private OnImageDecoderLoaded mCallback = null;
        public CallbackRunnable(long id, ImageDecoder decoder, OnImageDecoderLoaded callback) {
            mId = id;
            mDecoder = decoder;
            mCallback = callback;
        }

        @Override
        public void run() {
            mCallback.run(mId, mDecoder);            
        }
        
    }
    
    private void sendCallback(long id, final ImageDecoder decoder, OnImageDecoderLoaded callback) {
        mHandler.post(new CallbackRunnable(id, decoder, callback));
    }
    
    /**
     * mCurrentTask is guarded by the thread object's monitor and shared between the worker and any
     * thread calling cancelTask. mIsCanceled alone would not wake a worker blocked in take();
     * cancel() also interrupts it.
     */
    private abstract class BaseImageLoaderThread extends Thread {
        protected boolean mIsCanceled = false;
        protected ImageDecodeTask mCurrentTask = null;
        protected BlockingQueue<ImageDecodeTask> mTasks = null;
        
        public void setQueue(BlockingQueue<ImageDecodeTask> queue) {
            mTasks = queue;
        }
        
        /**
         * Runs until cancel() interrupts the blocking take() or sets the flag between tasks. A
         * task that is running when cancel() is called is still finished first, unless executeTask
         * reacts to the interrupt itself.
         */
        @Override
        public void run() {
            try {
                while (!mIsCanceled) {
                    ImageDecodeTask currTask = mTasks.take();

                    // Publishing the task under the monitor is what lets cancelTask and
                    // cancelCurrentTask reach a task that has already left the queue.
                    synchronized (this) {
                        mCurrentTask = currTask;
                    }

                    if (currTask != null) {
                        executeTask(currTask);

                        // Wakes any thread blocked in AnimateImageThread.cancelCurrentTask waiting
                        // for this task to end.
                        synchronized (currTask) {
                            currTask.isFinished = true;
                            currTask.notifyAll();
                        }

                        synchronized (this) {
                            mCurrentTask = null;
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        
        protected abstract void executeTask(ImageDecodeTask task);
        
        public void cancel() {
            mIsCanceled = true;
            interrupt();
        }
        
        /**
         * Searches the queue first and stops right after removing the first match. A removed task
         * is never executed and gets no callback. Only if the id was not queued does it compare
         * against the running task. For example, with task 7 running and task 5 queued,
         * cancelTask(5) removes 5 and leaves 7 untouched. It returns false when neither holds the
         * id.
         */
        public boolean cancelTask(long taskId) {
            boolean taskFound = false;
            Logger.e(TAG, "cancelTask: " + taskId);
            if (mTasks != null) {
                Iterator<ImageDecodeTask> it = mTasks.iterator();

                if (it != null) {
                    while (it.hasNext() && !taskFound) {
                        ImageDecodeTask task = it.next();
                        if (task != null && task.id == taskId) {
                            Logger.e(TAG, "Found task in queue");
                            taskFound = true;
                            mTasks.remove(task);
                        }
                    }
                }

                // Only cancel the current task if we didnt find it in the task queue
                ImageDecodeTask curTask;
                synchronized (this) {
                    curTask = mCurrentTask;
                }
                if (!taskFound && curTask != null) {
                    if (curTask.id == taskId) {
                        taskFound = true;
                        Logger.e(TAG, "Found task, current task");
                        cancelCurrentTask();
                    }
                }
            }
            
            return taskFound;
        }
        
        /**
         * Clears the queue before cancelling the current task, so the worker cannot pick up a
         * queued task in the meantime and have it missed.
         */
        public void cancelAllTasks() {
            if (mTasks != null) {
                mTasks.clear();
            }
            cancelCurrentTask();
        }
        
        /**
         * Only flags the task and stops the decoder's current decode; it does not wait. The worker
         * notices the flag in executeTask when it next checks.
         */
        protected void cancelCurrentTask() {
            ImageDecodeTask curTask;
            synchronized (this) {
                curTask = mCurrentTask;
            }
            
            if (curTask != null) {
                curTask.isCanceled = true;
                if (curTask.decoder != null) {
                    curTask.decoder.cancelDecode();
                }
            }
        }
    }

    /**
     * Worker for the queue filled by both loadThumbnail overloads.
     */
    private class LoadThumbnailThread extends BaseImageLoaderThread {
        @Override
        protected void executeTask(ImageDecodeTask task) {
        }
    }
   
    /**
     * Worker for the queue filled by loadMainImage.
     */
    private class LoadMainImageThread extends BaseImageLoaderThread {
        @Override
        protected void executeTask(ImageDecodeTask task) {
        }
    }

    
    /**
     * Double-buffers a GIF. The decoder writes the next frame into one bitmap while the previous
     * frame stays in the other, and the two are swapped each frame. mIsSleeping is guarded by this
     * thread's monitor, so cancelCurrentTask interrupts only during the frame delay.
     */
    private class AnimateImageThread extends BaseImageLoaderThread {
        private boolean mIsSleeping = false;
        @Override
        protected void executeTask(ImageDecodeTask task) {
            Logger.v(TAG, "Animating Gif Image");
            if (task.decoder != null) {
                int numFrames = task.decoder.getNumberOfFrames();
                int currentFrame = 0;
                int delay = 0;
                Logger.e(TAG, "NumFrames=" + numFrames);
                
                // buffer1 starts as the decoder's current output, and buffer2 is a spare RGB_565
                // bitmap of the same size.
                Bitmap buffer1 = task.decoder.getOutputBitmap();
                task.width = buffer1.getWidth();
                task.height = buffer1.getHeight();
                Bitmap buffer2 = Bitmap.createBitmap(task.width, task.height, Bitmap.Config.RGB_565);
                if (buffer2 == null) {
                    task.isCanceled = true;
                }
                
                while (!task.isCanceled) {
                    try {
                        // The swap happens under the decoder's monitor, the same lock the
                        // frame-rendered handshake uses. Trace: output O and spare S become output
                        // S, buffer2 O, buffer1 S, so decode() writes into S while O still holds
                        // the last posted frame.
                        synchronized (task.decoder) {
                            task.decoder.setOutputBitmap(buffer2);
                            buffer2 = buffer1;
                            buffer1 = task.decoder.getOutputBitmap();
                        }
                        delay = task.decoder.setFrameNumber(currentFrame);
                        Logger.e(TAG, "GifAnimationTask delay=" + delay);
                        // A negative delay also falls back, for example -1 becomes 100 ms.
                        delay = delay > 0 ? delay : 100; // setting a fallback delay in case it's 0
                        task.decoder.decode();
                    } catch (Exception e) {
                        task.isCanceled = true;
                    }
                    
                    
                    if (!task.isCanceled) {
                        sendCallback(task.id, task.decoder, task.callback);
                    } else {
                        // Gives the decoder back the bitmap it held before this iteration's swap,
                        // so its output stays the last posted frame. The bitmap that was being
                        // written ends up in buffer2 and is recycled below.
                        synchronized (task.decoder) {
                            task.decoder.setOutputBitmap(buffer2);
                            buffer2 = buffer1;
                            buffer1 = null;
                        }
                        break;
                    }
                    
                    // wait for the gif frame to get rendered
                    synchronized (task.decoder) {
                        try {
                            // Blocks until animationFrameRendered is set on the decoder.
                            // cancelCurrentTask also sets it to release this wait. The flag is
                            // then cleared so the next frame waits again.
                            while (!task.decoder.animationFrameRendered) {
                                task.decoder.wait();
                            }
                        } catch (Exception e) {
                            Logger.w(TAG, "Received Exception while waiting. Exiting task.");
                            task.isCanceled = false;
                        }
                        task.decoder.animationFrameRendered = false;
                    }

                    if (!task.isCanceled) {
                        try {
                            // The flag brackets only the sleep. An interrupt sent while this
                            // thread is waiting on the decoder would instead land in that wait's
                            // catch.
                            synchronized (this) {
                                mIsSleeping = true;
                            }
                            Thread.sleep(delay);
                            synchronized (this) {
                                mIsSleeping = false;
                            }
                        } catch (InterruptedException e) {
                            Logger.e(TAG, "Woken up");
                            task.isCanceled = true;
                        }
                        
                        // Wraps round to loop forever. With numFrames 3 the frames run 0, 1, 2, 0,
                        // 1.
                        currentFrame++;
                        if (currentFrame >= numFrames) {
                            currentFrame = 0;
                        }
                    }
                }
                
                // cleaning up
                if (buffer2 != null) {
                    // The decoder keeps the other bitmap as its output.
                    buffer2.recycle();
                }
                
                
            }  
            Logger.v(TAG, "AnimateGifImageThread finishing");
        }    
        
        /**
         * Sets the flag, releases the frame-rendered wait, interrupts the frame delay, and then
         * blocks until run() marks the task finished. A caller therefore waits for the loop to
         * exit. Calling this from the animation thread itself would wait forever, because
         * isFinished is set only after executeTask returns.
         */
        @Override
        protected void cancelCurrentTask() {
            
            ImageDecodeTask curTask;
            synchronized (this) {
                curTask = mCurrentTask;
            }
            
            if (curTask != null) {
                curTask.isCanceled = true;
                synchronized (curTask.decoder) {
                    // Let the waiting thread continue
                    curTask.decoder.animationFrameRendered = true;
                    curTask.decoder.notifyAll();
                }
                
                // Interrupting only while mIsSleeping is true keeps the interrupt from landing in
                // take() or elsewhere, where it would end the worker rather than just this task.
                synchronized(this) {
                    if (mIsSleeping) {
                        interrupt();
                    }
                }

                // wait until the running task has finished
                synchronized (curTask) {
                    try {
                        while (!curTask.isFinished) {
                            curTask.wait();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
    }
    
    /**
     * Dispatches on editAction and then posts the task's decoder to the callback unless the task
     * was cancelled meanwhile.
     */
    private class ImageEditThread extends BaseImageLoaderThread {
        @Override
        protected void executeTask(ImageDecodeTask task) {
            if (task != null) {
                switch (task.editAction) {
                case ROTATE:
                    rotate(task);
                    break;
                case ZOOM:
                    break;
                default:
                    Logger.w(TAG, "Requested unknown edit action");
                }
                
                if (!task.isCanceled) {
                    sendCallback(task.id, task.decoder, task.callback);
                } else {
                    Logger.v(TAG, "thread canceled");
                }
            }            
        }
        
        private void rotate(ImageDecodeTask task){
            // TODO Actually perform a rotation here
        }
    }
    
    /**
     * Gets a low-resolution thumbnail from the shared bitmap cache and re-encodes it as PNG bytes.
     * It builds a decoder from those bytes and decodes into an RGB_565 bitmap of bitmapWidth by
     * bitmapHeight. If nothing is cached, the callback still runs, with a null decoder.
     */
    private class LoadRemoteThumbnailThread extends BaseImageLoaderThread {

        @Override
        protected void executeTask(ImageDecodeTask task) {
            // Without a host activity there is no cache to read, so the task ends with no
            // callback.
            if (mHostActivity.get() == null) {
                return;
            }
            
            MediaViewerActivity hostActivity = mHostActivity.get();
            
            if(hostActivity != null){
                RemoteThumbnailDecodeTask newTask = (RemoteThumbnailDecodeTask) task;
                LRUBitmapCache mBitmapCache = BGUtils.getBitmapCache(hostActivity.getApplicationContext());
                BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(0, newTask.image.getUri(),
                        newTask.image.getDataPath(), -1, 1, newTask.image.getDataPath(), null,
                        null, newTask.image.getPrimaryKey().toString(), hostActivity, BitmapRequest.Resolution.LOW_RES,
                        BitmapRequest.Type.REMOTE, false, true, 0, newTask.image.getRemoteServerId(),
                        newTask.image.getRemoteFileId(), null, BitmapRequest.MediaType.VIDEO);
                // retrieve the thumbnail from the bitmap cache
                Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
                ImageDecoder decoder = null;
                if(bitmap != null){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 is ignored by compress.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    decoder = new ImageDecoder(bitmapdata);
                }
                if (decoder != null) {
                    task.decoder = decoder;
                    bitmap = Bitmap.createBitmap(task.bitmapWidth, task.bitmapHeight, Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        task.decoder.setOutputBitmap(bitmap);
                        int iw = task.decoder.getImageWidth();
                        int ih = task.decoder.getImageHeight();
                        // Scales up only when the image is smaller than the target in both
                        // directions, using the smaller ratio so it fits. Example: image 100x50
                        // and target 400x400 give factors 4 and 8, so the base zoom is 4 and the
                        // size becomes 400x200.
                        if (iw < task.width && ih < task.height) {
                            float widthFactor = (float) task.width / (float) iw;
                            float heightFactor = (float) task.height / (float) ih;
                            float baseZoom = widthFactor < heightFactor ? widthFactor : heightFactor;
                            task.decoder.setBaseZoomLevel(baseZoom);
                            task.width = (int) (iw * baseZoom);
                            task.height = (int) (ih * baseZoom);
                        }
                        if (!task.isCanceled) {
                            
                            task.decoder.decode();
                        }
                    }
                }
                if (!task.isCanceled) {
                    sendCallback(task.id, task.decoder, task.callback);
                } else {
                    // On cancel the decoder is released here, and the callback is not posted.
                    if (task.decoder != null) {
                        task.decoder.release();
                        task.decoder = null;
                    }
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
          
        }

    }
    
    /**
     * Only starts an asynchronous file request. The decode happens later in the cache's callback,
     * after executeTask has returned and the task is no longer current. That is why cancelTask is
     * overridden to cancel the cache request too.
     */
    private class LoadRemoteImageThread extends BaseImageLoaderThread {

        @Override
        protected void executeTask(ImageDecodeTask task) {
            if (mHostActivity.get() == null) {
                return;
            }

            MediaViewerActivity hostActivity = mHostActivity.get();

            if (hostActivity != null) {
                final RemoteImageDecodeTask newTask = (RemoteImageDecodeTask) task;
                // The MIME type picks the media type. A null type keeps IMAGE, and any type
                // starting with "video" selects VIDEO.
                BitmapRequest.MediaType type = BitmapRequest.MediaType.IMAGE;
                String mimeType = newTask.image.getMimeType();
                if (mimeType != null) {
                    if (mimeType.startsWith("video")) {
                        type = BitmapRequest.MediaType.VIDEO;
                    } else {
                        type = BitmapRequest.MediaType.IMAGE;
                    }
                }

                LRUBitmapCache mBitmapCache = BGUtils.getBitmapCache(hostActivity.getApplicationContext());
                BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(0, newTask.image.getUri(),
                        newTask.image.getDataPath(), -1, 1, newTask.image.getDataPath(),
                        null, null, newTask.image.getPrimaryKey().toString(), hostActivity,
                        BitmapRequest.Resolution.HIGH_RES,
                        BitmapRequest.Type.REMOTE, false, true, 0, newTask.image.getRemoteServerId(),
                        newTask.image.getRemoteFileId(), null, type);
                // Each handler ignores ids other than this task's, so a callback for a different
                // request does nothing here.
                LRUBitmapCache.RemoteFileCallback callback = new LRUBitmapCache.RemoteFileCallback() {
                    @Override
                    public void onFileRetrieved(long taskId, File remoteFile) {
                        if (taskId == newTask.id) {
                            ImageDecoder decoder = null;
                            if ((remoteFile != null) && (remoteFile.exists())) {
                                // Decodes from the downloaded file using the entity's own width
                                // and height.
                                decoder = new ImageDecoder(remoteFile.getAbsolutePath(), -1,
                                        newTask.image.getWidth(), newTask.image.getHeight(), null, null);
                            }

                            if (decoder != null) {
                                newTask.decoder = decoder;
                                // The output bitmap is 40 pixels smaller on each side than
                                // requested, for example 800x480 becomes 760x440. Both requested
                                // dimensions must exceed 40, or createBitmap throws.
                                Bitmap bitmap = Bitmap.createBitmap(newTask.width - 40, newTask.height - 40,
                                        Bitmap.Config.RGB_565);
                                if (bitmap != null) {
                                    newTask.decoder.setOutputBitmap(bitmap);
                                    if (!newTask.isCanceled) {
                                        newTask.decoder.decode();
                                    }
                                }
                            }
                            // Posted even when the file was missing, in which case the decoder is
                            // null, so the caller always hears back.
                            sendCallback(newTask.id, newTask.decoder, newTask.callback);
                        }
                    }

                    @Override
                    public void onRequestCancelled(long taskId) {
                        if (taskId == newTask.id) {
                            sendCallback(newTask.id, null, newTask.callback);
                            if (newTask.decoder != null) {
                                newTask.decoder.release();
                                newTask.decoder = null;
                            }
                        }
                    }
                };
                // A task cancelled before it started never contacts the cache and gets no
                // callback. A request the cache refuses is answered at once with a null decoder.
                if (newTask.isCanceled) {
                    if (newTask.decoder != null) {
                        newTask.decoder.release();
                        newTask.decoder = null;
                    }
                } else if (!mBitmapCache.requestRemoteFile(newTask.id, bitmapRequest, callback)) {
                    sendCallback(newTask.id, null, newTask.callback);
                }

            }

        }

        /**
         * Cancels any pending cache request for the id before the usual queue and current-task
         * search. It returns false without searching when the activity has been collected.
         */
        @Override
        public boolean cancelTask(long taskId) {
            boolean returnValue = false;
            if (mHostActivity != null) {
                MediaViewerActivity hostActivity = mHostActivity.get();
                if (hostActivity != null) {
                    LRUBitmapCache mBitmapCache = BGUtils.getBitmapCache(hostActivity.getApplicationContext());
                    if (mBitmapCache != null) {
                        mBitmapCache.cancelRemoteFileRequest(taskId);
                    }
                    returnValue = super.cancelTask(taskId);
                }
            }
            return returnValue;
        }
    }


}
