/*
 * Shows one group of media items, one at a time, in a three-pane horizontal pager, with zoom and
 * pan on the centred picture, an info panel, item actions and a slideshow. onCreate wires the
 * buttons, the gesture detectors and a tag broadcast receiver, then setDataForDisplay builds the
 * cursor and hands mPaneProvider to the pager. The pager binds panes from the bitmap cache through
 * mPaneProvider. When a pane is centred, mPaneChangeListener updates currentPosition and the info
 * panel and queues a full decode on a single background thread. The decoded ImageContext is posted
 * back as the ImageView's tag, which zoom, pan, fling handling and face tagging read. Menu, popup
 * and buttons all run through doAction on currentPosition. A Handler tick drives the slideshow,
 * and cache arrivals come back through refreshScreen.
 */
package com.motorola.cgallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.IBrowseImagePlugin;
import com.motorola.cgallery.browse.ImageContext;
import com.motorola.cgallery.imagegroup.ImageGroupViewerActivity;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.views.ThreePaneScrollView;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.facetagging.FaceTagEditor;
import com.motorola.motgallery.R;
import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Size;
import com.scalado.caps.Decoder;
import com.scalado.caps.Rotation;
import com.scalado.caps.Session;
import com.scalado.caps.codec.decoder.DecoderFactory;
import com.scalado.caps.codec.decoder.GifDecoderProvider;
import com.scalado.caps.codec.decoder.JpegDecoderProvider;
import com.scalado.caps.codec.decoder.PngDecoderProvider;
import com.scalado.caps.filter.Rotate;
import com.scalado.caps.screen.Screen;
import com.scalado.stream.FileStream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The full-screen viewer of one media group: the tapped item in the three-pane scroller, the
 * neighbours by fling or D-pad, zoom and pan on the centred picture, an info panel, the item
 * actions (as options menu and as the "more" popup, dialog 1) and a slideshow.
 */
public class BrowseImages extends ImageGroupViewerActivity implements BitmapRequester,
        ImageContext.ImageConfigChangeListener {
    private static final String TAG = BGUtils.getCGTag("BrwsImgs");
    /** The "more" popup: a list dialog of the item actions, filled in onPrepareDialog. */
    protected static final int DIALOG_POPUP_MENU = 1;
    /**
     * Request code for every editor or info screen launched from doAction. onActivityResult treats
     * any result carrying it, whatever the result code, as "the item may have changed": it drops
     * the cached bitmap and re-reads the group.
     */
    private static final int REQ_REFRESH = 50;
    /**
     * Shared by all instances and built lazily in decoderFactory, which is synchronized on the
     * class, so concurrent decodes register the providers only once.
     */
    private static DecoderFactory sDecoderFactory;

    /**
     * Holds a previous, a current and a next pane. Its pane views are made and bound by
     * mPaneProvider, and each carries a Holder as its tag.
     */
    public ThreePaneScrollView threePaneScrollView;
    /**
     * Cursor index of the centred item, read by every action, the menu, the popup and the info
     * panel. It is set by setDataForDisplay, onPaneCenter, refreshContent and stopSlideShow.
     */
    protected int currentPosition;
    /**
     * Index into slideshowSequence, not into the cursor. startSlideShow sets it one before the
     * first slide, so that the first moveToNextSlide lands on that slide.
     */
    protected int currentSlidePosition;
    /**
     * Cursor indexes in showing order, possibly shuffled, possibly without videos.
     */
    protected List<Integer> slideshowSequence;
    protected Animation animationIn, animationOut;
    /**
     * True from startSlideShow until stopSlideShow. Taps, Back and the D-pad check it to end the
     * show, and handleRefreshScreen checks it to redraw the current slide.
     */
    protected boolean mIsSlideshowOn;
    /**
     * A separate view laid over the pager for slides; shown while the show runs and cleared when
     * it stops.
     */
    protected ImageView mSlideshowImage;
    /**
     * In this class it is taken only in onDestroy, as writer, around setting mDestroyed.
     */
    protected final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Set by doAction before any action runs and cleared again in onResume.
     */
    protected boolean mSaveMySelf;
    /**
     * Set in onDestroy. Posted decode results, isActive and handleRefreshScreen check it, so late
     * work does not touch a finished activity.
     */
    protected boolean mDestroyed;
    /**
     * Panes and slides only read bitmaps from it, with requests built by bitmapRequest. A bitmap
     * that was missing is announced later through refreshScreen.
     */
    protected LRUBitmapCache mBitmapCache;
    /**
     * Optional helper for DLNA playback. Every use in this class checks it for null first, so the
     * viewer works without it.
     */
    protected IBrowseImagePlugin mIBrowseImagePlugin;
    protected boolean isDlnaPlaying;
    protected boolean isDlnaPlayingTransit;
    protected int mDlnaCPanePosi = -1;

    /**
     * Created on the activity's thread, so slideshow ticks posted to it run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single worker, so full decodes run one at a time in the order queued. onDestroy shuts it
     * down and drops any pending decodes.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    /**
     * Toggled by a single tap, hidden during a slideshow and hidden with the pager when the group
     * is empty.
     */
    private View mInfoPanel;
    private View mNoImages;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Non-null only while a face-tagging session runs. startFaceTag refuses to start a second one,
     * and completion or onPause clears it.
     */
    private FaceTagEditor mFaceTagEditor;
    /**
     * Read from the "fromdashboard" extra; when true, actionsFor leaves out delete.
     */
    private boolean mFromDashboard;

    /** What a pane view carries as its tag. iv's own tag is the ImageContext of the picture. */
    public static class Holder {
        /**
         * Cursor index the pane is bound to, -1 until its first bind. Async decode results compare
         * it with their own position to detect that the pane was rebound meanwhile.
         */
        public int position = -1;
        /**
         * A non-null tag means the full ImageContext is loaded. Cache-arrival code then leaves
         * this view alone, and zoom gestures work on it.
         */
        public ImageView iv;
        public TextView tv;
        public ImageButton playButton;
        public ProgressBar seekBar;
        public RelativeLayout seekBarContainer;
        public TextView currTime;
        public ImageView pauseBtn;
        public View dlnaInfoLayout;
        public TextView dlnaInfoText;
    }

    /**
     * Order matters here: the content view must be set before findViewById, and the detectors and
     * listeners must exist before setDataForDisplay gives the pager its provider and centres the
     * first pane.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_images);
        threePaneScrollView = (ThreePaneScrollView) findViewById(R.id.three_pane);
        mSlideshowImage = (ImageView) findViewById(R.id.baton_images_pic);
        mInfoPanel = findViewById(R.id.info_panel);
        mNoImages = findViewById(R.id.no_images_pic);
        mBitmapCache = BGUtils.getBitmapCache(this);
        // buttons and actions are parallel arrays, so the i-th button runs the i-th action. The
        // two 0 entries belong to "more" and the camera button, which are matched by id before
        // doAction could see a 0. A button missing from the layout is skipped.
        int[] buttons = {R.id.more, R.id.comment, R.id.share, R.id.slideshow, R.id.edit_tags, R.id.camera_btn};
        final int[] actions = {0, R.string.comment, R.string.share, R.string.picture_slideshow, R.string.tags, 0};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into finals so that each listener captures its own pair.
            final int action = actions[i];
            final int button = buttons[i];
            View v = findViewById(button);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (button == R.id.more) {
                            showDialog(DIALOG_POPUP_MENU);
                        } else if (button == R.id.camera_btn) {
                            BGUtils.launchCamera(BrowseImages.this);
                        } else {
                            doAction(action);
                        }
                    }
                });
            }
        }
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // Pinch zoom multiplies the current zoom by this step's scale factor around the focus
        // point; e.g. zoom 1.5 with factor 1.1 asks for 1.65. With no decoded image it returns
        // false and the pinch does nothing.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                ImageContext ic = currentImageContext();
                return ic != null && ic.zoomToPoint(ic.getZoom() * d.getScaleFactor(), d.getFocusX(),
                        d.getFocusY(), currentHolder().iv, BrowseImages.this);
            }
        });
        // Every touch on the pager goes through mTouchListener, which feeds both detectors.
        threePaneScrollView.setOnTouchListener(mTouchListener);
        threePaneScrollView.setPaneChangeListener(mPaneChangeListener);
        // Unregistered again in onDestroy.
        registerReceiver(mTagsReceiver, new IntentFilter(CMPGallery.Gallery.Intents.ACTION_UPDATE_TAGS));
        setDataForDisplay(getIntent());
    }

    /** Reads the group and start position from the intent and shows it; starts the slideshow if asked. */
    protected void setDataForDisplay(Intent intent) {
        // Any running show is stopped first, since its sequence indexes the cursor that is about
        // to be replaced.
        stopSlideShow();
        initState(intent);
        mFromDashboard = intent.getBooleanExtra("fromdashboard", false);
        // The old cursor is closed before createCursor replaces it, which matters when onNewIntent
        // calls this again.
        if (mediaCursorHelper != null) {
            mediaCursorHelper.closeCursor();
        }
        createCursor();
        // With no cursor or no rows, only the placeholder is shown and the pager keeps its
        // previous provider.
        if (mediaCursorHelper == null || mediaCursorHelper.getCount() == 0) {
            showEmpty(true);
            return;
        }
        showEmpty(false);
        jumpPositionIfNecessary();
        // Clamps the requested start into 0..count-1; e.g. position 12 in a group of 10 gives 9,
        // and -3 gives 0.
        currentPosition = Math.max(0, Math.min(imageGroupSpec.position, mediaCursorHelper.getCount() - 1));
        // Setting the provider again makes the pager re-read the pane count from the new cursor.
        threePaneScrollView.setPaneProvider(mPaneProvider);
        threePaneScrollView.goToPane(currentPosition);
        updateInfoPanel(currentPosition);
        // Intent-driven slideshow; when "PicImgsSlideshow" is true, videos are left out of the
        // sequence.
        if (intent.getBooleanExtra("BrwsImgsSlideshow", false)) {
            startSlideShow(intent.getBooleanExtra("PicImgsSlideshow", false));
        }
    }

    /** An online photo's tags arrived from the network: show them. */
    private final BroadcastReceiver mTagsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked because the broadcast can arrive while the group is empty, when there is no
            // row to describe.
            if (mediaCursorHelper != null && mediaCursorHelper.getCount() > 0) {
                updateInfoPanel(currentPosition);
            }
        }
    };

    /**
     * The placeholder and the pager with its info panel are always shown opposite to each other.
     */
    private void showEmpty(boolean empty) {
        int v = empty ? View.VISIBLE : View.GONE;
        mNoImages.setVisibility(v);
        findViewById(R.id.no_images_text).setVisibility(v);
        threePaneScrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mInfoPanel.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The pager's callbacks for the pane count and for creating and binding pane views.
     */
    private final ThreePaneScrollView.PaneProvider mPaneProvider = new ThreePaneScrollView.PaneProvider() {
        @Override
        public int getNumPanes() {
            // Reports 0 before any cursor exists.
            return mediaCursorHelper == null ? 0 : mediaCursorHelper.getCount();
        }

        @Override
        public View newPaneView(Context context) {
            // Builds a pane and its Holder once. Later binds reuse both as the pager recycles its
            // three panes.
            View pane = LayoutInflater.from(context).inflate(R.layout.pane, null);
            final Holder h = new Holder();
            h.iv = (ImageView) pane.findViewById(R.id.image);
            h.tv = (TextView) pane.findViewById(R.id.tv);
            h.playButton = (ImageButton) pane.findViewById(R.id.play);
            h.playButton.setOnClickListener(new View.OnClickListener() {
                // Reads h.position at click time, so the button plays whatever item the pane is
                // bound to at that moment.
                public void onClick(View v) {
                    BGUtils.playVideo(BrowseImages.this, mediaCursorHelper.getUriFromCursor(h.position));
                }
            });
            h.seekBar = (ProgressBar) pane.findViewById(R.id.progressbar);
            h.seekBarContainer = (RelativeLayout) pane.findViewById(R.id.seekbar_container);
            h.currTime = (TextView) pane.findViewById(R.id.currenttime);
            h.pauseBtn = (ImageView) pane.findViewById(R.id.pause);
            h.dlnaInfoLayout = pane.findViewById(R.id.dlnaInfoLayout);
            h.dlnaInfoText = (TextView) pane.findViewById(R.id.dlnaInfoText);
            pane.setTag(h);
            return pane;
        }

        @Override
        public void bindPaneView(View paneView, Context context, int position, int width, int height) {
            // A recycled pane may still hold the previous item's ImageContext; it is closed before
            // the tag is cleared so it is not left open.
            Holder h = (Holder) paneView.getTag();
            if (h.iv.getTag() != null) {
                ((ImageContext) h.iv.getTag()).close();
            }
            h.position = position;
            // Clearing the tag marks the pane as not decoded, so loadFullImage may decode it again
            // and cache arrivals may fill it.
            h.iv.setTag(null);
            h.iv.setImageBitmap(null);
            h.iv.setVisibility(View.VISIBLE);
            h.seekBarContainer.setVisibility(View.GONE);
            h.dlnaInfoLayout.setVisibility(View.GONE);
            boolean video = isVideo(position);
            h.playButton.setVisibility(video ? View.VISIBLE : View.GONE);
            h.tv.setText(mediaCursorHelper.getTitle(position));
            BitmapRequest request = bitmapRequest(position);
            // DLNA items get no request, so they always start with only their title showing.
            Bitmap b = request == null ? null : mBitmapCache.getBitmap(request);
            if (b != null) {
                h.iv.setImageBitmap(b);
            }
            // The title text stands in for a missing bitmap. INVISIBLE rather than GONE keeps the
            // pane layout unchanged.
            h.tv.setVisibility(b == null ? View.VISIBLE : View.INVISIBLE);
            // Only the centred pane gets a full decode; its neighbours keep the cached bitmap.
            if (position == currentPosition) {
                loadFullImage(position, paneView, width, height);
            }
            if (mIBrowseImagePlugin != null) {
                mIBrowseImagePlugin.onBindPaneView(paneView, context, position, width, height);
            }
        }
    };

    private final ThreePaneScrollView.PaneChangeListener mPaneChangeListener = new ThreePaneScrollView.PaneChangeListener() {
        // A zoomed picture that scrolls away is reset to normal, so it is unzoomed when it comes
        // back. No listener is passed for this reset.
        public void onPaneAway(int position, View paneView) {
            ImageContext ic = (ImageContext) ((Holder) paneView.getTag()).iv.getTag();
            if (ic != null && ic.isZoomed()) {
                ic.returnToNormal(((Holder) paneView.getTag()).iv, null);
            }
        }

        // currentPosition is updated first because updateInfoPanel and every later action read it.
        public void onPaneCenter(int position, View paneView) {
            currentPosition = position;
            updateInfoPanel(position);
            // Uses the pager's current size. loadFullImage skips the decode when that size is
            // still 0 or the pane is already decoded.
            loadFullImage(position, paneView, threePaneScrollView.getWidth(), threePaneScrollView.getHeight());
            if (mIBrowseImagePlugin != null) {
                Uri uri = mediaCursorHelper.getUriFromCursor(position);
                mIBrowseImagePlugin.onPaneCenter(position, paneView, uri == null ? null : uri.toString(),
                        mediaCursorHelper.getMimeTypeFromCursor(position));
            }
        }

        public void onPaneGone(int position, View paneView) {
        }
    };

    /** The cache request of the picture (or video frame) at position; null for DLNA content. */
    private BitmapRequest bitmapRequest(int position) {
        // DLNA content has no cache request; callers treat null as "no bitmap".
        if (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            return null;
        }
        Uri uri = mediaCursorHelper.getUriFromCursor(position);
        // Local items are requested from the media store with file path, magic, orientation and
        // rotation.
        if (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
            return SimpleBitmapRequest.obtainWithData(position, uri, mediaCursorHelper.getDataPathFromCursor(position),
                    mediaCursorHelper.getMagic(position), mediaCursorHelper.getOrientation(position), null, null, null,
                    mediaCursorHelper.getMediaIDFromCursor(position), this, BitmapRequest.Resolution.HIGH_RES,
                    BitmapRequest.Type.MEDIASTORE_DB, true, true, mediaCursorHelper.getRotation(position));
        }
        // Online items use the large-image URI when the cursor has one, else the item URI. The FF
        // location gets the FRIEND_FEED type, and every other non-local, non-DLNA location gets
        // ONLINE.
        Uri large = mediaCursorHelper.getMediaLargeUriFromCursor(position);
        return SimpleBitmapRequest.obtainForOnlineMedia(position, null, null, 0, 0,
                String.valueOf(large != null ? large : uri), mediaCursorHelper.getProviderFromCursor(position),
                mediaCursorHelper.getMediaIDFromCursor(position), null, this, BitmapRequest.Resolution.HIGH_RES,
                imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_FF ? BitmapRequest.Type.FRIEND_FEED : BitmapRequest.Type.ONLINE,
                true, true, 0, mediaCursorHelper.getRemoteKey(position));
    }

    /** Decodes the centred local picture into an ImageContext, which zoom, pan and face tags work on. */
    private void loadFullImage(int position, View pane, int w, int ht) {
        // Only local, non-video files are decoded. Other items keep the cached bitmap and get no
        // ImageContext, so zoom, pan and face tagging do nothing for them.
        String path = imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL && !isVideo(position)
                ? mediaCursorHelper.getDataPathFromCursor(position) : null;
        Holder h = (Holder) pane.getTag();
        // Skips the decode when the pane size is unknown, the pane already holds a decoded image,
        // or the file is gone.
        if (path != null && w > 0 && ht > 0 && h.iv.getTag() == null && new File(path).exists()) {
            mDecoder.execute(new LoadSessionFromFile(position, pane, new File(path), w, ht, false, false, false, null));
        }
    }

    /**
     * Builds an ImageContext of width x height from a picture file (EXIF orientation applied) and
     * shows it in the pane, if the pane still holds that position. Runs on any thread.
     */
    public class LoadSessionFromFile implements Runnable {
        private final int mPosition;
        private final View mPane;
        private final File mFile;
        private final int mWidth, mHeight;

        public LoadSessionFromFile(int position, View pane, File file, int width, int height,
                boolean zoomed, boolean rotated, boolean thumbnail, Object unused) {
            mPosition = position;
            mPane = pane;
            mFile = file;
            mWidth = width;
            mHeight = height;
        }

        public void run() {
            // A zero size would give an empty render buffer, so nothing is decoded.
            if (mWidth <= 0 || mHeight <= 0) {
                return;
            }
            final ImageContext ic;
            try {
                // Decoding happens on the executor thread. On failure it is only logged, and the
                // pane keeps its cached bitmap.
                ic = createImageContext(mFile, mWidth, mHeight);
            } catch (Exception e) {
                Logger.w(TAG, e, "cannot decode ", mFile);
                return;
            }
            // On the UI thread the result is kept only if the activity is alive and the pane is
            // still bound to this position. For example, if the pane was rebound from item 5 to
            // item 7 during the decode, the new context is closed and dropped.
            runOnUiThread(new Runnable() {
                public void run() {
                    Holder h = (Holder) mPane.getTag();
                    if (mDestroyed || h == null || h.position != mPosition) {
                        ic.close();
                        return;
                    }
                    h.iv.setImageBitmap(ic.getBitmap());
                    // The tag is set after the bitmap; from here on the pane counts as decoded for
                    // gestures and cache arrivals.
                    h.iv.setTag(ic);
                    h.iv.setVisibility(View.VISIBLE);
                    h.tv.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Lazily builds one factory that knows JPEG, PNG and GIF. A format none of these accepts makes
     * createDecoder yield no decoder.
     */
    static synchronized DecoderFactory decoderFactory() {
        if (sDecoderFactory == null) {
            sDecoderFactory = new DecoderFactory();
            sDecoderFactory.registerProvider(new JpegDecoderProvider());
            sDecoderFactory.registerProvider(new PngDecoderProvider());
            sDecoderFactory.registerProvider(new GifDecoderProvider());
        }
        return sDecoderFactory;
    }

    /**
     * Pipeline: file stream, then a decoder chosen by the factory, a session, a rotate filter set
     * from EXIF, and a screen that renders into an RGB_565 buffer of the requested size. The
     * ImageContext then gets the bitmap, the source dimensions and these pieces, and renders once.
     */
    static ImageContext createImageContext(File file, int width, int height) throws Exception {
        ImageContext ic = new ImageContext();
        FileStream stream = new FileStream(file.getAbsolutePath(), FileStream.Access.READ);
        try {
            Iterator it = decoderFactory().createDecoder(stream);
            // No registered provider took the stream; the exception reaches the catch below, which
            // closes the stream.
            if (it == null) {
                throw new Exception("no decoder for " + file);
            }
            it.step(0);
            Decoder decoder = (Decoder) it.getObject();
            Session session = new Session(decoder);
            Rotate rotate = new Rotate(session);
            // Orientations 90, 180 and 270 map to the matching rotation. Any other value,
            // including a missing tag (default 0), gives no rotation.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            rotate.set(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? Rotation.TO_90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? Rotation.TO_180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? Rotation.TO_270 : Rotation.TO_0);
            // RGB_565 takes two bytes per pixel; e.g. 480 x 854 needs 819,840 bytes, and the
            // bitmap made below needs the same again.
            Image buffer = new Image(new Size(width, height), Image.Config.RGB_565);
            Screen screen = new Screen(session, buffer);
            screen.setRenderMode(Screen.RenderMode.SPEED);
            // The screen is set to speed render mode, then one preview step renders the first
            // image.
            screen.preview().step(0);
            // On success the stream is handed to the ImageContext and is not closed here.
            ic.setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565), decoder.getDimensions(),
                    screen, rotate, buffer, true, false, stream);
            ic.render();
            return ic;
        } catch (Exception e) {
            stream.close();
            throw e;
        }
    }

    /**
     * Null before the pager has a current pane.
     */
    private Holder currentHolder() {
        View pane = threePaneScrollView.getCurrentPane();
        return pane == null ? null : (Holder) pane.getTag();
    }

    /**
     * Null when there is no pane or it is not decoded yet; gesture code reads null as "nothing to
     * zoom".
     */
    private ImageContext currentImageContext() {
        Holder h = currentHolder();
        return h == null ? null : (ImageContext) h.iv.getTag();
    }

    public void imageConfigChanged() {
    }

    private boolean isVideo(int position) {
        return BGUtils.isVideoMimeType(mediaCursorHelper.getMimeTypeFromCursor(position));
    }

    /** Moves one item back (-1) or on (+1). */
    private void moveBy(int delta) {
        // Out-of-range moves are ignored; e.g. with 10 items and the current one at 9, +1 targets
        // 10 and nothing happens. currentPosition itself is updated later by onPaneCenter.
        int target = currentPosition + delta;
        if (mediaCursorHelper == null || target < 0 || target >= mediaCursorHelper.getCount()) {
            return;
        }
        if (mIBrowseImagePlugin != null) {
            mIBrowseImagePlugin.onFling(delta);
        }
        threePaneScrollView.onKeyNavigation(delta);
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            ImageContext ic = currentImageContext();
            // A fling is ignored while zoomed, because scrolling pans then, and when it is more
            // vertical than horizontal. A leftward fling (vx < 0) goes to the next item.
            if ((ic != null && ic.isZoomed()) || Math.abs(vx) < Math.abs(vy)) {
                return false;
            }
            moveBy(vx < 0 ? 1 : -1);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            ImageContext ic = currentImageContext();
            if (ic == null || !ic.isZoomed()) {
                return false;
            }
            // dx and dy are the distance since the previous scroll event, so e2 minus them gives
            // the previous point, and the pan covers just this step.
            ic.doDeltaPan((int) e2.getX(), (int) e2.getY(), (int) (e2.getX() - dx), (int) (e2.getY() - dy),
                    currentHolder().iv, BrowseImages.this);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ImageContext ic = currentImageContext();
            if (ic == null) {
                return false;
            }
            // Double tap toggles between normal and a 2x zoom centred on the tap.
            if (ic.isZoomed()) {
                ic.returnToNormal(currentHolder().iv, BrowseImages.this);
            } else {
                ic.zoomToPoint(2f, e.getX(), e.getY(), currentHolder().iv, BrowseImages.this);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Precedence: a running slideshow is stopped first; otherwise a video plays; otherwise
            // the info panel toggles.
            if (mIsSlideshowOn) {
                stopSlideShow();
            } else if (isVideo(currentPosition)) {
                BGUtils.playVideo(BrowseImages.this, mediaCursorHelper.getUriFromCursor(currentPosition));
            } else {
                mInfoPanel.setVisibility(mInfoPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            return true;
        }
    };

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // When the plugin claims the touch, neither detector sees it.
            if (mIBrowseImagePlugin != null && mIBrowseImagePlugin.onTouchThreePane()) {
                return true;
            }
            // The scale detector sees every event first so its state is current. A pinch in
            // progress counts as handled, so the pager does not settle mid-pinch.
            mScaleDetector.onTouchEvent(event);
            boolean handled = mGestureDetector.onTouchEvent(event) || mScaleDetector.isInProgress();
            ImageContext ic = currentImageContext();
            // While zoomed, all events are consumed so the pager does not scroll; onScroll does
            // the panning.
            if (ic != null && ic.isZoomed()) {
                return true;
            }
            int action = event.getActionMasked();
            if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                // Settle on the pane that holds most of the screen.
                int w = threePaneScrollView.getWidth();
                // The centred pane begins at scrollX = w; e.g. with w = 480, x < 240 moves back, x
                // > 720 moves on, and anything between snaps back.
                int x = threePaneScrollView.getScrollX();
                if (x < w / 2) {
                    moveBy(-1);
                } else if (x > w + w / 2) {
                    moveBy(1);
                } else {
                    threePaneScrollView.smoothScrollToCurrentPane();
                }
                return true;
            }
            return handled;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The face-tag editor sees every touch before any view, so it can react to touches outside
        // its tags.
        if (mFaceTagEditor != null) {
            mFaceTagEditor.handleTouchEventsOutsideFaceTag(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A D-pad move stops a running show and then moves. At either end moveBy ignores the move,
        // but the key is still consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mIsSlideshowOn) {
                stopSlideShow();
            }
            moveBy(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
            return true;
        }
        // Back during a slideshow only stops the show; a second Back goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsSlideshowOn) {
            stopSlideShow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Title, caption, keyword tags and comment count of the item at position. An online photo's tags,
     * comments and ratings are fetched from the network when due; mTagsReceiver shows the tags as they come.
     */
    private void updateInfoPanel(int position) {
        // Cleared first so that tags, caption or count left from the previous item do not remain
        // when this one has fewer.
        cleanInfoPanel();
        ((TextView) findViewById(R.id.title_text)).setText(mediaCursorHelper.getTitle(position));
        ((TextView) findViewById(R.id.caption_text)).setText(mediaCursorHelper.getCaption(position));
        if (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
            // For the online location the cursor helper must be a TimeLineOnlineCursorHelper, or
            // this cast throws. Results of the fetches come back later, tags through
            // mTagsReceiver.
            TimeLineOnlineCursorHelper online = (TimeLineOnlineCursorHelper) mediaCursorHelper;
            online.fetchTagsFromServerIfneeded(position);
            online.fetchCommentsFromServerIfneeded(position);
            online.fetchRatingsFromServerIfneeded(position);
        }
        // Tags are read only for local and online content; other locations show none.
        MediaCursorHelper.TagsList tags = imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL || imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE
                ? mediaCursorHelper.getTagsListFromCursor(position) : null;
        int[] tagViews = {R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4};
        // At most four tags are shown; e.g. six tags show the first four. Unused tag views stay
        // hidden from cleanInfoPanel.
        for (int i = 0; tags != null && tags.normalTagsList != null && i < tagViews.length
                && i < tags.normalTagsList.size(); i++) {
            TextView tv = (TextView) findViewById(tagViews[i]);
            tv.setText(tags.normalTagsList.get(i).tagData);
            tv.setVisibility(View.VISIBLE);
        }
        populateCommentSection(position);
    }

    /**
     * Also resets the comment count; the tag views are hidden, not just emptied.
     */
    public void cleanInfoPanel() {
        ((TextView) findViewById(R.id.title_text)).setText(null);
        ((TextView) findViewById(R.id.caption_text)).setText(null);
        for (int id : new int[] {R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4}) {
            findViewById(id).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.comment_count)).setText(null);
    }

    protected void populateCommentSection(int position) {
        // Local items always count 0. A count of 0 leaves the field blank instead of showing a
        // number.
        int count = imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL ? 0 : mediaCursorHelper.getCommentCountForMedia(position);
        ((TextView) findViewById(R.id.comment_count)).setText(count > 0 ? String.valueOf(count) : null);
    }

    // --- actions -------------------------------------------------------------------------------

    /** The actions offered for the item at position, as string ids. */
    private ArrayList<Integer> actionsFor(int position) {
        // String ids double as action ids and menu item ids, and this order is the order of both
        // the menu and the popup. For example, a local picture outside the dashboard gets 10
        // actions, and a local video from the dashboard gets 6.
        ArrayList<Integer> actions = new ArrayList<Integer>();
        boolean local = imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL;
        boolean video = isVideo(position);
        actions.add(video ? R.string.video_info : R.string.picture_info);
        actions.add(R.string.share);
        if (local && !mFromDashboard) {
            actions.add(R.string.confirm_delete_title);
        }
        if (local && !video) {
            actions.add(R.string.rotate);
            actions.add(R.string.set_as);
            actions.add(R.string.start_face_tagging);
        }
        actions.add(R.string.tags);
        actions.add(R.string.comment);
        actions.add(R.string.play_on);
        actions.add(R.string.picture_slideshow);
        return actions;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every opening because the offered actions depend on the item now centred.
        menu.clear();
        if (mediaCursorHelper == null || mediaCursorHelper.getCount() == 0) {
            return false;
        }
        ArrayList<Integer> actions = actionsFor(currentPosition);
        for (int i = 0; i < actions.size(); i++) {
            // Each item's id and title are the same string id, and its order is its index in the
            // list.
            menu.add(0, actions.get(i), i, actions.get(i));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is the action's string id, so it goes straight to doAction.
        doAction(item.getItemId());
        return true;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_POPUP_MENU) {
            // Built with a one-entry list only so the dialog has a ListView; onPrepareDialog
            // replaces that list's adapter on every showing.
            return new AlertDialog.Builder(this).setItems(new CharSequence[] {""}, null).create();
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == DIALOG_POPUP_MENU) {
            // The list is rebuilt for the current item each time, and a click maps the row index
            // back through the same list.
            final ArrayList<Integer> actions = actionsFor(currentPosition);
            String[] items = new String[actions.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = getString(actions.get(i));
            }
            ListView list = ((AlertDialog) dialog).getListView();
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    dismissDialog(DIALOG_POPUP_MENU);
                    doAction(actions.get(position));
                }
            });
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    /** Runs one item action (a string id from actionsFor) on the current item. */
    protected void doAction(int action) {
        // Does nothing while the group is empty.
        if (mediaCursorHelper == null || mediaCursorHelper.getCount() == 0) {
            return;
        }
        // Position and URI are captured now, so the delete confirmation acts on this item even if
        // the pager moves before OK.
        final int pos = currentPosition;
        final Uri uri = mediaCursorHelper.getUriFromCursor(pos);
        String mime = mediaCursorHelper.getMimeTypeFromCursor(pos);
        String mediaId = mediaCursorHelper.getMediaIDFromCursor(pos);
        String title = BGUtils.getObjectTitle(mediaCursorHelper.getTitle(pos), uri, this);
        // Every action ends a running slideshow first.
        stopSlideShow();
        mSaveMySelf = true;
        if (action == R.string.picture_info) {
            BGUtils.launchShowPictureInfo(this, uri, imageGroupSpec, pos, REQ_REFRESH, mediaId, imageGroupSpec.albumId);
        } else if (action == R.string.video_info) {
            BGUtils.launchShowVideoInfo(this, uri, imageGroupSpec, pos, REQ_REFRESH, mediaId, imageGroupSpec.albumId);
        } else if (action == R.string.share) {
            String path = mediaCursorHelper.getDataPathFromCursor(pos);
            // Items with a file path are shared under a local media id built from path and MIME
            // type; others use the provider media id.
            String localId = path == null ? mediaId : CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(path, mime);
            SocialShare.MediaData md = new SocialShare.MediaData(title, mediaCursorHelper.getCaption(pos),
                    mediaCursorHelper.getDescription(pos), null);
            BGUtils.launchSocialSharingForMedia(this, BGUtils.SHARE, uri, mime, localId, md, getText(R.string.share));
        } else if (action == R.string.confirm_delete_title) {
            new AlertDialog.Builder(this).setTitle(R.string.confirm_delete_title).setMessage(title)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            // After the delete, refreshContent shows whatever item now sits at
                            // this index, or the last one, and finishes the activity when none are
                            // left.
                            getContentResolver().delete(uri, null, null);
                            refreshContent(pos);
                        }
                    }).show();
        } else if (action == R.string.rotate) {
            BGUtils.launchRotate(this, uri, REQ_REFRESH, mediaCursorHelper.getBurstModeGroupIdFromCursor(pos), mediaId);
        } else if (action == R.string.set_as) {
            BGUtils.launchSetAs(this, uri, mime, getText(R.string.set_as));
        } else if (action == R.string.tags) {
            // Local items open the tag editor with a one-URI list. Online items need at least one
            // selected provider and use the first one's user id; otherwise nothing happens.
            if (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri);
                BGUtils.launchTagEditor(this, uris, REQ_REFRESH);
            } else if (imageGroupSpec.selectedProviderList != null && !imageGroupSpec.selectedProviderList.isEmpty()) {
                BGUtils.launchOnlineTagEditor(this, mediaId, mediaCursorHelper.getProviderFromCursor(pos),
                        imageGroupSpec.selectedProviderList.get(0).providerUserId,
                        mediaCursorHelper.getAlbumIDFromCursor(pos), mediaCursorHelper.getLocalMediaId(pos));
            }
        } else if (action == R.string.start_face_tagging) {
            startFaceTag(pos, mediaId, mime);
        } else if (action == R.string.comment) {
            // Started by class name, with the item's location, ids, provider and MIME type as
            // extras.
            Intent i = new Intent().setClassName(this, "com.motorola.cgallery.CommentActivity");
            i.putExtra("COMMENT_SOURCE", GlobalConfig.COMMENT_SOURCE_ONLINE);
            i.putExtra("CONTENT_LOCATION", imageGroupSpec.contentLocation);
            i.putExtra("local_media_id", mediaCursorHelper.getLocalMediaId(pos));
            i.putExtra("PROVIDER_MEDIA_ID", mediaId);
            i.putExtra("PROVIDER_ID", mediaCursorHelper.getProviderFromCursor(pos));
            i.putExtra("ID", mediaCursorHelper.getAlbumIDFromCursor(pos));
            i.putExtra("MIME_TYPE", mediaCursorHelper.getMimeTypeIntFromCursor(pos));
            BGUtils.startActivity(this, i);
        } else if (action == R.string.play_on) {
            BGUtils.launchRenderer(this, pos, mime, new String[] {String.valueOf(uri)}, imageGroupSpec.groupType,
                    imageGroupSpec.stackTitle, imageGroupSpec.stackId, false, null,
                    imageGroupSpec.selectedProviderList, false);
        } else if (action == R.string.picture_slideshow) {
            startSlideShow(false);
        }
    }

    private void startFaceTag(int pos, String mediaId, String mime) {
        ImageContext ic = currentImageContext();
        // Needs a decoded image of the current item, and no other session may be running.
        if (ic == null || mFaceTagEditor != null) {
            return;
        }
        FaceTagEditor.ImageInfo info = new FaceTagEditor.ImageInfo(mediaId, mime,
                mediaCursorHelper.getDataPathFromCursor(pos), mediaCursorHelper.getDateTakenFromCursor(pos), ic);
        try {
            mFaceTagEditor = new FaceTagEditor(this, info, threePaneScrollView.getWidth(),
                    threePaneScrollView.getHeight(), new FaceTagEditor.Listner() {
                        public void onCompletion(FaceTagEditor.TagStatus tagStatus) {
                            mFaceTagEditor = null;
                            refreshContent(currentPosition);
                        }

                        /** The window as shown; drawn on the UI thread, whichever thread asks. */
                        public Bitmap getScreenBitmap() {
                            // When called on the UI thread, runOnUiThread runs the task at once,
                            // so get() does not wait forever. From another thread it waits for the
                            // UI thread to draw. Any failure returns null.
                            FutureTask<Bitmap> shot = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                                public Bitmap call() {
                                    View root = getWindow().getDecorView();
                                    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
                                    root.draw(new Canvas(b));
                                    return b;
                                }
                            });
                            runOnUiThread(shot);
                            try {
                                return shot.get();
                            } catch (Exception e) {
                                return null;
                            }
                        }
                    });
            // Tagging starts at the centre of the pager.
            mFaceTagEditor.startFaceTagging(threePaneScrollView.getWidth() / 2, threePaneScrollView.getHeight() / 2);
        } catch (InstantiationException e) {
            // If the editor cannot be built, this is only logged and mFaceTagEditor stays null, so
            // a later attempt may try again.
            Logger.w(TAG, e, "face tagging not possible");
        }
    }

    /** Sends the current item to a DLNA media server. */
    protected void uploadDlnaMedia() {
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(mediaCursorHelper.getTitle(currentPosition));
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(String.valueOf(mediaCursorHelper.getUriFromCursor(currentPosition)));
        String id = mediaCursorHelper.getMediaIDFromCursor(currentPosition);
        // A null media id is sent as 0; any other id must be numeric for Long.parseLong. The flag
        // before the last is true for non-local content.
        BGUtils.uploadDlna(this, titles, id == null ? 0 : Long.parseLong(id),
                mediaCursorHelper.getMimeTypeFromCursor(currentPosition), uris, null,
                imageGroupSpec.contentLocation != GlobalConfig.CONTENT_LOCATION_LOCAL, false);
    }

    /** Re-reads the group (after a delete or an edit) and shows the item now at position. */
    private void refreshContent(int position) {
        // Re-reads the cursor, then finishes the activity if the group became empty.
        mediaCursorHelper.requery();
        int count = mediaCursorHelper.getCount();
        if (count == 0) {
            finish();
            return;
        }
        // Clamps to the new end; e.g. deleting item 9 of 10 leaves 9 items, so position 8 is
        // shown.
        currentPosition = Math.min(position, count - 1);
        // Setting the provider again makes the pager pick up the new count and rebind its panes.
        threePaneScrollView.setPaneProvider(mPaneProvider);
        threePaneScrollView.goToPane(currentPosition);
        updateInfoPanel(currentPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQ_REFRESH && mediaCursorHelper != null) {
            // The current item's cached bitmap is dropped before the refresh, so rebinding loads
            // the edited version instead of the old one.
            mBitmapCache.removeBitmap(bitmapRequest(currentPosition));
            refreshContent(currentPosition);
        }
    }

    // --- slideshow -----------------------------------------------------------------------------

    private final Runnable mSlideTick = new Runnable() {
        public void run() {
            moveToNextSlide();
        }
    };

    private void startSlideShow(boolean picturesOnly) {
        slideshowSequence = new ArrayList<Integer>();
        // Every index goes in, except videos when picturesOnly is set.
        for (int i = 0; i < mediaCursorHelper.getCount(); i++) {
            if (!picturesOnly || !isVideo(i)) {
                slideshowSequence.add(i);
            }
        }
        // With nothing to show, the show does not start and no state changes.
        if (slideshowSequence.isEmpty()) {
            return;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_gallery_slideshow_shuffle_key", false)) {
            Collections.shuffle(slideshowSequence);
        }
        // The show starts at the current item's place in the (possibly shuffled) sequence, minus
        // one because moveToNextSlide advances before showing. E.g. with [3, 0, 2, 1] and current
        // item 2: index 2, stored as 1, first slide is item 2. If the current item is not in the
        // sequence, the show starts at its first entry.
        int start = slideshowSequence.indexOf(currentPosition);
        currentSlidePosition = (start < 0 ? 0 : start) - 1;
        animationIn = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_out);
        mIsSlideshowOn = true;
        mInfoPanel.setVisibility(View.GONE);
        mSlideshowImage.setVisibility(View.VISIBLE);
        moveToNextSlide();
    }

    /** Shows the next slide and schedules the one after it. */
    protected void moveToNextSlide() {
        // Any pending tick is removed first, so only one chain of ticks is ever scheduled.
        mHandler.removeCallbacks(mSlideTick);
        if (!mIsSlideshowOn || slideshowSequence == null) {
            return;
        }
        // Wraps around; e.g. with 4 slides, index 3 goes to 0.
        currentSlidePosition = (currentSlidePosition + 1) % slideshowSequence.size();
        showSlide();
        if (mIBrowseImagePlugin != null) {
            mIBrowseImagePlugin.startRemotePlayback();
        }
        // The interval is stored in seconds as a string; the default "3" gives a 3000 ms delay.
        String seconds = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_gallery_slideshow_interval_key", "3");
        mHandler.postDelayed(mSlideTick, 1000L * Integer.parseInt(seconds));
    }

    private void showSlide() {
        // Only cached bitmaps are shown. On a miss the previous slide stays, and
        // handleRefreshScreen shows the new one once its bitmap arrives.
        int position = slideshowSequence.get(currentSlidePosition);
        BitmapRequest request = bitmapRequest(position);
        Bitmap b = request == null ? null : mBitmapCache.getBitmap(request);
        if (b != null) {
            mSlideshowImage.setImageBitmap(b);
            mSlideshowImage.startAnimation(animationIn);
        }
    }

    protected void stopSlideShow() {
        // The tick is always cancelled; the rest runs only during a show, so callers may call this
        // at any time.
        mHandler.removeCallbacks(mSlideTick);
        if (!mIsSlideshowOn) {
            return;
        }
        mIsSlideshowOn = false;
        mSlideshowImage.setVisibility(View.GONE);
        mSlideshowImage.setImageBitmap(null);
        mInfoPanel.setVisibility(View.VISIBLE);
        // Returns the pager to the item of the last slide. The max handles the value one below the
        // first slide that startSlideShow sets.
        currentPosition = slideshowSequence.get(Math.max(0, currentSlidePosition));
        threePaneScrollView.goToPane(currentPosition);
        updateInfoPanel(currentPosition);
    }

    // --- bitmap requests -----------------------------------------------------------------------

    public boolean isActive() {
        // Reports false once onDestroy has run.
        return !mDestroyed;
    }

    public void requestQueued(BitmapRequest request) {
    }

    public void downloadStarted(BitmapRequest request) {
    }

    public void downloadFailed(BitmapRequest request, DownloadCompleteHandler.ErrorType errorType, int httpCode) {
    }

    public void refreshScreen(final BitmapRequest request) {
        // Forwards the position stored in the request to handleRefreshScreen.
        handleRefreshScreen(request.getListPosition());
    }

    /** A requested bitmap arrived: put it into the pane (or slide) showing that position. */
    public void handleRefreshScreen(int position) {
        if (mDestroyed || mediaCursorHelper == null) {
            return;
        }
        // The slide is redrawn when the arriving bitmap belongs to the slide now showing.
        if (mIsSlideshowOn && slideshowSequence.get(currentSlidePosition) == position) {
            showSlide();
        }
        View[] panes = {threePaneScrollView.getPreviousPane(), threePaneScrollView.getCurrentPane(),
                threePaneScrollView.getNextPane()};
        for (View pane : panes) {
            Holder h = pane == null ? null : (Holder) pane.getTag();
            // Panes already holding a decoded ImageContext are skipped, so a cached bitmap never
            // replaces the full image.
            if (h != null && h.position == position && h.iv.getTag() == null) {
                BitmapRequest request = bitmapRequest(position);
                Bitmap b = request == null ? null : mBitmapCache.getBitmap(request);
                if (b != null) {
                    h.iv.setImageBitmap(b);
                    h.tv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // --- lifecycle -----------------------------------------------------------------------------

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent before the group is reloaded from it.
        setIntent(intent);
        setDataForDisplay(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag doAction set before leaving for another screen.
        mSaveMySelf = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the slideshow and face tagging end when the activity is paused; neither resumes on
        // its own.
        stopSlideShow();
        if (mFaceTagEditor != null) {
            mFaceTagEditor.stopFaceTagging();
            mFaceTagEditor = null;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set under the write lock. Decode results already posted check it and close
        // their context.
        mLock.writeLock().lock();
        try {
            mDestroyed = true;
        } finally {
            mLock.writeLock().unlock();
        }
        // shutdownNow drops queued decodes and interrupts the one running.
        mDecoder.shutdownNow();
        unregisterReceiver(mTagsReceiver);
        if (mediaCursorHelper != null) {
            // The cursor is closed last, after no more decodes can be queued.
            mediaCursorHelper.closeCursor();
        }
        super.onDestroy();
    }
}
