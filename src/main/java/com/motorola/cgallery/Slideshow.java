/*
 * Runs a full-screen slideshow over the items of a media group using two ImageViews that take
 * turns. While one view is shown, the next item is fetched from the image cache, decoded with the
 * com.scalado classes at the hidden view's size, and then animated in. onCreate reads the
 * interval, shuffle, repeat and transition preferences and builds an index sequence over the
 * cursor's rows. The handler then loops through PREPARE_NEXT, the cache callback, SHOW_NEXT and
 * the animation end, back to PREPARE_NEXT. Its started flag makes queued messages inert after
 * STOP, and STOP or any touch finishes the activity.
 */
package com.motorola.cgallery;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.imagecache.ImageCache;
import com.motorola.cgallery.imagecache.ImageCacheData;
import com.motorola.cgallery.imagecache.ImageCacheKey;
import com.motorola.cgallery.imagecache.Util;
import com.motorola.cgallery.imagegroup.ImageGroupViewerActivity;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;
import com.motorola.motgallery.cache.Cache;
import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Size;
import com.scalado.caps.Decoder;
import com.scalado.caps.Session;
import com.scalado.caps.screen.Screen;
import com.scalado.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Slideshow extends ImageGroupViewerActivity {

    private static final String TAG = BGUtils.getCGTag("Slideshow");

    /**
     * Keys into the default shared preferences; interval and transition are stored as strings and
     * parsed, shuffle and repeat are read as booleans.
     */
    private static final String PREF_SLIDESHOW_INTERVAL = "pref_gallery_slideshow_interval_key";
    /**
     * In seconds; initPreferences multiplies it by 1000.
     */
    private static final int DEFAULT_SLIDESHOW_INTERVAL = 3;

    private static final String PREF_SLIDESHOW_SHUFFLE = "pref_gallery_slideshow_shuffle_key";
    private static final boolean DEFAULT_SLIDESHOW_SUFFLE = false;

    private static final String PREF_SLIDESHOW_AUTOREPEAT = "pref_gallery_slideshow_repeat_key";
    private static final boolean DEFAULT_SLIDESHOW_AUTOREPEAT = false;

    private static final String PREF_SLIDESHOW_TRANSITION = "pref_gallery_slideshow_transition_key";
    private static final int DEFAULT_SLIDESHOW_TRANSITION = 0;

    private boolean prefShuffle;
    /**
     * Milliseconds, clamped to at least 1; passed to SlideshowHandler as the minimum time each
     * slide stays up.
     */
    private int prefInterval;
    private boolean prefAutoRepeat;
    /**
     * Selects the animation pair in initTransitions; 0 and any unlisted value give the fade pair.
     */
    private int prefTransition;

    private Handler handler;

    /**
     * Maps a slideshow step to a cursor row: identity order, or a random permutation when
     * prefShuffle is set.
     */
    private ArrayList<Integer> sequence;
    /**
     * Index into sequence, not a cursor row; it starts from imageGroupSpec.position, so with
     * shuffle the first item shown is sequence.get(position).
     */
    private int currentPosition;
    private int numPositions;

    /**
     * Whichever of the two views is VISIBLE is the current slide; the other receives the next
     * decoded bitmap.
     */
    private ImageView iv1;
    private ImageView iv2;

    private Animation animationIn;
    private Animation animationOut;

    private GalleryApplication galleryApplication;

    private ImageCache imageCache;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cache that cannot be obtained aborts creation with an unchecked exception.
        galleryApplication = ((GalleryApplication) getApplication());
        try {
            imageCache = galleryApplication.getImageCache();
        } catch (Cache.CacheException e) {
            throw new RuntimeException(e);
        }

        // Order matters: initTransitions reads prefTransition, and requestWindowFeature in
        // initScreen must run before setContentView in initViews.
        initPreferences();
        initTransitions();

        initScreen();
        initState(getIntent());
        createCursor();
        jumpPositionIfNecessary();

        // Needs the cursor from createCursor and the position as adjusted by
        // jumpPositionIfNecessary.
        initSequence();
        initViews();

        // Created on the UI thread, so the handler and everything it posts run on the main looper.
        handler = new SlideshowHandler(prefInterval);
    }

    private void initPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Example: a stored "5" gives 5000 ms; a non-numeric string or other failure falls
            // back to 3000 ms.
            prefInterval = Integer.parseInt(prefs.getString(PREF_SLIDESHOW_INTERVAL, Integer
                    .toString(DEFAULT_SLIDESHOW_INTERVAL))) * 1000;
        } catch (Exception ignored) {
            prefInterval = DEFAULT_SLIDESHOW_INTERVAL * 1000;
        }
        // A stored "0" or negative value would give 0 or less, so it is raised to 1 ms.
        if (prefInterval < 1) {
            prefInterval = 1;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "prefInterval=", prefInterval);
        }

        prefShuffle = prefs.getBoolean(PREF_SLIDESHOW_SHUFFLE, DEFAULT_SLIDESHOW_SUFFLE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "prefShuffle=", prefShuffle);
        }

        prefAutoRepeat = prefs.getBoolean(PREF_SLIDESHOW_AUTOREPEAT, DEFAULT_SLIDESHOW_AUTOREPEAT);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "prefAutoRepeat=", prefAutoRepeat);
        }

        try {
            prefTransition = Integer.parseInt(prefs.getString(PREF_SLIDESHOW_TRANSITION, Integer
                    .toString(DEFAULT_SLIDESHOW_TRANSITION)));
        } catch (Exception ignored) {
            prefTransition = DEFAULT_SLIDESHOW_TRANSITION;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "prefTransition=", prefTransition);
        }
    }

    private void initTransitions() {
        int animationInId;
        int animationOutId;
        switch (prefTransition) {
            case 1:
                animationInId = R.anim.slide_left_in;
                animationOutId = R.anim.slide_left_out;
                break;
            case 2:
                animationInId = R.anim.slideshow_swing_in;
                animationOutId = R.anim.slideshow_swing_out;
                break;
            case 3:
                animationInId = R.anim.slideshow_forward_in;
                animationOutId = R.anim.slideshow_forward_out;
                break;
            case 4:
                animationInId = R.anim.slideshow_shrinkgrow_in;
                animationOutId = R.anim.slideshow_shrinkgrow_out;
                break;
            default:
                animationInId = R.anim.slideshow_fade_in;
                animationOutId = R.anim.slideshow_fade_out;
                break;
        }
        animationIn = AnimationUtils.loadAnimation(this, animationInId);
        animationOut = AnimationUtils.loadAnimation(this, animationOutId);
    }

    private void initScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initViews() {
        setContentView(R.layout.slideshow);

        iv1 = (ImageView) findViewById(R.id.current_image);
        iv2 = (ImageView) findViewById(R.id.next_image);
    }

    private void initSequence() {
        currentPosition = imageGroupSpec.position;

        if (mediaCursorHelper != null) {
            numPositions = mediaCursorHelper.getCount();
        } else {
            // Without a cursor the sequence stays empty.
            numPositions = 0;
        }
        sequence = new ArrayList<Integer>(numPositions);
        for (int i = 0; i < numPositions; i++) {
            sequence.add(i);
        }

        if (prefShuffle) {
            Collections.shuffle(sequence);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on each resume, so showingFirst is reset and the first slide is shown without
        // waiting.
        Message.obtain(handler, SlideshowHandler.MESSAGE_SLIDESHOW_START).sendToTarget();
    }

    @Override
    public void onPause() {
        super.onPause();

        // STOP clears started and finishes the activity, so leaving the screen ends the slideshow
        // rather than pausing it.
        Message.obtain(handler, SlideshowHandler.MESSAGE_SLIDESHOW_STOP).sendToTarget();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch ends the slideshow.
        finish();
        return true;
    }

    private class SlideshowHandler extends Handler {
        public static final int MESSAGE_SLIDESHOW_START = 0;
        public static final int MESSAGE_SLIDESHOW_PREPARE_NEXT = 1;
        public static final int MESSAGE_SLIDESHOW_SHOW_NEXT = 2;
        public static final int MESSAGE_SLIDESHOW_STOP = 3;

        /**
         * Minimum time in ms between the start of preparing a slide and showing it.
         */
        private final long slideInterval;

        private boolean started;

        /**
         * True until the first slide is scheduled, which lets the first image appear as soon as it
         * is decoded.
         */
        private boolean showingFirst;

        public SlideshowHandler(long slide_interval) {
            slideInterval = slide_interval;
            started = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }
            switch (msg.what) {
                case MESSAGE_SLIDESHOW_START:
                    showingFirst = true;
                    start();
                    break;

                case MESSAGE_SLIDESHOW_PREPARE_NEXT:
                    // After STOP, pending PREPARE_NEXT and SHOW_NEXT messages are dropped.
                    if (started) {
                        prepareNext();
                    }
                    break;

                case MESSAGE_SLIDESHOW_SHOW_NEXT:
                    if (started) {
                        showNext();
                    }
                    break;

                case MESSAGE_SLIDESHOW_STOP:
                    stop();
                    break;

                default:
                    break;
            }

            // Drops the references held by the handled message.
            msg.obj = null;
            msg.setTarget(null);
        }

        private void start() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }
            started = true;
            Message.obtain(this, MESSAGE_SLIDESHOW_PREPARE_NEXT).sendToTarget();
        }

        private void stop() {
            started = false;
            finish();
        }

        private void prepareNext() {
            // Translates the slideshow step into the cursor row to load.
            int item_in_seq = sequence.get(currentPosition);

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // scheduleNext subtracts the time since this point from the interval, so slow decodes
            // do not lengthen the slide.
            final long startTime = System.currentTimeMillis();

            final ImageView next_iv;
            // Same visibility test as showNext, so the bitmap lands in the view that showNext
            // animates in.
            if (iv1.getVisibility() == View.VISIBLE) {
                next_iv = iv2;
            } else {
                next_iv = iv1;
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // get width and height of the view the image is decoded for
            final int width = next_iv.getWidth();
            // The image is decoded to exactly these dimensions.
            final int height = next_iv.getHeight();
            Uri uri;
            // content locations 0 and 1 are local media, everything else is online
            if ((imageGroupSpec.contentLocation == 1)
                    || (imageGroupSpec.contentLocation == 0)) {
                // Local content: videos are loaded by content URI, images by a file URI built from
                // their data path.
                boolean is_video = BGUtils.isVideoMimeType(mediaCursorHelper
                        .getMimeTypeFromCursor(item_in_seq));
                if (is_video) {
                    uri = mediaCursorHelper.getUriFromCursor(item_in_seq);
                } else {
                    String image_path = mediaCursorHelper.getDataPathFromCursor(item_in_seq);
                    uri = Uri.fromFile(new File(image_path));
                }
            } else {
                // Any other location expects the helper to be a TimeLineOnlineCursorHelper and
                // uses its large-media URI.
                uri = ((TimeLineOnlineCursorHelper) mediaCursorHelper)
                        .getMediaLargeUriFromCursor(item_in_seq);
            }
            ImageCacheKey key = new ImageCacheKey(uri);

            // The callbacks only hand their results to the handler via post, so view changes and
            // scheduling run on the handler's looper thread.
            imageCache.getObject(key, new Cache.BaseCompletion<ImageCacheKey, ImageCacheData>(true) {

                @Override
                public void onReady(ImageCacheKey key, ImageCacheData data) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    }

                    // Any decoding exception leaves b null, which leads to the error placeholder
                    // instead of a crash.
                    Bitmap b = null;
                    try {
                        Stream stream = Util.createStreamFromCacheData(data);
                        b = createBitmap(stream, width, height);
                    } catch (Exception e) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "Error while using scalado to process image", e);
                        }
                    }

                    final Bitmap bitmap = b;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                next_iv.setImageBitmap(bitmap);
                            } else {
                                showError();
                            }

                            // Called after both success and failure, so one bad item does not
                            // stall the slideshow.
                            scheduleNext();
                        }
                    });
                }

                @Override
                public void onException(ImageCacheKey key, Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "onException key=", key, e);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError();

                            scheduleNext();
                        }
                    });
                 }

                // Shows a toast and puts the missing-thumbnail drawable in the hidden view so the
                // transition still has something to show.
                private void showError() {
                    Toast.makeText(getApplicationContext(), R.string.slideshow_image_failed,
                            Toast.LENGTH_SHORT).show();

                    next_iv.setImageResource(R.drawable.ic_missing_thumbnail_picture);
                }

                private void scheduleNext() {
                    // Example: interval 3000 ms, decode took 1200 ms, so SHOW_NEXT is sent after
                    // 1800 ms; at 3500 ms it is sent at once.
                    final long computation_duration = System.currentTimeMillis() - startTime;

                    Message msg = obtainMessage(MESSAGE_SLIDESHOW_SHOW_NEXT);
                    if (showingFirst || computation_duration >= slideInterval) {
                        sendMessage(msg);
                    } else {
                        sendMessageDelayed(msg, (slideInterval - computation_duration));
                    }
                    // Cleared so every later slide waits out the interval.
                    showingFirst = false;
                }
            });
        }

        private void showNext() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // Example with 5 items and no repeat: position 4 becomes 5, finish is set and the
            // position wraps to 0; with repeat the show continues from 0.
            currentPosition++;
            final boolean finish;
            if (!prefAutoRepeat && (currentPosition >= numPositions)) {
                finish = true;
            } else {
                finish = false;
            }
            currentPosition %= numPositions;

            // flip ImageViews
            final ImageView current;
            final ImageView next;
            // The view that just received the bitmap is the one hidden before this flip.
            if (iv1.getVisibility() == View.VISIBLE) {
                current = iv1;
                next = iv2;
            } else {
                current = iv2;
                next = iv1;
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // The listener is set only on animationIn; both animations start together below, and
            // its end drives the next step.
            animationIn.setAnimationListener(new Animation.AnimationListener() {
                // Makes sure that, even if onAnimationEnd is reported more than once, each
                // transition triggers only one follow-up message.
                boolean animEnded = false;

                @Override
                public void onAnimationStart(Animation animation) {
                    // Show both ImageView's so we can see the
                    // transition.
                    current.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    }
                    if (!animEnded) {
                        animEnded = true;

                        // Hide the former image.
                        current.setVisibility(View.INVISIBLE);
                        // Show the next image.
                        next.setVisibility(View.VISIBLE);
                        current.clearAnimation();
                        next.clearAnimation();

                        // The last slide stays visible for one more interval before STOP finishes
                        // the activity.
                        if (finish) {
                            sendMessageDelayed(obtainMessage(MESSAGE_SLIDESHOW_STOP),
                                    slideInterval);
                        } else {
                            // Preparation starts immediately; the waiting happens later in
                            // scheduleNext.
                            sendMessage(obtainMessage(MESSAGE_SLIDESHOW_PREPARE_NEXT));
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            // Both views are animated at once, with the outgoing one using animationOut.
            current.startAnimation(animationOut);
            next.startAnimation(animationIn);
        }
    }

    /**
     * Decodes the stream into a width by height RGB_565 image through a decoder Session rendered
     * on a Screen in QUALITY mode, then copies the pixels into a new Bitmap. Any decoder exception
     * propagates to onReady, which catches it.
     */
    private Bitmap createBitmap(Stream stream, int width, int height) throws Exception {
        // Create bitmap with scaled down width
        long start = System.currentTimeMillis();

        // Now that we have a stream, create decoder session from the input
        // stream
        Iterator decoder_iter = galleryApplication.getDecoderFactory().createDecoder(stream);

        // The iterator is stepped before getObject reads the decoder from it.
        decoder_iter.step(0);

        Decoder decoder = (Decoder) decoder_iter.getObject();

        Session scaladoSession = new Session(decoder);

        // Create scaled down from screen size
        Image screen_buffer = new Image(new Size(width, height), Image.Config.RGB_565);
        Screen screen = new Screen(scaladoSession, screen_buffer);
        screen.setRenderMode(Screen.RenderMode.QUALITY);
        // in this step decoding is performed.
        screen.preview().step(0);

        // Create new bitmap from scalado processed image
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(screen_buffer.asBuffer());

        long end = System.currentTimeMillis();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        }

        return bitmap;
    }
}
