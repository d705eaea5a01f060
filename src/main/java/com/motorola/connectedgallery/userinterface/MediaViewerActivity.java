/*
 * Shows a list of remote photos and videos full screen. The list can be swiped, zoomed, or played
 * as a slideshow. Three image views sit side by side in a scrolling container, backed by three
 * cache slots (previous, current, next). Moving to a neighbour scrolls the container, swaps the
 * slot references, snaps back to the middle page and refills the slot that was freed. One UI state
 * object does the work behind the cursor, the position, touch handling, slot filling and the
 * action bar; it is built from the launching intent or popped from a stack, then initialised.
 * Asynchronous decoder callbacks and handler messages find their slot again by the task id stored
 * in it. The slideshow runs as a loop: a delayed handler message starts an overlay animation, and
 * the end of that animation rotates the slots and queues the next message.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.blur.util.sensor.MultiTouchGestureDetector;
import com.motorola.cgallery.GalleryApplication;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.command.PlayVideoCommand;
import com.motorola.connectedgallery.model.ImageCacheItem;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.userinterface.statemachine.ActionBarInterface;
import com.motorola.connectedgallery.userinterface.statemachine.CurrentPositionInterface;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.FillImageCacheItemInterface;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteMediaViewerUIState;
import com.motorola.connectedgallery.userinterface.statemachine.SmoothScrollStateInterface;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.userinterface.statemachine.TouchNGestureInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.AbstractStackableUIHost;
import com.motorola.connectedgallery.utilities.ImageDecoder;
import com.motorola.connectedgallery.utilities.ImageDecoderLoader;
import com.motorola.connectedgallery.views.SmoothScrollView;
import com.motorola.motgallery.R;
import com.motorola.os.MotoSystemProperties;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hosts the viewer and also acts as the BitmapRequester for its own requests; most requester
 * callbacks are left empty, and getBitmapRequestor returns this activity.
 */
public class MediaViewerActivity extends AbstractStackableUIHost implements BitmapRequester {

    public static final String TAG = "cg.MediaViewerActivity";

    /**
     * Intent extra keys read by initializeFromIntent for the normal (non service mode) launch: UI
     * state type, start row, and whether offline items are hidden.
     */
    public static final String INVOCATION_TYPE = "INVOCATION_TYPE";
    public static final String POSITION = "POSITION";
    public static final String SHOW_OFFLINE = "SHOW_OFFLINE";

    /**
     * Query extras: QUERY_FOLDER takes a long album id; every other query type takes a string
     * query id.
     */
    public static final String QUERY_TYPE = "QUERY_TYPE";
    public static final String QUERY_ID = "QUERY_ID";
    public static final String ALBUM_ID = "ALBUM_ID";

    /**
     * Int key used to fetch a list held by the application object; -1 or absence means no list is
     * passed.
     */
    public static final String COMBINED_AGGREGATE_LIST_DATA_KEY = "COMBINED_AGGREGATE_LIST_DATA_KEY";

    /**
     * Query type codes passed on to the UI state factory; QUERY_TIMELINE is the default when the
     * extra is missing.
     */
    public static final int QUERY_TIMELINE = 0;
    public static final int QUERY_LOCATION = 1;
    public static final int QUERY_FOLDER = 2;
    /**
     * Never read from an extra: it is set internally when the intent action names service mode.
     */
    public static final int QUERY_SERVICE_MODE = 3;
    public static final int QUERY_COMBINED_AGGREGATE_LIST = 4;

    /**
     * Boolean extra that asks for a slideshow once the query has finished and the item count is
     * known.
     */
    public static final String SLIDESHOW_EXTRA = "slideshow";

    // Remote Picture View Preferences IDs
    private static final String PREF_SLIDESHOW_TRANSITION = "pref_gallery_slideshow_transition_key";
    /**
     * Keys into the default shared preferences, read by initPreferences; the interval and the
     * transition are stored as strings and parsed to ints.
     */
    private static final String PREF_SLIDESHOW_SHUFFLE = "pref_gallery_slideshow_shuffle_key";
    private static final String PREF_SLIDESHOW_INTERVAL = "pref_gallery_slideshow_interval_key";
    private static final String PREF_SLIDESHOW_AUTOREPEAT = "pref_gallery_slideshow_repeat_key";

    // Remote Picture View Preferences DEFAULT VALUEs
    private static final int DEFAULT_SLIDESHOW_INTERVAL = 2;
    /**
     * Transition index 0 selects the cross fade, which is also the fallback for unknown indexes in
     * loadSlideshowAnimations.
     */
    private static final int DEFAULT_SLIDESHOW_TRANSITION = 0;
    private static final boolean DEFAULT_SLIDESHOW_SUFFLE = false;
    private static final boolean DEFAULT_SLIDESHOW_AUTOREPEAT = false;

    /**
     * What codes for mHandler: a delayed loading indicator and the slideshow's next-slide tick.
     */
    private static final int MSG_SHOW_LOADING_INDICATOR = 0;
    private static final int MSG_SLIDESHOW_NEXT_SLIDE = 1;

    /**
     * Delay in ms before a loading indicator appears, so loads that finish sooner never flash it.
     */
    private static final int TO_SHOW_LOADING_INDICATOR = 500;

    /**
     * Padding in pixels applied on all four sides of every image view and of the overlay, so they
     * line up.
     */
    public static final int FRAME_SZ = 20;

    /**
     * Id passed to showDialog for the action bar's More dialog.
     */
    private static final int DIALOG_MORE = 1;

    /**
     * After initializeFromIntent, all six fields point at the same UI state object, each seen
     * through a different interface.
     */
    protected CursorDataInterface mCursorDataInterface;
    protected TouchNGestureInterface mTouchNGestureInterface;
    protected FillImageCacheItemInterface mFillImageCacheItemInterface;
    protected ActionBarInterface mActionBarInterface;
    protected SmoothScrollStateInterface mSmoothScrollStateInterface;
    protected CurrentPositionInterface mCurrentPositionInterface;

    /**
     * Display size in pixels; each image view is sized to exactly this, so one scroll page equals
     * mDisplayWidth.
     */
    public int mDisplayWidth = 0;
    public int mDisplayHeight = 0;
    public boolean mIsMultiTouch = false;
    public SmoothScrollView mImageContainer = null;
    /**
     * These three arrays line up with the three slot indexes: the views and indicators stay fixed,
     * while the cache items move between slots.
     */
    public ImageView[] mImageViews = null;
    public ImageView[] mVideoIndicators = null;
    public View[] mLoadingIndicators = null;
    /**
     * Slots are rotated by swapping references after each move, so an item's decoders and task id
     * travel with it, but its view index changes.
     */
    public ImageCacheItem[] mImageCache = null; // Array of images 0 - Previous, 1 - Current,
                                                // 2 - Next
    public ImageDecoderLoader mImageLoader;
    /**
     * Placeholder bitmap one pixel high and as wide as the display, shown while a slot has nothing
     * decoded.
     */
    protected android.graphics.Bitmap mEmptyImageBitmap = null;
    protected ImageView mOverlayView = null; // for Slideshow images
    /**
     * Added to every horizontal scroll offset; the middle page sits at mDisplayWidth + sPadding.
     */
    public int sPadding = 0;
    /**
     * Cursor row shown in the centre slot. While a shuffled slideshow plays it is instead a step
     * index into mShuffleOrder, and stopSlideshow maps it back to a row.
     */
    public int mCurrentPosition = 0;
    public boolean mIsServiceMode = false;

    /**
     * Runs on the thread that created the activity. It also receives the image loader's results,
     * because fillImageCache hands it to ImageDecoderLoader.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SHOW_LOADING_INDICATOR: {
                    // The message carries the cache item itself. Its current slot is looked up
                    // again by task id, because the slots may have rotated during the 500 ms
                    // delay.
                    ImageCacheItem cacheItem = (ImageCacheItem) msg.obj;
                    int index = findItemCacheIndexById(cacheItem.asyncTaskId);
                    if (-1 != index) {
                        mLoadingIndicators[index].setVisibility(View.VISIBLE);
                    }
                    // isLoading is recorded even when no slot matches, so
                    // updateLoadingPromptsVisibility can show the indicator after a later
                    // rotation.
                    cacheItem.isLoading = true;
                    break;
                }

                case MSG_SLIDESHOW_NEXT_SLIDE:
                    // Advances only when the next slot has no load pending and the list has more
                    // than one item. Otherwise the tick is dropped, and the slot 2 full-image
                    // callback sends a new one once it loads.
                    if ((0 == mImageCache[2].asyncTaskId)
                            && (1 != mCursorDataInterface.getCurrentCursor()
                            .getCount())) {
                        // At the last row without auto-repeat the slideshow ends; for example,
                        // with 5 items and position 4 it stops instead of wrapping to row 0.
                        if ((mCurrentPosition >= ((mCursorDataInterface
                                .getCurrentCursor().getCount() - 1))
                                && !mAutoRepeatSlideshow)) {
                            // Show no images (no repeat) - stop slideshow
                            stopSlideshow();
                        } else {
                            goToNextSlideshowImage();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Handler on a shared looper, passed to the UI state factory and to init for background work.
     */
    protected Handler mBackgroundHandler = new Handler(MyLooper.singleton());

    protected boolean mAutoLoadMainImage = false;

    public GestureDetector mGestureDetector = null;
    public MultiTouchGestureDetector mMultiTouchGestureDetector = null;

    /**
     * Entity at mCurrentPosition, refreshed after every move; used for the action bar metadata,
     * the More dialog and video playback.
     */
    public MediaEntity mCurrentImage = null;
    public RelativeLayout mActionBarLayout = null;

    private RelativeLayout mRoot = null;
    private ImageView mMoreButton = null;

    public boolean mIsSlideshowPlaying = false;
    /**
     * Permutation of cursor rows: entry k is the row shown at slideshow step k. It is null outside
     * a shuffled slideshow.
     */
    public int[] mShuffleOrder = null;
    public Animation mSlideshowIn = null;
    public Animation mSlideshowOut = null;
    /**
     * Set by onPause when it had to stop a running slideshow, so onResume restarts it.
     */
    private boolean mIsSlideshowPaused = false;
    private int mSlideshowTransition = DEFAULT_SLIDESHOW_TRANSITION;
    private boolean mShuffleSlideshow = DEFAULT_SLIDESHOW_SUFFLE;
    private boolean mAutoRepeatSlideshow = DEFAULT_SLIDESHOW_AUTOREPEAT;
    /**
     * Milliseconds between slides; initPreferences keeps it at 1000 or more.
     */
    private int mSlideshowInterval = DEFAULT_SLIDESHOW_INTERVAL * 1000; // Slideshow interval in ms

    /**
     * Hides the on-screen controls through the action bar interface;
     * scheduleDismissOnScreenControls queues it on mHandler.
     */
    private final Runnable mDismissOnScreenControlsRunnable = new Runnable() {
        @Override
        public void run() {
            mActionBarInterface.onUIScreenTimeout(MediaViewerActivity.this);
        }
    };

    // + ImageCache callbacks
    // -----------------------------------------------------------------------------------------

    private boolean mHideOffline = false;

    /**
     * Set from an int system property that defaults to 1. When true, a slot's mThumbnail bitmap is
     * shown while its decoders are still empty.
     */
    private boolean mDisplayThumbnail = false;
    /**
     * A callback to process downloaded bitmap for remote images
     */
    public ImageDecoderLoader.OnImageDecoderLoaded mOnRemoteThumbnailLoaded = new ImageDecoderLoader.OnImageDecoderLoaded() {
        // Matches the result to a slot by task id. The slot stores the thumbnail decoder and
        // redraws; its full-image decoder, if any, still takes priority in updateImageView.
        @Override
        public void run(long itemId, ImageDecoder imageDecoder) {
            Logger.v(TAG, "mOnRemoteThumbnailLoaded");

            // A slot keeps its task id while it rotates, so the match still works after the user
            // has moved.
            int index = findItemCacheIndexById(itemId);
            if (index != -1) {
                // A task id of 0 marks the slot as idle; the slideshow handler and timer checks
                // rely on this.
                mImageCache[index].asyncTaskId = 0; // reset the id
                mImageCache[index].thumbDecoder = imageDecoder;

                updateImageView(index);
            } else {
                Logger.d(TAG, "mOnRemoteThumbnailLoaded item not found");
                // No slot wants this result any more, for example after a cancel or a cleanUp. Its
                // bitmap is recycled and the decoder released so the memory is returned.
                if (imageDecoder != null) {
                    imageDecoder.getOutputBitmap().recycle();
                    imageDecoder.release();
                }
            }
        }
    };

    /**
     * A callback used to process downloaded bitmap
     */
    public ImageDecoderLoader.OnImageDecoderLoaded mOnRemoteImageLoaded = new ImageDecoderLoader.OnImageDecoderLoaded() {
        // Handles a full-resolution result. It hides the slot's indicator, applies pending
        // rotation and zoom, swaps out the thumbnail decoder, and for slot 2 may start the next
        // slide.
        @Override
        public void run(long itemId, ImageDecoder imageDecoder) {
            Logger.v(TAG, "mOnRemoteImageLoaded");

            int index = findItemCacheIndexById(itemId);
            // Results that arrive while the UI state is not RESUMED are treated like unmatched
            // ones and freed below.
            if ((index != -1) && isActive()) {
                mImageCache[index].asyncTaskId = 0; // reset the id
                mImageCache[index].imageDecoder = imageDecoder;

                // Also removes any delayed indicator message still queued for this slot.
                showLoadingPrompt(index, false);

                MediaEntity.obtain(
                        (RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(),
                        mImageCache[index].imageIndex);
                mImageCache[index].isAnimatedGif = false;

                // A null decoder means the decode failed; a placeholder drawable is chosen by the
                // slot's video flag.
                if (imageDecoder == null) {
                    mImageViews[index].setImageResource(mImageCache[index].isVideo ?
                            R.drawable.empty_video : R.drawable.empty_photo);
                } else {
                    // Since isAnimatedGif was cleared just above, this branch is the one that
                    // runs: pending rotation first, then the thumbnail's zoom is carried over.
                    if (!mImageCache[index].isAnimatedGif) {
                        // A pending rotation on this slot's item is applied once to the decoded
                        // image, then reset so it is not applied again.
                        if (mImageCache[index].rotated != 0) {
                            imageDecoder.rotate(mImageCache[index].rotated);

                            mImageCache[index].rotated = 0; // Reset the metadata
                        }

                        // Restore the zoom level of the thumbDecoder
                        if (mImageCache[index].thumbDecoder != null) {
                            // The pan and zoom copied from the thumbnail keep the view steady when
                            // the sharper image replaces it; at zoom 1.0 nothing is applied.
                            float zoomLevel = mImageCache[index].thumbDecoder.getZoomLevel();
                            float panX = mImageCache[index].thumbDecoder.getPanX();
                            float panY = mImageCache[index].thumbDecoder.getPanY();
                            if (zoomLevel != 1.0f) {
                                imageDecoder.zoomAndPanTo(zoomLevel, panX, panY);
                            }
                        }
                    } else {
                        ImageDecoder prevDecoder = mImageCache[index].thumbDecoder;
                        if ((prevDecoder != null) && (prevDecoder.getZoomLevel() > 1.0f)
                                && !mImageCache[index].isVideo) {
                            // Reset to 100% zoom and hide the overlay
                            prevDecoder.zoomTo(1.0f);
                            mOverlayView.clearAnimation();
                            mOverlayView.setVisibility(View.GONE);
                            mOverlayView.setImageBitmap(null);
                        }
                    }
                }

                if (imageDecoder != null) {
                    updateImageView(index);
                }

                // Once the full image is shown, the thumbnail decoder is freed. Its bitmap
                // reference is taken before release so it can still be recycled afterwards.
                if ((imageDecoder != null) && (mImageCache[index].thumbDecoder != null)) {
                    Bitmap bmp = mImageCache[index].thumbDecoder.getOutputBitmap();
                    mImageCache[index].thumbDecoder.release();
                    mImageCache[index].thumbDecoder = null;
                    bmp.recycle();
                }

                if (index == 1) {
                    if (mImageCache[index].isAnimatedGif) {
                    }
                    if (mImageCache[index].isVideo) {
                    }
                } else if (index == 2) {
                    // Run slideshow
                    if (mIsSlideshowPlaying && !mHandler.hasMessages(MSG_SLIDESHOW_NEXT_SLIDE)) {
                        mHandler.sendEmptyMessage(MSG_SLIDESHOW_NEXT_SLIDE);
                    }
                }

            } else {
                // The result has no matching slot or the UI is not resumed. Its bitmap (if any) is
                // recycled and the decoder released.
                Logger.v(TAG, "OnMainImageLoaded item not found");
                if (imageDecoder != null) {
                    if (imageDecoder.getOutputBitmap() != null) {
                        imageDecoder.getOutputBitmap().recycle();
                    }
                    imageDecoder.release();
                }
            }
        }
    };

    /**
     * A callback that is invoked after Smooth Scroll to the Next Image is complete.
     */
    private final SmoothScrollView.OnSmoothScrollCompleteListener mNextScrollCompleteListener = new SmoothScrollView.OnSmoothScrollCompleteListener() {
        // Completes a forward swipe. goToNextImage has already emptied slot 0 and refilled it with
        // row position+2. Rotating left turns slots holding rows 3,4,5 (+6 in slot 0) into 4,5,6.
        @Override
        public void onSmoothScrollComplete() {
            Logger.d(TAG, "onSmoothScrollComplete() +");

            // The old previous slot becomes the new next slot, which is why goToNextImage refilled
            // it before scrolling.
            ImageCacheItem tempCacheItem = mImageCache[0];
            mImageCache[0] = mImageCache[1];
            mImageCache[1] = mImageCache[2];
            mImageCache[2] = tempCacheItem;

            // The indicator views stay fixed, so their visibility is copied from the items that
            // just moved under them.
            updateLoadingPromptsVisibility();

            // The centre view is redrawn and the container snapped back to the middle page in the
            // same pass, so the image that scrolled into place seems to stay still.
            updateImageView(1);
            // Force Correct Center on current Index Image
            mImageContainer.smoothScrollTo(mDisplayWidth + sPadding, 0);
            updateImageView(0);
            updateImageView(2);
            // Slot 0 now holds the image the user just left. It is reset to 100% zoom, so it
            // appears unzoomed when the user swipes back to it.
            ImageDecoder decoder = mImageCache[0].getDecoder();
            if ((decoder != null) && (decoder.getZoomLevel() > 1.0f)
                    && !mImageCache[0].isVideo) {
                decoder.zoomTo(1.0f);
            }

            // Wraps to 0 when the increment reaches the row count; with 5 rows, a position of 4
            // would become 0.
            mCurrentPosition++;
            Logger.d(TAG, "onSmoothScrollComplete() : mCurrentPosition = " + mCurrentPosition);

            if (mCurrentPosition == mCursorDataInterface.getCurrentCursor().getCount()) {
                Logger.d(TAG, "onSmoothScrollComplete() : mCurrentPosition == mImagesList.getCount()");
                mCurrentPosition = 0;
            }
            mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);

            // The new entity is passed to the state object so it can react to the move, for
            // example by updating the action bar.
            mCurrentImage = MediaEntity.obtain((RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(), mCurrentPosition);
            if (mSmoothScrollStateInterface != null) {
                mSmoothScrollStateInterface.onSmoothScrollComplete(MediaViewerActivity.this, mCurrentImage);
            }

            if (mImageCache[1].isAnimatedGif) {
            }

            if (mImageCache[1].imageDecoder == null) {
            }
        }
    };


    /**
     * A callback to process downloaded thumbnails
     */
    public ImageDecoderLoader.OnImageDecoderLoaded mOnThumbnailLoaded = new ImageDecoderLoader.OnImageDecoderLoaded() {

        // Same handling as the remote thumbnail callback: the result is matched by task id and
        // stored as the slot's thumbnail decoder. Results nobody wants are freed.
        @Override
        public void run(long itemId, ImageDecoder imageDecoder) {
            Logger.v(TAG, "OnThumbnailLoaded");
            int index = findItemCacheIndexById(itemId);
            if (index != -1) {
                Logger.v(TAG, "OnThumbnailLoaded:: Success");
                mImageCache[index].asyncTaskId = 0; // reset the id
                mImageCache[index].thumbDecoder = imageDecoder;

                updateImageView(index);
            } else {
                Logger.v(TAG, "OnThumbnailLoaded:: Failed!");
                if (imageDecoder != null) {
                    imageDecoder.getOutputBitmap().recycle();
                    imageDecoder.release();
                }
            }
        }
    };

    // -----------------------------------------------------------------------------------------
    // - ImageCache callbacks

    /**
     * A callback that is invoked after Smooth Scroll to the Previous Image is complete.
     */
    private final SmoothScrollView.OnSmoothScrollCompleteListener mPreviousScrollCompleteListener = new SmoothScrollView.OnSmoothScrollCompleteListener() {
        // Completes a backward swipe. goToPreviousImage refilled slot 2 with row position-2.
        // Rotating right turns slots holding rows 3,4,5 (+2 in slot 2) into 2,3,4.
        @Override
        public void onSmoothScrollComplete() {
            ImageCacheItem tempCacheItem;

            // The old next slot becomes the new previous slot, mirroring the forward rotation.
            tempCacheItem = mImageCache[2];
            mImageCache[2] = mImageCache[1];
            mImageCache[1] = mImageCache[0];
            mImageCache[0] = tempCacheItem;
            updateLoadingPromptsVisibility();
            updateImageView(1);
            // Force Correct Center on current Index Image
            mImageContainer.smoothScrollTo(mDisplayWidth + sPadding, 0);
            updateImageView(2);
            updateImageView(0);
            // Slot 2 now holds the image the user just left, so its zoom is reset the same way.
            ImageDecoder decoder = mImageCache[2].getDecoder();
            if ((decoder != null) && (decoder.getZoomLevel() > 1.0f)
                    && !mImageCache[2].isVideo) {
                decoder.zoomTo(1.0f);
            }
            // There is no wrap below 0; goToPreviousImage only scrolls when the position is above
            // 0.
            mCurrentPosition--;
            mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);

            // The entity is read only from an open, non-empty cursor; otherwise mCurrentImage
            // keeps its previous value.
            if ((mCursorDataInterface.getCurrentCursor() != null) && (mCursorDataInterface.getCurrentCursor().getCount() > 0) && !mCursorDataInterface
                    .getCurrentCursor().isClosed()) {
                mCurrentImage = MediaEntity.obtain(
                        (RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(),
                        mCurrentPosition);
            }
            if (mSmoothScrollStateInterface != null) {
                mSmoothScrollStateInterface.onSmoothScrollComplete(MediaViewerActivity.this, mCurrentImage);
            }

            if (mImageCache[1].isAnimatedGif) {
            }
            if (mImageCache[1].imageDecoder == null) {
            }
        }
    };

    /**
     * A callback to process touch and multi-touch event
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Passes raw touches on the container to the UI state object; with no state object the
        // event is not consumed.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return (mTouchNGestureInterface != null ? mTouchNGestureInterface.onTouch(MediaViewerActivity.this, v, event) : false);
        }
    };

    /**
     * A callback to listen to animation events
     */
    private final Animation.AnimationListener mSlideshowInAnimationListener = new Animation.AnimationListener() {
        // The overlay has finished animating in with slot 2's image. The slots rotate forward as
        // in a swipe, the overlay is hidden, and the freed slot 2 is refilled with the next
        // slideshow item.
        @Override
        public void onAnimationEnd(Animation animation) {
            Logger.v(TAG, "mSlideShowInAnimationListener::onAnimationEnd() +");
            // Rotate caches
            ImageCacheItem tempCacheItem = mImageCache[0];
            mImageCache[0] = mImageCache[1];
            mImageCache[1] = mImageCache[2];
            mImageCache[2] = tempCacheItem;

            updateLoadingPromptsVisibility();

            // Update current position
            int newPosition = mCurrentPosition + 1;
            // Wraps the step to 0 after the last row; in a shuffled run this is a step index, not
            // a row.
            if (newPosition == mCursorDataInterface.getCurrentCursor().getCount()) {
                newPosition = 0;
            }
            mCurrentPosition = newPosition;
            mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);

            // Update center image
            updateImageView(1);
            // Clears the out-animation left on the centre view, so the new centre image is drawn
            // normally.
            mImageViews[1].clearAnimation();
            updateImageView(0);

            // Load next image
            mImageCache[2].cleanUp();
            // Slot 2 was just emptied, so this shows the placeholder or the item's mThumbnail
            // until the refill below.
            updateImageView(2);
            // The centre view now shows the same image the overlay was showing, so the overlay can
            // go.
            mOverlayView.setVisibility(View.GONE);

            mCurrentImage = MediaEntity.obtain((RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(),
                    mCurrentPosition);

            if (mImageCache[1].isAnimatedGif) {
            }

            // At the last step without repeat there is no next item; the next tick will then call
            // stopSlideshow.
            if ((mCurrentPosition >= ((mCursorDataInterface.getCurrentCursor().getCount() - 1)))
                    && !mAutoRepeatSlideshow) {
                // Show no images (no repeat)
                mImageViews[2].setImageBitmap(mEmptyImageBitmap);
            } else {
                // Picks the next row. Shuffled: mShuffleOrder[step+1], so the order [2,0,3,1] at
                // step 1 gives row 3. In order: position+1. At the end with repeat: the first
                // entry of a new shuffle, or row 0.
                int nextImagePosition = 0;
                if (mCurrentPosition < (mCursorDataInterface.getCurrentCursor().getCount() - 1)) {
                    if (mShuffleSlideshow && (mShuffleOrder != null)) {
                        nextImagePosition = mShuffleOrder[mCurrentPosition + 1];
                    } else {
                        nextImagePosition = mCurrentPosition + 1;
                    }
                } else if (mAutoRepeatSlideshow) {
                    if (mShuffleSlideshow && (mShuffleOrder != null)) {
                        // Regenerate a new shuffle order
                        mShuffleOrder = null;
                        // Builds a fresh random permutation with no fixed first item. Its entry 0
                        // is loaded now and becomes step 0 after the next wrap.
                        generateShuffleOrder(false);
                        nextImagePosition = mShuffleOrder[0];
                    } else {
                        nextImagePosition = 0;
                    }
                }
                // The UI state object fills slot 2 for the chosen row.
                mFillImageCacheItemInterface.fillImageCacheItem(MediaViewerActivity.this, 2, nextImagePosition);
                if (mDisplayThumbnail
                        && (mImageCache != null)
                        && (mImageCache[2].mThumbnail != null)) {
                    mImageViews[2].setImageBitmap(mImageCache[2].mThumbnail);
                }
            }

            // The next tick is queued only when the new centre slot has no load pending; removing
            // any earlier tick first stops two timers from stacking.
            if (mIsSlideshowPlaying && (0 == mImageCache[1].asyncTaskId)) {
                // Remove the delayed next slide message to be sure we will not go too fast
                mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);
                // Wait a few seconds to leave time to view the current image
                mHandler.sendEmptyMessageDelayed(MSG_SLIDESHOW_NEXT_SLIDE, mSlideshowInterval);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing. Callback implemented just to satisfy the listener interface.
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing. Callback implemented just to satisfy the listener interface.
        }
    };

    /**
     * A callback to listen to animation events
     */
    private final Animation.AnimationListener mSlideshowOutAnimationListener = new Animation.AnimationListener() {
        // Only logs; all the work on slide change is done in the in-animation listener.
        @Override
        public void onAnimationEnd(Animation animation) {
            Logger.v(TAG, "mSlideshowOutAnimationListener::onAnimationEnd() +");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing. Callback implemented just to satisfy the listener interface.
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing. Callback implemented just to satisfy the listener interface.
        }
    };

    // -----------------------------------------------------------------------------------------

    // + Activity APIs
    // -----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must be read before initActivityUI, which calls setOrientation on the UI
        // state object created from it.
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate() +");
        // A value of 0 turns off the mThumbnail placeholders; any other value, or the default 1,
        // turns them on.
        mDisplayThumbnail = (MotoSystemProperties.getInt("com.motorola.cg.tndisplay", 1) != 0);
        initializeFromIntent(getIntent());
        LRUBitmapCache.cancelPendingOperations();
        initActivityUI();
        // The views and slot arrays exist before the state's onCreate and init run.
        mUIStateInterface.onCreate();

        // init gets this activity and both handlers, so it runs after the UI is built.
        initState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // re-adjust the padding of Image2
        mImageViews[1].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
        // Reloads all three slots around mCurrentPosition on every resume; slots are left empty
        // while there is no cursor.
        fillImageCache();

        // Are we still in slideshow mode ?
        if (mIsSlideshowPaused) {
            // Restarts a slideshow that onPause stopped; preferences are read again, so changes
            // made meanwhile take effect.
            startSlideshow();
            mIsSlideshowPaused = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the state wiring and position are rebuilt for the new intent; views and slot arrays
        // are kept.
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent() +");
        initializeFromIntent(intent);
        initState();
    }

    @Override
    public void onPause() {
        // Stops timers and animations while the screen is hidden, and remembers to resume the
        // slideshow later.
        if (mIsSlideshowPlaying) {
            stopSlideshow();
            mIsSlideshowPaused = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops queued indicator and slide messages so none of them touch views after destruction.
        mHandler.removeMessages(MSG_SHOW_LOADING_INDICATOR);
        mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);

        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------
    // - Activity APIs

    private void initializeFromIntent(Intent intent) {
        // Decides which UI state object drives the screen: a stacked one being returned to, a
        // single remote item in service mode, or a query built from intent extras.
        Logger.d(TAG, "initializeFromIntent() +");

        StateSwitcherInterface.UIStateType invocationType;
        int queryType;
        String queryId = null;
        ArrayList<ZumoCombinedAggregate> listData = null;
        long albumId = 0;
        String remoteServerId = null;
        String remoteFileId= null;
        int timelineYear;
        int timelineMonth;
        int timelineWeek;
        int timelineDay;
        boolean poppedFromStack;
        boolean is_image = true;

        // Timeline fields stay UNDEFINED unless the normal path reads them from the intent.
        timelineYear = timelineMonth = timelineWeek = timelineDay = MediaCursorFactory.UNDEFINED;
        // When returning from a stacked screen, the earlier state object is reused. The casts
        // require that it implements every interface, and the position comes from it instead of
        // the intent.
        poppedFromStack = intent.getBooleanExtra("ActivityPoppedFromStack", false);
        if (poppedFromStack) {
            Logger.d(TAG, "initializeFromIntent() : poppedFromStack");
            mUIStateInterface = UIStateFactory.popActivatedInterface();
            mCursorDataInterface = (CursorDataInterface) mUIStateInterface;
            mCurrentPositionInterface = (CurrentPositionInterface) mUIStateInterface;
            mTouchNGestureInterface = (TouchNGestureInterface) mUIStateInterface;
            mFillImageCacheItemInterface = (FillImageCacheItemInterface) mUIStateInterface;
            mActionBarInterface = (ActionBarInterface) mUIStateInterface;
            mSmoothScrollStateInterface = (SmoothScrollStateInterface) mUIStateInterface;
            mCurrentPosition = mCurrentPositionInterface.getCurrentPosition();
        } else {
            //check for service mode
            String path = (intent!=null&&intent.getAction()!=null)?intent.getAction():null;
            // Service mode shows a single remote item named by server and file id. It always
            // starts at position 0 with no slideshow, and onCreateOptionsMenu and
            // onPrepareOptionsMenu return false in this mode.
            if (path != null && path.equals("com.motorola.connectedgallery.REMOTE_MEDIA_VIEWER_SERVICE_MODE")) {
                mIsSlideshowPlaying = false;
                mCurrentPosition = 0;
                mIsServiceMode  = true;

                is_image = intent.getBooleanExtra("remoteIsImage", true);
                remoteServerId = intent.getStringExtra("remoteServerID");
                remoteFileId = intent.getStringExtra("remoteFileID");

                queryType = QUERY_SERVICE_MODE;
                invocationType = StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER_SERVICE_MODE;
            } else {
                // An invocation type that does not convert to a known case falls to the default
                // branch below.
                invocationType = StateSwitcherInterface.UIStateType.convert(intent.getIntExtra(INVOCATION_TYPE, 0));
                mCurrentPosition = intent.getIntExtra(POSITION, 0);
                mHideOffline = intent.getBooleanExtra(SHOW_OFFLINE, false);

                queryType = intent.getIntExtra(QUERY_TYPE, QUERY_TIMELINE);
                // Folder queries are keyed by a long album id; all other query types by a string
                // id.
                if (queryType == MediaViewerActivity.QUERY_FOLDER) {
                    albumId = intent.getLongExtra(ALBUM_ID, 0);
                } else {
                    queryId = intent.getStringExtra(QUERY_ID);
                }

                // Large list data is not put in the intent; only an int key is, and the list is
                // looked up from the application.
                int key = intent.getIntExtra(COMBINED_AGGREGATE_LIST_DATA_KEY, -1);
                if (key != -1) {
                    listData = getListDataFromGalleryApplication(key);
                }

                timelineYear = intent.getIntExtra("TIMELINE_YEAR", MediaCursorFactory.UNDEFINED);
                timelineMonth = intent.getIntExtra("TIMELINE_MONTH", MediaCursorFactory.UNDEFINED);
                timelineWeek = intent.getIntExtra("TIMELINE_WEEK", MediaCursorFactory.UNDEFINED);
                timelineDay = intent.getIntExtra("TIMELINE_DAY", MediaCursorFactory.UNDEFINED);

                // Only the flag is set here; prepareSlideshow runs in onInitQueryComplete, once
                // the row count is known.
                if (intent.getBooleanExtra(SLIDESHOW_EXTRA, false)) {
                    mIsSlideshowPlaying = true; // Delayed init as havn't got the number of
                                                // images yet
                }
            }

            Logger.d(TAG, "initializeFromIntent() : " + mCurrentPosition + ", "
                    + queryType + ", " + queryId + ", listcount: "
                    + ((listData != null) ? "" + listData.size() : "-1")
                    + ", " + timelineYear + " - " + timelineMonth + ", "
                    + mIsSlideshowPlaying);

            // Both cases wire all six interface fields to one new state object and give it the
            // starting position.
            switch (invocationType) {
                case REMOTE_MEDIA_VIEWER: {
                    RemoteMediaViewerUIState uiStateInterface;
                    uiStateInterface = UIStateFactory.createRemoteMediaViewerUIState(this.getClass(), queryType, albumId, queryId, timelineYear, timelineMonth,
                            timelineWeek, timelineDay, listData, mHideOffline, mBackgroundHandler);
                    mCursorDataInterface = uiStateInterface;
                    mCurrentPositionInterface = uiStateInterface;
                    mUIStateInterface = uiStateInterface;
                    mTouchNGestureInterface = uiStateInterface;
                    mFillImageCacheItemInterface = uiStateInterface;
                    mActionBarInterface = uiStateInterface;
                    mSmoothScrollStateInterface = uiStateInterface;
                    mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);
                    break;
                }
                case REMOTE_MEDIA_VIEWER_SERVICE_MODE: {
                    RemoteMediaViewerUIState uiStateInterface;
                    uiStateInterface = UIStateFactory.createRemoteMediaViewerUIState(
                            this.getClass(), queryType, is_image, remoteServerId, remoteFileId, mHideOffline, mBackgroundHandler);
                    mCursorDataInterface = uiStateInterface;
                    mCurrentPositionInterface = uiStateInterface;
                    mUIStateInterface = uiStateInterface;
                    mTouchNGestureInterface = uiStateInterface;
                    mFillImageCacheItemInterface = uiStateInterface;
                    mActionBarInterface = uiStateInterface;
                    mSmoothScrollStateInterface = uiStateInterface;
                    mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);
                    break;
                }
                // No state object is created, so the interface fields keep their previous values.
                default:
                    Logger.d(TAG, "initializeFromIntent() : NONE | DEFAULT");
                    break;
            }
        }
        Logger.d(TAG, "initializeFromIntent() -");
    }

    private ArrayList<ZumoCombinedAggregate> getListDataFromGalleryApplication(int key) {
        // Returns whatever list the application holds under this key.
        GalleryApplication application = (GalleryApplication) getApplication();
        return application.getZumoCombinedAggregateList(key);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Display size and the width of the placeholder bitmap follow the new configuration even
        // when no content is loaded.
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        int nOldDisplayWidth = mDisplayWidth;
        int nOldDisplayHeight = mDisplayHeight;
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();
        mEmptyImageBitmap = Bitmap.createBitmap(mDisplayWidth, 1, Bitmap.Config.RGB_565);
        // The views are resized and the slots reloaded only when views exist and the cursor is
        // open and non-empty.
        if ((mImageViews != null) && (mCursorDataInterface.getCurrentCursor() != null) && !mCursorDataInterface.getCurrentCursor().isClosed() && (mCursorDataInterface.getCurrentCursor()
                .getCount() > 0)) {
            // Compute the scale between the old and the new displayed image width
            ImageDecoder decoder = mImageCache[1].getDecoder();
            if ((decoder != null) && !mImageCache[1].isVideo) {
                // Fitted widths before and after the change. A 2000x1000 image is 480 wide on a
                // 480x800 display and 800 wide on 800x480, a ratio of about 1.67.
                int nImageWidth = mCurrentImage.getWidth();
                int nImageHeight = mCurrentImage.getHeight();

                nOldDisplayWidth = calcImageWidth(nImageWidth, nImageHeight, nOldDisplayWidth,
                        nOldDisplayHeight);
                nImageWidth = calcImageWidth(nImageWidth, nImageHeight, mDisplayWidth, mDisplayHeight);
                // The ratio of new to old fitted width is held only in this local variable.
                float fNewZoomLevel = (float) nImageWidth / (float) nOldDisplayWidth;
            }

            // free the actual decoded bitmaps, they won't be relevant in the
            // new configuration
            resetImageData();

            // Resize the image views to the new display size
            mImageViews[0].setMinimumHeight(mDisplayHeight);
            // After resetImageData has freed the decoded bitmaps sized for the old display, each
            // view is resized to the new display so the scroll pages match the new width.
            mImageViews[0].setMinimumWidth(mDisplayWidth);

            mImageViews[1].setMinimumHeight(mDisplayHeight);
            mImageViews[1].setMinimumWidth(mDisplayWidth);

            mImageViews[2].setMinimumHeight(mDisplayHeight);
            mImageViews[2].setMinimumWidth(mDisplayWidth);

            // Both the minimum size and the layout params are set, because the layout params fix
            // each view's actual size in the container.
            ViewGroup.LayoutParams localLayoutParams = mImageViews[0].getLayoutParams();
            localLayoutParams.height = mDisplayHeight;
            localLayoutParams.width = mDisplayWidth;
            mImageViews[0].setLayoutParams(localLayoutParams);

            localLayoutParams = mImageViews[1].getLayoutParams();
            localLayoutParams.height = mDisplayHeight;
            localLayoutParams.width = mDisplayWidth;
            mImageViews[1].setLayoutParams(localLayoutParams);

            localLayoutParams = mImageViews[2].getLayoutParams();
            localLayoutParams.height = mDisplayHeight;
            localLayoutParams.width = mDisplayWidth;
            mImageViews[2].setLayoutParams(localLayoutParams);
            // Re-apply the frame padding
            mImageViews[0].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
            mImageViews[1].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
            mImageViews[2].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);

            // And reload the thumbnails as decoders were reset
            fillImageCache();
        }
    }

    public void resetImageData() {
        // Stops the slideshow timer so no tick advances into slots that are being emptied.
        mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);

        // Pending decodes are cancelled before the slots are cleaned.
        if (mImageLoader != null) {
            mImageLoader.cancelAllTasks();
        }
        if (mImageViews != null) {
            mOverlayView.setImageBitmap(null);
            mImageViews[0].setImageBitmap(null);
            mImageViews[1].setImageBitmap(null);
            mImageViews[2].setImageBitmap(null);
        }
        // cleanUp is called on all three items; the items stay in place so fillImageCache can
        // reuse them.
        if (mImageCache != null) {
            mImageCache[0].cleanUp();
            mImageCache[1].cleanUp();
            mImageCache[2].cleanUp();
        }
    }

    private int calcImageWidth(int nImageWidth, int nImageHeight, int nDisplayWidth,
            int nDisplayHeight) {
        // Width of an image fitted inside the display without enlarging it. 1600x1200 in 480x800
        // gives factors 0.3 and 0.667; the smaller, 0.3, gives 480. Images that already fit keep
        // their width.
        int rWidth = nImageWidth;
        // Only images larger than the display in either dimension are scaled.
        if ((nImageWidth > nDisplayWidth) || (nImageHeight > nDisplayHeight)) {
            float maxWidthScalingFactor = (float) nDisplayWidth / (float) nImageWidth;
            float maxHeightScalingFactor = (float) nDisplayHeight / (float) nImageHeight;
            float scalingFactor = Math.min(maxWidthScalingFactor, maxHeightScalingFactor);
            rWidth = (int) (nImageWidth * scalingFactor);
        }
        return rWidth;
    }

    private void initActivityUI() {
        // Builds the full-screen window, then the views, then the gesture detectors.
        Logger.d(TAG, "initActivityUI() +");

        // -- Init Drawing Size
        Display display = getWindowManager().getDefaultDisplay();
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.viewimage_motoconnect);
        mActionBarLayout = (RelativeLayout) findViewById(R.id.action_bar);
        mRoot = (RelativeLayout) findViewById(R.id.view_layout);

        // - Initial UI state
        int currentOrientation = this.getResources().getConfiguration().orientation;
        // The UI state object receives the starting orientation before any view is set up.
        mUIStateInterface.setOrientation(currentOrientation);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d(TAG, "initActivityUI() : ORIENTATION_PORTRAIT");
        } else { // == Configuration.ORIENTATION_LANDSCAPE
            Logger.d(TAG, "initActivityUI() : ORIENTATION_LANDSCAPE");
            // Do Nothing
        }

        // The views must exist before fillImageCache or any callback touches them.
        initViews();
        initGestureDetectors();
        Logger.d(TAG, "initActivityUI() -");
    }

    private void initViews() {
        Logger.d(TAG, "initViews() +");
        // Creates the slot items once, binds the three views and their indicators, and sizes every
        // view to the display.
        mImageContainer = (SmoothScrollView) findViewById(R.id.image_container);

        // Init the image holder array
        mImageCache = new ImageCacheItem[3];
        // These three items are the only cache items; later moves just swap them between indexes.
        mImageCache[0] = new ImageCacheItem();
        mImageCache[1] = new ImageCacheItem();
        mImageCache[2] = new ImageCacheItem();

        mImageViews = new ImageView[3];
        mImageViews[0] = (ImageView) findViewById(R.id.image_1);
        mImageViews[1] = (ImageView) findViewById(R.id.image_2);
        mImageViews[2] = (ImageView) findViewById(R.id.image_3);

        // Each view fills one display-wide page, so the scroll offsets 0, mDisplayWidth and 2 *
        // mDisplayWidth (plus sPadding) select previous, current and next.
        mImageViews[0].setMinimumHeight(mDisplayHeight);
        mImageViews[0].setMinimumWidth(mDisplayWidth);
        mImageViews[1].setMinimumHeight(mDisplayHeight);
        mImageViews[1].setMinimumWidth(mDisplayWidth);
        mImageViews[2].setMinimumHeight(mDisplayHeight);
        mImageViews[2].setMinimumWidth(mDisplayWidth);

        // The layout params are the same for every view; the code is repeated per index.
        ViewGroup.LayoutParams localLayoutParams = mImageViews[0].getLayoutParams();
        localLayoutParams.height = mDisplayHeight;
        localLayoutParams.width = mDisplayWidth;
        mImageViews[0].setLayoutParams(localLayoutParams);
        localLayoutParams = mImageViews[1].getLayoutParams();
        localLayoutParams.height = mDisplayHeight;
        localLayoutParams.width = mDisplayWidth;
        mImageViews[1].setLayoutParams(localLayoutParams);
        localLayoutParams = mImageViews[2].getLayoutParams();
        localLayoutParams.height = mDisplayHeight;
        localLayoutParams.width = mDisplayWidth;
        mImageViews[2].setLayoutParams(localLayoutParams);
        mImageViews[0].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
        mImageViews[1].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
        mImageViews[2].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);

        // Loading indicators
        mLoadingIndicators = new View[3];
        mLoadingIndicators[0] = findViewById(R.id.loading_indicator_1);
        mLoadingIndicators[1] = findViewById(R.id.loading_indicator_2);
        mLoadingIndicators[2] = findViewById(R.id.loading_indicator_3);

        // Video Indicators
        mVideoIndicators = new ImageView[3];
        mVideoIndicators[0] = (ImageView) findViewById(R.id.video_indicator_1);
        mVideoIndicators[1] = (ImageView) findViewById(R.id.video_indicator_2);
        mVideoIndicators[2] = (ImageView) findViewById(R.id.video_indicator_3);
        // Only the centre indicator is clickable; it plays the item in mCurrentImage.
        mVideoIndicators[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentImage != null) {
                    launchCurrentVideo();
                }
            }
        });

        // One pixel high keeps the placeholder small while still spanning the display width.
        mEmptyImageBitmap = Bitmap.createBitmap(mDisplayWidth, 1, Bitmap.Config.RGB_565);
        mOverlayView = (ImageView) findViewById(R.id.slideshow_view);
        // Same frame padding as the image views, so the slideshow overlay lines up with the centre
        // image.
        mOverlayView.setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);

    }

    private void launchCurrentVideo() {
        // Plays the video identified by the current entity's remote server and file ids.
        new PlayVideoCommand(mCurrentImage.getRemoteServerId(), mCurrentImage.getRemoteFileId()).execute(this);
    }

    private void initGestureDetectors() {
        // Both listeners hand every gesture to the UI state object.
        mGestureDetector = new GestureDetector(new PictureViewSimpleGestureListener());
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(new PictureViewMultiTouchListener());
    }

    private void fillImageCache() {
        Logger.v(TAG, "fillImageCache() +");

        // The loader is created lazily and started once. It is given mHandler, the handler its
        // decode callbacks run on.
        if (mImageLoader == null) {
            mImageLoader = new ImageDecoderLoader(this, mHandler);
            mImageLoader.start();
        }

        // An out-of-range position is only logged; the bound check in the loop then leaves that
        // slot empty.
        if ((mCursorDataInterface.getCurrentCursor() != null) && !mCursorDataInterface.getCurrentCursor().isClosed() && (mCurrentPosition >= mCursorDataInterface
                .getCurrentCursor().getCount())) {
            Logger.v(TAG, "fillImageCache() : imageList out range Call Finish ");
        }

        // Fills the slots in the order centre, next, previous, so the visible image is requested
        // first.
        for (int i = 0; i < mImageViews.length; i++) {
            // For i = 0, 1, 2, viewNum is 1, 2, 0, and imageNum is position - 1 + viewNum. At
            // position 4 that gives rows 4, 5, 3.
            int viewNum = (mImageViews.length / 2 + i) % mImageViews.length;
            int imageNum = mCurrentPosition - (mImageViews.length / 2) + viewNum;

            mImageViews[viewNum].setImageBitmap(mEmptyImageBitmap);

            // With a repeating slideshow the next slot wraps past the end: with 5 rows at position
            // 4, row 5 becomes 0. Row -1 at position 0 is never wrapped.
            if (mIsSlideshowPlaying && mAutoRepeatSlideshow && (mCursorDataInterface
                    .getCurrentCursor() != null) && (imageNum >= mCursorDataInterface
                    .getCurrentCursor().getCount())) {
                imageNum = imageNum - mCursorDataInterface.getCurrentCursor().getCount();
            }

            // Rows outside the open cursor keep the placeholder set just above; valid rows are
            // filled by the state object.
            if (imageNum >= 0 && (mCursorDataInterface.getCurrentCursor() != null) && !mCursorDataInterface
                    .getCurrentCursor().isClosed() && (imageNum < mCursorDataInterface
                    .getCurrentCursor().getCount())) {
                mFillImageCacheItemInterface.fillImageCacheItem(this, viewNum, imageNum);
                if (mImageCache[viewNum].isVideo) {
                    mVideoIndicators[viewNum].setVisibility(View.VISIBLE);
                } else {
                    mVideoIndicators[viewNum].setVisibility(View.GONE);
                }
                if (mDisplayThumbnail
                        && (mImageCache != null)
                        && (mImageCache[viewNum].mThumbnail != null)) {
                    mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].mThumbnail);
                }

                // The centre slot has been given an item to load.
                if (viewNum == 1) {
                    mAutoLoadMainImage = true;
                }
            }
        }

        // The entity is refreshed only from an open, non-empty cursor.
        if ((mCursorDataInterface.getCurrentCursor() != null) && !mCursorDataInterface.getCurrentCursor().isClosed() && (mCursorDataInterface.getCurrentCursor()
                .getCount() > 0)) {
            mCurrentImage = MediaEntity.obtain((RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(), mCurrentPosition);
        }

        // Set focus to the center image of the smooth scroll view
        mImageContainer.requestChildFocus(mImageViews[1], mImageViews[1]);
    }

    private void generateShuffleOrder(boolean startAtCurrentImage) {
        // Builds mShuffleOrder as a random permutation of all rows. On an empty cursor it is left
        // untouched.
        Logger.d(TAG, "generateShuffleOrder() + : " + startAtCurrentImage);
        if (mCursorDataInterface.getCurrentCursor().getCount() > 0) {
            // Seeded with the current time, so each run produces a different order.
            Random random = new Random(System.currentTimeMillis());
            mShuffleOrder = new int[mCursorDataInterface.getCurrentCursor().getCount()];
            int stoppingPoint = 0;
            int i;
            for (i = 0; i < mShuffleOrder.length; i++) {
                mShuffleOrder[i] = i;
            }
            // Step 0 is pinned to the current row by swapping it with row 0. For current 2 of 4
            // rows the start is [2,1,0,3], and stoppingPoint 1 keeps entry 0 out of the shuffle.
            if (startAtCurrentImage) {
                // Swap mCurrentPosition with 0 so the slideshow starts at the current image
                mShuffleOrder[mCurrentPosition] = 0;
                mShuffleOrder[0] = mCurrentPosition;
                stoppingPoint = 1;
            }
            // Walks from the last entry down, swapping each entry i with one at r. Entry 1 can
            // still move, as r reaches it even though the loop stops before it.
            for (i = mShuffleOrder.length - 1; i > stoppingPoint; i--) {
                // r ranges from stoppingPoint to i - 1 + stoppingPoint. With stoppingPoint 0 that
                // is 0..i-1; with 1 it is 1..i.
                int r = (random.nextInt(i) + stoppingPoint);
                int tmp = mShuffleOrder[r];
                mShuffleOrder[r] = mShuffleOrder[i];
                mShuffleOrder[i] = tmp;
            }
        }
    }

    private void loadSlideshowAnimations() {
        // Cases 1 to 4 choose a specific transition; 0 and any unknown index use the cross fade.
        switch (mSlideshowTransition) {
            case 1: // Push (right to left)
                mSlideshowIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
                mSlideshowOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
                break;

            case 2: // Swing
                mSlideshowIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_swing_in);
                mSlideshowOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_swing_out);
                break;

            case 3: // Forward_Rotate
                mSlideshowIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_forward_in);
                mSlideshowOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_forward_out);
                break;

            case 4: // ShrinkGrow
                mSlideshowIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_shrinkgrow_in);
                mSlideshowOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_shrinkgrow_out);
                break;

            case 0: // Cross Fade is default
            default:
                mSlideshowIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_in);
                mSlideshowOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_out);
                break;
        }

        // New animation objects are loaded on every call, so the listeners must be attached again
        // each time.
        mSlideshowIn.setAnimationListener(mSlideshowInAnimationListener);
        mSlideshowOut.setAnimationListener(mSlideshowOutAnimationListener);
    }

    private void prepareSlideshow() {
        // Starts a slideshow requested by the intent, after the query is complete. Unlike
        // startSlideshow it queues no tick itself; in the shown code the first tick is sent by the
        // slot 2 full-image callback while playing.
        initPreferences();

        mIsSlideshowPlaying = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSlideshowAnimations();

        // Update the UI
        mActionBarInterface.onStartSlideshow(this);

        // A shuffled run restarts at step 0 of a new order beginning at the current row, so all
        // three slots are refilled by step.
        if (mShuffleSlideshow) {
            generateShuffleOrder(true);
            mCurrentPosition = 0;
            // Same slot walk as fillImageCache, but with shuffled rows. With the order
            // [4,0,2,1,3], the centre gets row 4, the next slot row 0, and the previous slot (step
            // -1) stays empty.
            for (int i = 0; i < mImageViews.length; i++) {
                int viewNum = (mImageViews.length / 2 + i) % mImageViews.length;
                int imageNum = mCurrentPosition - (mImageViews.length / 2) + viewNum;

                mImageViews[viewNum].setImageBitmap(mEmptyImageBitmap);

                if (imageNum >= 0 && (mCursorDataInterface.getCurrentCursor() != null) && (imageNum < mCursorDataInterface
                        .getCurrentCursor().getCount())) {
                    // The slot is filled with the row for this step, not the step itself.
                    mFillImageCacheItemInterface.fillImageCacheItem(this, viewNum, mShuffleOrder[imageNum]);
                    if (mDisplayThumbnail
                            && (mImageCache != null)
                            && (mImageCache[viewNum].mThumbnail != null)) {
                        mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].mThumbnail);
                    }
                }
            }

            if (mCursorDataInterface.getCurrentCursor() != null) {
                mCurrentImage = MediaEntity.obtain((RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(), mCurrentPosition);
            }

            // Set focus to the center image of the smooth scroll view
            mImageContainer.requestChildFocus(mImageViews[1], mImageViews[1]);
        } else {
            // The in-order case refills the slots only while the state is not resumed.
            if (!isActive()) {
                // Refill the image cache only while the state is not resumed
                fillImageCache();
            }
        }
    }

    private void initPreferences() {
        // Values are read on every slideshow start, so settings changes apply next time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The interval is stored in seconds as a string. "5" gives 5000 ms; text that does not
            // parse falls back to 2000 ms.
            mSlideshowInterval = Integer.parseInt(prefs.getString(
                    PREF_SLIDESHOW_INTERVAL, Integer.toString(DEFAULT_SLIDESHOW_INTERVAL))) * 1000;
        } catch (Exception ex) {
            mSlideshowInterval = DEFAULT_SLIDESHOW_INTERVAL * 1000;
        }

        // Prevent mSlideshowInterval from being set below 1000 ms
        if (mSlideshowInterval < 1000) {
            // Intervals under one second are raised to 1000 ms; "0" becomes 1000.
            mSlideshowInterval = 1000;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "mSlideshowInterval=", mSlideshowInterval);
        }

        // The shuffle and repeat flags change how later ticks pick the next row and when the
        // slideshow stops.
        mShuffleSlideshow = prefs.getBoolean(PREF_SLIDESHOW_SHUFFLE, DEFAULT_SLIDESHOW_SUFFLE);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "mShuffleSlideshow=", mShuffleSlideshow);
        }

        mAutoRepeatSlideshow = prefs.getBoolean(PREF_SLIDESHOW_AUTOREPEAT,
                DEFAULT_SLIDESHOW_AUTOREPEAT);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "mAutoRepeatSlideshow=", mAutoRepeatSlideshow);
        }

        try {
            // The transition index is stored as a string; a parse failure gives the cross fade.
            mSlideshowTransition = Integer.parseInt(prefs.getString(
                    PREF_SLIDESHOW_TRANSITION, Integer.toString(DEFAULT_SLIDESHOW_TRANSITION)));
        } catch (Exception ex) {
            mSlideshowTransition = DEFAULT_SLIDESHOW_TRANSITION;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "mSlideshowTransition=", mSlideshowTransition);
        }
    }

    public void startSlideshow() {
        // Starts or resumes a slideshow from the current image. It resets zoom, keeps the screen
        // on, loads the transitions, prepares slot 2 for the first change and queues the first
        // tick.
        Logger.d(TAG, "startSlideshow() +");

        // Initialize the preferences
        initPreferences();

        // Restore the display to 100% zoom for the current image
        ImageDecoder decoder = mImageCache[1].getDecoder();
        // A zoomed current image is reset to 100% and its frame padding restored before slides
        // begin.
        if ((decoder != null) && !mImageCache[1].isVideo && (decoder.getZoomLevel() != 1.0f)) {
            decoder.zoomTo(1.0f);
            mImageViews[1].setPadding(FRAME_SZ, FRAME_SZ, FRAME_SZ, FRAME_SZ);
            updateImageView(1);
        }

        // Update the UI
        mActionBarInterface.onStartSlideshow(this);

        // Set before the slots are prepared, so the load callbacks see the slideshow as playing.
        mIsSlideshowPlaying = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSlideshowAnimations();

        // Update the data model
        int listCount = mCursorDataInterface.getCurrentCursor().getCount();
        // In shuffle mode the centre already shows the current row, which is entry 0 of the new
        // order. Only slot 2 is loaded, with entry 1, and only when there is more than one item.
        if (mShuffleSlideshow) {
            generateShuffleOrder(true);
            mCurrentPosition = 0;
            if (listCount > 1) {
                mFillImageCacheItemInterface.fillImageCacheItem(this, 2, mShuffleOrder[1]);
            }
        } else if (mAutoRepeatSlideshow && (listCount > 1) && (mCurrentPosition == (listCount - 1))) {
            // At the last row with repeat, slot 2 is reloaded with row 0 so the first change wraps
            // around.
            mFillImageCacheItemInterface.fillImageCacheItem(this, 2, 0);
        } else {
            // Otherwise slot 2 already holds the next row, and its image is put on the overlay,
            // which stays hidden until the in-animation starts.
            updateSlideshowView(2);
            if ((mCurrentPosition < (listCount - 1)) && (mImageCache[2].imageDecoder == null)) {
            }
        }

        // Run the slideshow
        if (0 == mImageCache[1].asyncTaskId) {
            // Remove the delayed next slide message to be sure we will not go too fast
            mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);
            // Wait a few seconds to leave time to view the current image
            mHandler.sendEmptyMessageDelayed(MSG_SLIDESHOW_NEXT_SLIDE, mSlideshowInterval);
        }
    }

    private void updateSlideshowView(int viewNum) {
        // Prefer the imageDecoder as the thumbDecoder has only a low resolution
        if (mImageCache[viewNum].imageDecoder != null) {
            // The full decode is preferred; with no decoder at all the overlay is cleared.
            mOverlayView.setImageBitmap(mImageCache[viewNum].imageDecoder.getOutputBitmap());
        } else if (mImageCache[viewNum].thumbDecoder != null) {
            mOverlayView.setImageBitmap(mImageCache[viewNum].thumbDecoder.getOutputBitmap());
        } else {
            mOverlayView.setImageBitmap(null);
        }
    }

    public void initState() {
        Logger.d(TAG, "initState() +");
        // Gives the state object the application context, both handlers and this activity;
        // mUIHandler comes from the base class.
        mUIStateInterface.init(this.getApplicationContext(), mBackgroundHandler, mUIHandler, null, this, false);
        Logger.d(TAG, "initState() -");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown in service mode.
        if(mIsServiceMode) {
            return false;
        }

        super.onCreateOptionsMenu(menu);
        return mUIStateInterface.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(mIsServiceMode) {
            return false;
        }
        super.onPrepareOptionsMenu(menu);
        return mUIStateInterface.onPrepareOptionsMenu(this, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);
        // The menu action is handled by the state object, which is given the current position.
        return mUIStateInterface.onMenuItemSelected(this, featureId, item, mCurrentPosition);
    }

    @Override
    public void onInitQueryComplete() {
        Logger.v(TAG, "onInitQueryComplete() +");
        // A null or empty result closes the screen after a short toast.
        if (mCursorDataInterface.getCurrentCursor() != null && mCursorDataInterface.getCurrentCursor().getCount() > 0) {
            // A start row beyond the result is reset to row 0, and the state object is told.
            if (mCurrentPosition > (mCursorDataInterface.getCurrentCursor().getCount() - 1)) {
                mCurrentPosition = 0;
                mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);
            }
            // Touches reach the state object only from now on, once there is data to act on.
            mImageContainer.setOnTouchListener(mTouchListener);
            fillImageCache();
            if (mActionBarInterface != null) {
                // The More button is inflated once, but its click listener is set again on every
                // call.
                if (mMoreButton == null) {
                    mMoreButton = mActionBarInterface.onInflateActionBarMenu(this, mIsServiceMode);
                }
                mMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(DIALOG_MORE);
                    }
                });
                mActionBarInterface.onUpdateActionBarMetadata(this, mCurrentImage);

                mRoot.requestLayout();
                // Launch the slideshow on demand
                if (mIsSlideshowPlaying) {
                    // The slideshow requested by the intent starts only when an action bar
                    // interface is present.
                    prepareSlideshow();
                }
            }

            Logger.v(TAG, "onInitQueryCompleted() -");
        } else {
            // Finishing here also ends service mode when its single item could not be found.
            Toast.makeText(this, R.string.remote_content_no_media, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        switch (id) {
            case DIALOG_MORE:
                // The dialog is built for the image shown when it opens.
                dialog = mActionBarInterface.onCreateMoreDialog(this, mCurrentImage);
                // Removing the dialog on dismiss makes the next showDialog build a new one, so it
                // never shows data for an earlier image.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dialog is closed, remove it
                        removeDialog(DIALOG_MORE);
                    }
                });
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public BitmapRequester getBitmapRequestor() {
        // This activity receives its own bitmap request callbacks.
        return this;
    }

    @Override
    public boolean isActive() {
        // Reports the UI state object's life state, not the Activity's; only RESUMED counts as
        // active.
        UIStateInterface.UILifeState state = mUIStateInterface.getCurrentState();
        return state.equals(UIStateInterface.UILifeState.RESUMED);
    }

    /**
     * The BitmapRequester callbacks from here to refreshScreen do nothing.
     */
    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
    public void startProgress() {
    }

    @Override
    public void stopProgress() {
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest,
    DownloadCompleteHandler.ErrorType errorType, int errorCode) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
    }

    public void updateImageView(int viewNum) {
        // Shows the best available picture: full decode, then thumbnail decode, then the
        // mThumbnail bitmap if enabled, then the placeholder.
        if (mImageCache[viewNum].imageDecoder != null) {
            mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].imageDecoder.getOutputBitmap());
        } else if (mImageCache[viewNum].thumbDecoder != null) {
            mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].thumbDecoder.getOutputBitmap());
        } else if (mDisplayThumbnail && (mImageCache != null) && (mImageCache[viewNum].mThumbnail != null)) {
            mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].mThumbnail);
        } else {
            mImageViews[viewNum].setImageBitmap(mEmptyImageBitmap);
        }
        // The video badge follows the slot's item, so it moves with each rotation.
        if (mImageCache[viewNum].isVideo) {
            mVideoIndicators[viewNum].setVisibility(View.VISIBLE);
        } else {
            mVideoIndicators[viewNum].setVisibility(View.GONE);
        }
    }

    public void goToNextImage() {
        Logger.v(TAG, "goToNextImage() +");
        // With fewer than two items there is nothing to scroll to.
        if ((mCursorDataInterface == null) || (mCursorDataInterface.getCurrentCursor()
                .getCount() < 2)) {
            Logger.v(TAG, "goToNextImage(), bad state exiting");
            return;
        }

        // At the last row nothing happens; forward swipes do not wrap.
        if (mCurrentPosition < (mCursorDataInterface.getCurrentCursor().getCount() - 1)) {

            mOverlayView.setImageBitmap(null);

            // Cancel current request for image 0 if still running
            if (mImageCache[0].asyncTaskId != 0) {
                // Slot 0 is about to become the next slot, so its pending load is cancelled and
                // its id reset, so a late result is not taken for it.
                mImageLoader.cancelTask(mImageCache[0].asyncTaskId);
                mImageCache[0].asyncTaskId = 0;
            }

            // Emptied and redrawn before the new row is requested.
            mImageCache[0].cleanUp();
            updateImageView(0);

            // Load the next image
            if (mCurrentPosition < (mCursorDataInterface.getCurrentCursor()
                    .getCount() - 2)) {
                // Loads row position+2 into slot 0. With 5 rows at position 3 there is no such
                // row, and the slot stays empty.
                mFillImageCacheItemInterface.fillImageCacheItem(this, 0, mCurrentPosition + 2);
            }

            // The listener must be set before the scroll, so the rotation runs when the scroll
            // ends.
            mImageContainer.setOnSmoothScrollCompleteListener(mNextScrollCompleteListener);
            // Scrolls to the third page, where the next slot's view sits.
            mImageContainer.smoothScrollToWithListener((mDisplayWidth * 2) + sPadding, 0);
        }
    }

    public void goToPreviousImage() {
        Logger.v(TAG, "goToPreviousImage() +");

        // Same guard as goToNextImage.
        if ((mCursorDataInterface == null) || (mCursorDataInterface.getCurrentCursor()
                .getCount() < 2)) {
            Logger.v(TAG, "goToPreviousImage(), bad state exiting");
            return;
        }

        // At row 0 nothing happens; backward swipes do not wrap.
        if (mCurrentPosition > 0) {
            mOverlayView.setImageBitmap(null);
            // Cleared on a backward move, just as fillImageCache sets it when it fills the centre
            // slot.
            mAutoLoadMainImage = false;

            // Cancel current request for image 2 if still running
            if (mImageCache[2].asyncTaskId != 0) {
                mImageLoader.cancelTask(mImageCache[2].asyncTaskId);
                mImageCache[2].asyncTaskId = 0;
            }

            // Slot 2 is about to become the previous slot, so it is emptied after its pending load
            // is cancelled.
            mImageCache[2].cleanUp();
            updateImageView(2);

            // Load the previous image
            if (mCurrentPosition > 1) {
                // Loads row position-2 only when it exists; at position 1 the new previous slot
                // stays empty.
                mFillImageCacheItemInterface.fillImageCacheItem(this, 2, mCurrentPosition - 2);
            }

            mImageContainer.setOnSmoothScrollCompleteListener(mPreviousScrollCompleteListener);
            // Scrolls to the first page; mPreviousScrollCompleteListener then rotates the slots.
            mImageContainer.smoothScrollToWithListener(0, 0);
        }
    }

    private int findItemCacheIndexById(long asyncTaskId) {
        // Returns the first of the three slots holding this task id, or -1 when none does or the
        // cache has been released.
        int rIndex = -1;
        if (mImageCache != null) {
            for (int i = 0; i < mImageCache.length; i++) {
                if (asyncTaskId == mImageCache[i].asyncTaskId) {
                    rIndex = i;
                    break;
                }
            }
        }
        return rIndex;
    }

    /**
     * Syncs the loading indicators with the loading state of the (rotated) cache items
     */
    private void updateLoadingPromptsVisibility() {
        // Only indicators whose visibility differs are changed.
        for (int i = 0; i < mImageCache.length; i++) {
            int desiredState = mImageCache[i].isLoading ? View.VISIBLE : View.INVISIBLE;
            if (desiredState != mLoadingIndicators[i].getVisibility()) {
                mLoadingIndicators[i].setVisibility(desiredState);
            }
        }
    }

    public void showLoadingPrompt(int itemIndex, boolean isShow) {
        // Prevent stale messages from repeatedly popping up as user scrolls
        mHandler.removeMessages(MSG_SHOW_LOADING_INDICATOR, mImageCache[itemIndex]);

        // Showing is delayed by TO_SHOW_LOADING_INDICATOR; hiding happens at once and also clears
        // isLoading. Any earlier message queued for this item has just been removed.
        if (isShow) {
            // The cache item is the message object. That lets the removal above cancel only this
            // item's pending message.
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_SHOW_LOADING_INDICATOR, mImageCache[itemIndex]),
                    TO_SHOW_LOADING_INDICATOR);
        } else {
            mImageCache[itemIndex].isLoading = false;
            mLoadingIndicators[itemIndex].setVisibility(View.INVISIBLE);
        }
    }

    private void setDefaultImage(MediaEntity image, int cacheIndex) {
        // Gives a slot a thumbnail decoder: the bitmap cache's high-resolution picture of the
        // entity, or the empty-photo resource decoded at display size.
        Logger.d(TAG, "setDefaultImage() +");

        BitmapRequest.MediaType mediaType;
        BitmapRequest bitmapRequest;
        String mimetype;

        mediaType = BitmapRequest.MediaType.IMAGE;
        mimetype = image.getMimeType();
        // Any mime type starting with "video" requests the video type; everything else, including
        // a null mime type, requests an image.
        if ((mimetype != null) && mimetype.startsWith("video")) {
            mediaType = BitmapRequest.MediaType.VIDEO;
        }

        // High-resolution, non-square request for the item's remote server and file id, with this
        // activity as requester.
        bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(0, null, null, -1,
                image.getOrientation(), image.getDataPath(), null, null, null, this,
                BitmapRequest.Resolution.HIGH_RES, BitmapRequest.Type.REMOTE, false, true,
                0, image.getRemoteServerId(), image.getRemoteFileId(), null, mediaType);
        bitmapRequest.setSquareRequest(false);

        // A cached bitmap is wrapped directly as the slot's thumbnail decoder.
        Bitmap bitmap = BGUtils.getBitmapCache(this).getBitmap(bitmapRequest);
        if ((bitmap != null)) {
            ImageDecoder decoder = new ImageDecoder(bitmap);
            mImageCache[cacheIndex].thumbDecoder = decoder;

        } else {
            // With no cached bitmap, the raw empty-photo resource is read whole and decoded into a
            // display-sized RGB_565 bitmap.
            int id = R.drawable.empty_photo;

            InputStream inputStream = null;
            try {
                inputStream = this.getResources().openRawResource(id);
                // The buffer size comes from available(), which for a raw resource stream gives
                // the number of bytes that can be read.
                byte[] localBuffer = new byte[inputStream.available()];
                if (localBuffer != null) {
                    inputStream.read(localBuffer);
                    ImageDecoder decoder = new ImageDecoder(localBuffer);

                    if (decoder != null) {
                        // The decoder draws into this bitmap; the slot is changed only after
                        // decode returns.
                        bitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight,
                                Bitmap.Config.RGB_565);
                        if (bitmap != null) {
                            decoder.setOutputBitmap(bitmap);
                            decoder.decode();
                            mImageCache[cacheIndex].thumbDecoder = decoder;
                        }
                    }
                }
            } catch (RuntimeException rtex) {

            } catch (Exception ex) {

            } finally {
                // Any exception leaves the slot unchanged; the stream is closed in every case.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioex) {
                    }
                }
                inputStream = null;
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Any key, touch or trackball event on the activity stops a running slideshow.
        if (mIsSlideshowPlaying) {
            stopSlideshow();
        }
    }

    public void scheduleDismissOnScreenControls() {
        // Removing first makes every call restart the full 3000 ms countdown.
        mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
        mHandler.postDelayed(mDismissOnScreenControlsRunnable, 3000);
    }

    public void removeDismissOnScreenControlsRunnable() {
        mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
    }

    @Override
    protected void releaseUIStateInterfaces() {
        // Tears down this host. It cancels queued work, drops the state references, stops the
        // loader, empties and releases the slots, and frees the placeholder bitmap.
        Logger.v(TAG, "releaseUIStateInterfaces() +");
        mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);
        mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);

        mUIStateInterface = null;
        mCursorDataInterface = null;
        mTouchNGestureInterface = (TouchNGestureInterface) mUIStateInterface;
        mFillImageCacheItemInterface = (FillImageCacheItemInterface) mUIStateInterface;

        if (mImageLoader != null) {
            // The loader is stopped and dropped; fillImageCache would create a new one.
            mImageLoader.stop();
            mImageLoader = null;
        }

        mImageViews[0] = null;
        mImageViews[1] = null;
        mImageViews[2] = null;
        mImageViews = null;

        // Each slot is cleaned before its reference is dropped. With mImageCache null,
        // findItemCacheIndexById returns -1, so later results free themselves.
        mImageCache[0].cleanUp();
        mImageCache[0] = null;
        mImageCache[1].cleanUp();
        mImageCache[1] = null;
        mImageCache[2].cleanUp();
        mImageCache[2] = null;
        mImageCache = null;

        // The placeholder is recycled here because this activity created it.
        if (mEmptyImageBitmap != null) {
            mEmptyImageBitmap.recycle();
            mEmptyImageBitmap = null;
        }

        mVideoIndicators[0] = null;
        mVideoIndicators[1] = null;
        mVideoIndicators[2] = null;
        mVideoIndicators = null;

        mGestureDetector = null;
        mMultiTouchGestureDetector = null;

    }

    private void goToNextSlideshowImage() {
        // A null cursor or fewer than two rows means no slide change.
        if ((mCursorDataInterface.getCurrentCursor() == null) || (mCursorDataInterface
                .getCurrentCursor().getCount() < 2)) {
            return;
        }

        // Changes slide unless at the last row without repeat.
        if ((mCurrentPosition < (mCursorDataInterface.getCurrentCursor()
                .getCount() - 1)) || mAutoRepeatSlideshow) {

            // Cancel current request for image 1 if still running
            if (mImageCache[1].asyncTaskId != 0) {
                // The centre image is about to be replaced, so its pending load is cancelled.
                mImageLoader.cancelTask(mImageCache[1].asyncTaskId);
                mImageCache[1].asyncTaskId = 0;
            }

            // Update the image to show
            updateSlideshowView(2);
            // The centre animates out while the overlay with slot 2's image animates in;
            // mSlideshowInAnimationListener rotates the slots when it ends.
            mImageViews[1].startAnimation(mSlideshowOut);
            mOverlayView.startAnimation(mSlideshowIn);
            mOverlayView.setVisibility(View.VISIBLE);
        }
    }

    private void stopSlideshow() {
        // Ends the slideshow. It clears animations, the overlay and the keep-screen-on flag, then
        // puts the neighbour slots back in cursor order around the current image.
        Logger.v(TAG, "stopSlideshow() +");
        mIsSlideshowPlaying = false;
        mHandler.removeMessages(MSG_SLIDESHOW_NEXT_SLIDE);
        mImageViews[1].clearAnimation();
        mOverlayView.clearAnimation();
        mOverlayView.setVisibility(View.GONE);
        mOverlayView.setImageBitmap(null);
        mSlideshowIn = null;
        mSlideshowOut = null;

        // Lets the screen time out normally again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A shuffled run leaves the user on the row shown at the current step. With order
        // [4,0,2,1,3] at step 2 that is row 2, and the neighbours are reloaded as rows 1 and 3.
        if (mShuffleSlideshow && (mShuffleOrder != null)) {
            // The step index is turned back into a cursor row.
            mCurrentPosition = mShuffleOrder[mCurrentPosition];
            mCurrentPositionInterface.setCurrentPosition(mCurrentPosition);

            mCurrentImage = MediaEntity.obtain((RemoteMediaCursor) mCursorDataInterface.getCurrentCursor(), mCurrentPosition);
            mActionBarInterface.onUpdateActionBarMetadata(this, mCurrentImage);

            // The previous slot held the shuffled neighbour, so it is emptied; row position-1 is
            // loaded only if it exists.
            mImageCache[0].cleanUp();
            mImageViews[0].setImageBitmap(mEmptyImageBitmap);
            if (mCurrentPosition > 0) {
                mFillImageCacheItemInterface.fillImageCacheItem(this, 0, (mCurrentPosition - 1));
                if (mDisplayThumbnail
                        && (mImageCache != null)
                        && (mImageCache[0].mThumbnail != null)) {
                    mImageViews[0].setImageBitmap(mImageCache[0].mThumbnail);
                }
            }

            // Same for the next slot with row position+1.
            mImageCache[2].cleanUp();
            mImageViews[2].setImageBitmap(mEmptyImageBitmap);
            if ((((mCurrentPosition + 1) < mCursorDataInterface.getCurrentCursor().getCount()))) {
                mFillImageCacheItemInterface.fillImageCacheItem(this, 2, (mCurrentPosition + 1));
                if (mDisplayThumbnail
                        && (mImageCache != null)
                        && (mImageCache[2].mThumbnail != null)) {
                    mImageViews[2].setImageBitmap(mImageCache[2].mThumbnail);
                }
            }

            // Dropping the order means any later stop takes the in-order path.
            mShuffleOrder = null;
        } else {
            // Don't reload the ImageCache again
            if ((mCursorDataInterface.getCurrentCursor() != null) && !mCursorDataInterface
                    .getCurrentCursor().isClosed()) {
                // At row 0 the previous slot may still hold an image from the repeat wrap, such as
                // the last row, so it is emptied.
                if (mCurrentPosition == 0) {
                    mImageViews[0].setImageBitmap(null);
                    mImageCache[0].cleanUp();
                    updateImageView(0);
                }

                // At the last row the next slot may hold row 0 loaded for repeat, so it is emptied
                // too.
                if (mCurrentPosition == (mCursorDataInterface.getCurrentCursor()
                        .getCount() - 1)) {
                    mImageViews[2].setImageBitmap(null);
                    mImageCache[2].cleanUp();
                }
            }
            // Slot 2 is redrawn in all cases, so a cleared slot shows its placeholder.
            updateImageView(2);
            mActionBarInterface.onUpdateActionBarMetadata(this, mCurrentImage);
        }
    }

    /**
     * Forwards twist, pinch and the start and end of a multi-touch gesture to the UI state object;
     * with no state object they are ignored.
     */
    private class PictureViewMultiTouchListener
            extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {

        /**
         * Rotation amount and focal point are passed on unchanged.
         */
        public void onTwist(float rotate, float x, float y) {
            if (mTouchNGestureInterface != null) {
                mTouchNGestureInterface.onTwist(MediaViewerActivity.this, rotate, x, y);
            }
        }

        public void onPinch(float scale, float x, float y) {
            if (mTouchNGestureInterface != null) {
                mTouchNGestureInterface.onPinch(MediaViewerActivity.this, scale, x, y);
            }
        }

        public void beginMultiTouch() {
            if (mTouchNGestureInterface != null) {
                mTouchNGestureInterface.beginMultiTouch(MediaViewerActivity.this);
            }
        }

        public void endMultiTouch() {
            if (mTouchNGestureInterface != null) {
                mTouchNGestureInterface.endMultiTouch(MediaViewerActivity.this);
            }
        }
    }

    /**
     * The simple gesture listener used for all the interactions on the picture view
     */
    private class PictureViewSimpleGestureListener
            extends GestureDetector.SimpleOnGestureListener {

        /**
         * Each handler returns the state object's answer, or false when no state object is set.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return (mTouchNGestureInterface != null ? mTouchNGestureInterface.onFling(
                    MediaViewerActivity.this, e1, e2, velocityX, velocityY) : false);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return (mTouchNGestureInterface != null ? mTouchNGestureInterface.onDoubleTap(
                    MediaViewerActivity.this, e) : false);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return (mTouchNGestureInterface != null ? mTouchNGestureInterface
                    .onSingleTapConfirmed(MediaViewerActivity.this, e) : false);
        }
    }
}
