/*
 * Shows one media list full screen as a horizontal strip of three slots (previous, current, next),
 * with slot 1 being the picture on screen. Each slot's bitmap is decoded off the main thread by an
 * ImageDecoderLoader and held in one of three ImageCacheItem entries. Touches, flings, pinches,
 * twists, keys and menu items change zoom or pan, or move one slot. When a smooth scroll or
 * slideshow transition ends, the cache array rotates and the slot that fell off is refilled for
 * the new neighbour. The list comes from a cursor helper built in onStart, from the launching
 * intent or, in dock mode, from dock preferences; a content observer for local content and several
 * broadcasts requery it or close the viewer. Long-pressing a picture starts face tagging: a frame
 * and a dragged card from a tag strip float as their own windows through WindowManager, and a drop
 * inside the frame stores a tag.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.sensor.MultiTouchGestureDetector;
import com.motorola.cgallery.MediaCursorHelper.FaceTagInfo;
import com.motorola.cgallery.MediaCursorHelper.TagInfo;
import com.motorola.cgallery.MediaCursorHelper.TagsList;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.facetagging.FaceTaggingPhotoAdapter;
import com.motorola.motgallery.CropImage;
import com.motorola.motgallery.DockPictureSetupReader;
import com.motorola.motgallery.GallerySettings;
import com.motorola.motgallery.ImageDecoder;
import com.motorola.motgallery.ImageDecoderLoader;
import com.motorola.motgallery.ImageDecoderLoader.OnImageDecoderLoaded;
import com.motorola.motgallery.PanWindowView;
import com.motorola.motgallery.R;
import com.motorola.motgallery.SmoothScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Slot indices 0, 1 and 2 mean previous, current and next throughout. Most methods assume
 * mImageCache and mImageViews hold three entries, as onCreate builds them and onDestroy clears
 * them.
 */
public class ViewImage extends Activity {
  private static final String TAG = BGUtils.getCGTag("ViewImg");
  public static final int ACTIVITY_VIEW_DETAIL = 1;
  // Face tag frame sizes.
  static final int       FACE_TAG_STD_HEIGHT_WIDTH = 200;
  /**
   * Half the standard frame side. Subtracting it from a touch point centres the 200-pixel frame on
   * the finger, and it is also the smallest side a resize handle accepts.
   */
  static final int       FACE_TAG_MIN_HEIGHT_WIDTH = 100;
  // View modes.
  protected static final int SERVICE_MODE = 1;
  /**
   * SERVICE_MODE is what parseIntent starts from: it hides the info and tag panels, gives no
   * options menu and seeds the position from the launching URI. NORMAL_MODE gets the full menu.
   * DOCK_MODE forces a repeating landscape slideshow chosen by dock preferences.
   */
  protected static final int NORMAL_MODE = 2;  // Normal browsing of gallery.
  protected static final int DOCK_MODE = 3; // Special mode for docked device.

  // Number of tags in portrait and landscape views.
  private static final int PORTRAIT_TAGS_COUNT = 3;
  /**
   * Landscape uses all four tag buttons found in onCreate, and portrait hides the fourth.
   */
  private static final int LANDSCAPE_TAGS_COUNT = 4;

  // Preferences.
  private static final String PREF_SLIDESHOW_INTERVAL = "pref_gallery_slideshow_interval_key";
  /**
   * The interval and transition preferences are stored as strings and parsed as integers in
   * loadPreferences.
   */
  private static final String PREF_SLIDESHOW_SHUFFLE = "pref_gallery_slideshow_shuffle_key";
  private static final String PREF_SLIDESHOW_AUTOREPEAT = "pref_gallery_slideshow_repeat_key";
  private static final String PREF_SLIDESHOW_TRANSITION = "pref_gallery_slideshow_transition_key";

  // Request codes for subactivities.
  private static final int REQUEST_VIEW_VIDEO = 10;
  /**
   * Only REQUEST_EDIT_PICTURE is stored in mRequestCode. While it is set, the content observer
   * does not refill the slots.
   */
  private static final int REQUEST_EDIT_PICTURE = 20;

  // Results for video playback subactivities.
  private static final int RESULT_PREV_VIDEO = 1;
  /**
   * Result codes a video player returns for REQUEST_VIEW_VIDEO; onActivityResult moves to the
   * neighbouring item for the first two.
   */
  private static final int RESULT_NEXT_VIDEO = 2;
  private static final int RESULT_DELETE_VIDEO = 3;


  // Misc.
  private static final int sFlingThreshold = 100;

  /**
   * Handler message code; arg1 carries the slot index whose face tag views updateFaceTags
   * reattaches.
   */
  private static final int UPDATE_FACE_TAGS = 50;

  /**
   * Number of tag buttons in use for the current orientation, set in onCreate and
   * onConfigurationChanged. When there are more tags than buttons, updateTags turns the last
   * button into the more entry.
   */
  private int mMaxTagCount = 0;

  // App mode.
  protected int mAppMode = NORMAL_MODE;
  /**
   * True while a slideshow runs, or when one is due to start in onResume. While it is true, the
   * next slot's decoded bitmap goes to the slideshow overlay instead of its own view.
   */
  protected boolean mIsSlideshowPlaying = false;
  /**
   * Cursor row of the picture in slot 1. It equals mCurrentPosition except in a shuffled
   * slideshow, where it is mShuffleOrder[mCurrentPosition]. Callers test -1 as meaning no picture.
   */
  int mCurrentImagePos = 0;
  private ContentObserver mContentObserver = null;
  /**
   * Lifecycle marker: 1 after onCreate, 2 in onStart, 4 in onResume, 5 in onPause, 6 in onStop, 7
   * in onDestroy. The content observer refills the slots only at 4.
   */
  private int mStatus = 0;
  /**
   * Index, in browsing order, of the picture in slot 1: a cursor row normally, but an index into
   * mShuffleOrder during a shuffled slideshow. It is also the result code the activity returns
   * when it finishes.
   */
  private int mCurrentPosition = 0;
  /**
   * Stack group type from the intent or the dock preferences. It selects the cursor query and
   * decides whether tag broadcasts trigger a requery.
   */
  private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALL_PIC;
  private Uri mIntentUri = null;
  /**
   * Set by loadDockModePreferences when the picture source changed, so that onStart closes and
   * rebuilds the cursor.
   */
  private boolean mNeedToRebuildList = false;
  /**
   * True from onCreate until the end of the first onStart, which opens the player at once if the
   * first item shown is a video.
   */
  private boolean mIsFirstStart = false;
  private Cursor mMoreTagsCuror = null;
  int mOrientation = Configuration.ORIENTATION_PORTRAIT;
  /**
   * Progress dialog shown while a cropped contact picture is saved on a worker thread;
   * createContactRunnable dismisses it.
   */
  private ProgressDialog mLaunchingContactDialog = null;

  /**
   * Time bounds from the intent, passed to the cursor query; -1 when absent.
   */
  private long mStartTime = 0;
  private long mEndTime = 0;

  // Values taken from the launching intent
  private int mContentLocation;
  /**
   * Launch intent values: where the content lives (local or online), the stack id and title, and
   * the online provider id.
   */
  private String mStackId;
  private String mStackTitle;
  private String mProviderId;

  // it gives the info about view being dragged
  // default value is 0
  int mPositionBeingDragged;

  // it signifies bigger view which is being dragged
  RelativeLayout dragView;

  // big face tag view
  RelativeLayout faceLayout;

  // resize handles of the face view
  ImageView faceLayoutTopLeft, faceLayoutBottomLeft, faceLayoutTopRight,
      faceLayoutBottomRight;

  // normal image view
  ImageView faceLayoutImage;

  /**
   * Close button of the placement frame; clicking it removes the frame and drag card windows and
   * leaves tagging mode.
   */
  ImageView faceLayoutCross;

  // name in face view
  TextView faceLayoutName;

  // true while a face tag is being placed
  boolean isFaceTaggingMode = false;

  // true if any view(album or smile ) is in drag
  boolean mIsViewInMotion = false;

  // is it true, when face tag is in motion
  boolean mIsFaceTagInMotion = false;

  // is it true, when face tag is resizing
  boolean mIsFaceTagInResize = false;

  /**
   * Text box of the new-keyword dialog, read when its save button is pressed.
   */
  EditText tagEdit;

  // screen location of the face tag when resizing starts
  int tempX = 0;
  int tempY = 0;

  // face tag heights
  int intial_height = 0;
  /**
   * Frame size when a resize starts. Together with tempX and tempY it fixes the corner opposite
   * the dragged handle.
   */
  int intial_width = 0;

  // Gallery and adapter of contacts for tagging
  Gallery tagGallery;
  /**
   * A new adapter is made each time tagging starts, and the reference is dropped when tagging
   * ends.
   */
  FaceTaggingPhotoAdapter photoAdapter;

  /**
   * Obtained lazily from the window service the first time the face tag frame is shown. The frame
   * and the drag card are added through it as separate windows.
   */
  WindowManager mWindowManager;
  /**
   * Layout of the dragged card window, created in startDragging and moved by dragView.
   */
  WindowManager.LayoutParams mWindowParams;

  // Views and image loader.
  private SmoothScrollView mImageContainer = null;
  /**
   * Three slot views laid side by side inside mImageContainer; slot 1 is centred when the scroll
   * offset is mDisplayWidth + sPadding.
   */
  private ImageView[] mImageViews = null;
  /**
   * Parent layouts of the slot views; face tag views are added to them over each picture.
   */
  private RelativeLayout[] mRelativeLayouts = null;
  private View mTagLayout = null;
  private View mInfoPanel = null;
  /**
   * Four buttons (PORTRAIT_TAGS_COUNT + 1). Each button's view tag holds the TagViewInfo its click
   * acts on.
   */
  private Button[] mTagButtons = null;
  private ImageButton mLocation = null;

  private TextView mTextLine1 = null;
  private TextView mTextLine2 = null;

 // image view displayed
  int mImageViewIdDisplayed = -1;

  // this will be true , if tags are visible
  boolean isTagsVisible = false;




  /**
   * Background decoder, created with mHandler and started on first use in fillImageCacheItem. Its
   * results are matched to slots by task id.
   */
  private ImageDecoderLoader mImageLoader;
  /**
   * Play overlays for the three slots; only slot 1's overlay is clickable, and clicking it opens
   * the video.
   */
  private ImageView[] mVideoIndicators = null;
  /**
   * Zoom navigation view; a touch pans the decoded window to the touched point.
   */
  private PanWindowView mPanWindow = null;
  private ZoomControls mZoomControls = null;
  private ImageButton mSlideshowButton = null;
  /**
   * Overlay that already holds the next picture and animates in during a slideshow transition.
   */
  private ImageView mSlideshowView = null;

  private TextView mDockTimeView = null;

  /**
   * Fade animations shared by the info panel, the tag panel and the face tag views; their listener
   * clears animations when a fade ends.
   */
  private Animation sFadeIn = null;
  private Animation sFadeOut = null;

  /**
   * REQUEST_EDIT_PICTURE while an edit activity is open, 0 otherwise.
   */
  private int mRequestCode = 0;
  /**
   * Display size, read in onCreate and onConfigurationChanged. Decoding is sized to it, and scroll
   * offsets step by mDisplayWidth.
   */
  private int mDisplayWidth = 0;
  private int mDisplayHeight = 0;
  /**
   * Left padding of the middle slot view, added to every centring scroll so that slot 1 lines up
   * with the screen.
   */
  private int sPadding = 0;
  /**
   * Vibrator pattern in milliseconds, alternating off and on and starting with off: no wait, 30
   * on, 60 off, then a zero-length pulse. It is played once when zoom cannot go further.
   */
  private long[] sZoomStopPattern = {0, 30, 60, 0};

  // MediaCursor and helper class.
  MediaCursorHelper mCursorHelper;


  // Image Cache array. This stores our current bitmap and two additional (1 previous and
  // 1 next) at the same time.
  private ImageCacheItem[] mImageCache = null;

  // Slideshow information
  private boolean mShuffleSlideshow = false;
  /**
   * Slideshow settings from preferences. While shuffling, mShuffleOrder maps browsing index to
   * cursor row; otherwise it is null.
   */
  private boolean mAutoRepeatSlideshow = false;
  private int mSlideshowInterval = 3000;
  private int mSlideshowTransition = 0;
  private int[] mShuffleOrder = null;

  // Dock mode information
  private boolean mDisplayTime = false;
  /**
   * Dock mode only: whether the clock view updates every 30 seconds, and whether a one-time hint
   * toast shows on resume.
   */
  private boolean mDockDisplayFirstPrompt = false;

  /**
   * Obtained lazily the first time zoom hits a limit.
   */
  private Vibrator mVibrator;

  // Broadcast receivers
  private static final String INTENT_DOCK_QUIT="com.motorola.dock.QUIT";
  /**
   * The quit receiver exists only in dock mode. The tag and media receivers are registered in
   * every mode, and all three are unregistered in onDestroy.
   */
  private BroadcastReceiver mQuitReceiver = null;
  private BroadcastReceiver mTagReceiver;
  private BroadcastReceiver mMediaReceiver = null;

  // Touch Tracking for manually panning image
  private float mLastTouchX = 0;
  private float mLastTouchY = 0;
  /**
   * Last touch point on the pan window.
   */
  private float mPanTouchX = 0;
  private float mPanTouchY = 0;
  /**
   * Horizontal fling speed from the gesture detector, in pixels per second. A leftward fling is
   * negative and moves to the next picture.
   */
  private float mFlingVelocity = 0;
  /**
   * Signed sum of the horizontal drag deltas in the current gesture, positive toward the next
   * picture; it is cleared when the finger lifts.
   */
  private int mScrollAmount = 0;
  /**
   * Screen point of the last long press; the new face tag frame is centred there.
   */
  int X = 0;
  int Y = 0;
  /**
   * Rotation matrix for the live twist preview, created on the first twist and reset when the
   * gesture ends.
   */
  private Matrix mRotateMatrix = null;
  /**
   * True between beginMultiTouch and endMultiTouch. Meanwhile, single-finger panning, swiping and
   * pan-window touches are ignored.
   */
  private boolean mIsMultiTouch = false;

  // Gesture detectors.
  private MultiTouchGestureDetector mMultiTouchGestureDetector = null;
  private GestureDetector mGestureDetector = null;

  /**
   * Main-thread handler. It runs the slideshow, clock and control-hiding runnables and is handed
   * to the image loader. On UPDATE_FACE_TAGS it reattaches the face tags of slot msg.arg1.
   */
  Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "Arlo::mHandler()::handleMessage()");
      }
      switch (msg.what) {
        case UPDATE_FACE_TAGS:
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Arlo::mHandler()::UPDATE_FACE_TAGS::msg.arg1=", msg.arg1);
          }
          updateFaceTags(msg.arg1);
          break;
      }
    }
  };

  /**
   * Posted by scheduleDismissOnScreenControls, which removes any earlier post first.
   */
  private Runnable mDismissOnScreenControlsRunnable = new Runnable() {
    public void run() {
      dismissOnScreenControls();
    }
  };

  /**
   * With exactly one item this does nothing and posts no further advance. Otherwise it advances
   * while the current item is not the last or repeat is on, and stops the slideshow at the end.
   * The following advance is posted by SlideshowInAnimationListener once the transition ends.
   */
  private Runnable mSlideshowNextImageRunnable = new Runnable() {
    public void run() {
      if (mCursorHelper.getCount() != 1) {
        if (mCurrentPosition < mCursorHelper.getCount() - 1 || mAutoRepeatSlideshow) {
          goToNextSlideshowImage();
        } else {
          stopSlideshow();
        }
      }
    }
  };

  /**
   * Shows the current time in the locale's format and reposts itself every 30 seconds until
   * onPause removes it.
   */
  private Runnable mUpdateTimeRunnable = new Runnable() {
    public void run() {
      Date myDate = Calendar.getInstance().getTime();
      mDockTimeView.setText(DateFormat.getTimeFormat(ViewImage.this).format(myDate));
      mHandler.postDelayed(mUpdateTimeRunnable, 30000);
    }
  };

  /**
   * Runs after a swipe has scrolled slot 2 into view. Rotating the cache array left makes the
   * picture on screen slot 1 again. The slot that held the previous picture becomes the new slot
   * 2, which is cleaned and then refilled with the next row.
   */
  private SmoothScrollView.OnSmoothScrollCompleteListener mNextScrollCompleteListener =
      new SmoothScrollView.OnSmoothScrollCompleteListener() {
        public void onSmoothScrollComplete() {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mNextScrollCompleteListener()::mCurrentPosition=", mCurrentPosition);
          }
          // Clear face views
          mImageCache[1].detachFaceTags();

          // Cycle bitmaps
          ImageCacheItem tempCacheItem = mImageCache[0];
          mImageCache[0] = mImageCache[1];
          mImageCache[1] = mImageCache[2];
          mImageCache[2] = tempCacheItem;

          // Free new image bitmap in cache for reuse
          mImageCache[2].cleanUp();

          // Update image views
          updateImageView(1);
          // Slot 1's view already shows the picture slot 2 displayed a moment ago, so the jump
          // back to the centre offset without animation is not visible.
          mImageContainer.scrollTo(mDisplayWidth + sPadding, 0);
          updateImageView(0);
          updateImageView(2);

          // Increment current position
          mCurrentPosition++;
          // Wraps to 0 at the list size; a swipe only starts when a next item exists.
          if (mCurrentPosition == mCursorHelper.getCount()) {
            mCurrentPosition = 0;
          }
          // Outside a slideshow, the browsing index and the cursor row are the same.
          mCurrentImagePos = mCurrentPosition;

          // Start GIF Animation
          if (mImageCache[1].isAnimatedGif) {
            mImageCache[1].asyncTaskId = startGifAnimation(mImageCache[1].getDecoder());
          }

          // Fill next image
          if (mCurrentPosition < mCursorHelper.getCount() - 1) {
            fillImageCacheItem(2, mCurrentPosition + 1);
          }

          // Make controls pop back up
          updateOnScreenControls();
        }
      };

  /**
   * Mirror of the next listener for a swipe back to slot 0: the array rotates right, the old slot
   * 2 is cleaned and becomes slot 0, and the position drops by one.
   */
  private SmoothScrollView.OnSmoothScrollCompleteListener mPreviousScrollCompleteListener =
      new SmoothScrollView.OnSmoothScrollCompleteListener() {
        public void onSmoothScrollComplete() {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Arlo::mPreviousScrollCompleteListener()::mCurrentPosition=", mCurrentPosition);
          }
          // Cycle bitmaps
          ImageCacheItem tempCacheItem = mImageCache[2];
          mImageCache[2] = mImageCache[1];
          mImageCache[1] = mImageCache[0];
          mImageCache[0] = tempCacheItem;

          // Free new image bitmap in cache for reuse
          mImageCache[0].cleanUp();

          // Update image views
          updateImageView(1);
          mImageContainer.scrollTo(mDisplayWidth + sPadding, 0);
          updateImageView(2);
          updateImageView(0);

          // Decrement current position
          mCurrentPosition--;
          mCurrentImagePos = mCurrentPosition;

          // Start GIF Animation
          if (mImageCache[1].isAnimatedGif) {
            mImageCache[1].asyncTaskId = startGifAnimation(mImageCache[1].getDecoder());
          }

          // Fill previous image
          if (mCurrentPosition > 0) {
            fillImageCacheItem(0, mCurrentPosition - 1);
          }

          // Make controls pop back up
          updateOnScreenControls();
        }
      };



  /**
   * Handles two-finger gestures on the picture. A twist previews a rotation at normal zoom and a
   * pinch scales the zoom level. The begin and end hooks switch single-finger handling off and on.
   */
  private class PictureViewMultiTouchListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {

    private float mRotateAngle = 0;

    /**
     * Angles accumulate over the gesture, and the whole total is applied around the screen centre,
     * because setRotate replaces the matrix each time. Zoomed pictures, videos and animated GIFs
     * are not rotated.
     */
    public void onTwist(float a_rAngle, float a_rFocusX, float a_rFocusY) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "PictureView onTwist Angle: ", a_rAngle);
      }
      ImageDecoder decoder = mImageCache[1].getDecoder();
      if (decoder != null && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif) {
        if (decoder.getZoomLevel() == 1.0f) {
          mRotateAngle += a_rAngle;
          if (mRotateMatrix == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.d(TAG, "onTwist Creating new Matrix: ");
            }
            mRotateMatrix = new Matrix();
          }
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onTwist Matrix rotation = ", mRotateAngle);
          }
          mRotateMatrix.setRotate(mRotateAngle, mDisplayWidth / 2.0f, mDisplayHeight / 2.0f);
          mImageViews[1].setImageMatrix(mRotateMatrix);
          mImageViews[1].setScaleType(ImageView.ScaleType.MATRIX);
          mImageViews[1].invalidate();
        }
      }
    }

    /**
     * The ratio multiplies the current zoom: at 2.0, a ratio of 1.5 asks for 3.0. The decoder
     * applies its own limits, and the zoom buttons are then refreshed to match.
     */
    public void onPinch(float a_rPinchDeltaRatio, float a_rPinchX, float a_rPinchY) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "PictureView onPinch ratio:", a_rPinchDeltaRatio);
      }
      if (mCurrentImagePos != -1 && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif) {
        ImageDecoder decoder = mImageCache[1].getDecoder();
        if (decoder != null) {
          decoder.zoomToLevel(decoder.getZoomLevel() * a_rPinchDeltaRatio);
          updateZoomControls();
          updateImageView(1);
        }
      }
    }

    /**
     * A synthetic cancel drops any long press or double tap that the single-finger detector was
     * timing from the first finger.
     */
    public void beginMultiTouch() {
      mGestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
      mIsMultiTouch = true;
      mRotateAngle = 0;
    }

    /**
     * The total turn is split into whole quarter turns and a remainder, and the remainder rounds
     * to the next quarter only beyond 70 degrees. 250 gives 2 quarters with 70 left over, so 180;
     * 260 gives 3 quarters, so 270; -80 gives -1, so -90. The preview matrix is then reset so the
     * view draws unrotated.
     */
    public void endMultiTouch() {
      mIsMultiTouch = false;
      if(mRotateAngle != 0) {
        int degrees90 = (((int) mRotateAngle) / 90) % 4;
        int leftOver = ((int) mRotateAngle) % 90;
        // Snap to the nearest quarter turn if close enough
        if(leftOver > 70) {
          degrees90++;
        } else if(leftOver < -70) {
          degrees90--;
        }
        int degrees = degrees90 * 90;
        mRotateAngle = 0;
        ImageDecoder decoder = mImageCache[1].getDecoder();
        if (decoder != null && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif && degrees != 0) {
        }

        // Reset rotate matrix
        mRotateMatrix.reset();
        mImageViews[1].setImageMatrix(mRotateMatrix);

        // Redraw view
        updateImageView(1);
      }
    }
  }

  /**
   * Container touch handling. While tagging, touches go to face tag placement. Otherwise they go
   * to the multi-touch detector and, with one finger down, to the gesture detector and the drag
   * logic below. dx is positive when the finger moves left, the direction that reveals the next
   * picture.
   */
  private class PictureViewOnTouchListener implements OnTouchListener {
    // Handle touch and motion events for view panning
    public boolean onTouch(View v, MotionEvent event) {
      float dx = mLastTouchX - event.getX();
      float dy = mLastTouchY - event.getY();
      boolean handledByMulti = false;

      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "Arlo::PictureViewOnTouchListener():: Action=", event.getAction());
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "X=", event.getX(), " Y=", event.getY());
      }
      // While tagging, touches move the face tag instead of the picture.
      if (isFaceTaggingMode) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.i(TAG, "Arlo::PictureViewOnTouchListener() isFaceTaggingMode == true");
        }
        handleTouchEventsForFaceTag(event);
        return true;
      }

      if (mMultiTouchGestureDetector != null) {
        handledByMulti = mMultiTouchGestureDetector.onTouchEvent(event);
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "mIsMultiTouch=", mIsMultiTouch);
      }
      // While two fingers are down, the pan and swipe logic is skipped and the result is whatever
      // the multi-touch detector returned.
      if (!mIsMultiTouch) {
        if (mGestureDetector != null) {
          mGestureDetector.onTouchEvent(event);
        }
        ImageDecoder decoder;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.i(TAG, "Arlo::PictureView TouchDown ");
            }
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
            mFlingVelocity = 0;
            handledByMulti = true;
            break;
          case MotionEvent.ACTION_MOVE:
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
            decoder = mImageCache[1].getDecoder();
            // A zoomed picture pans inside the decoder. When it cannot pan further in the drag
            // direction, the strip also moves at a third of the finger's speed, so a swipe to the
            // neighbour can still build up. Direction codes 2 and 3 are the ones the left and
            // right keys pan with.
            if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
              if(dx < 0 && !decoder.canPan(2)) {
                mScrollAmount += (int) dx;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                }
                mImageContainer.scrollBy( (int) dx / 3, 0);
              } else if(dx > 0 && !decoder.canPan(3)) {
                mScrollAmount += (int) dx;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                }
                mImageContainer.scrollBy( (int) dx / 3, 0);
              }
              decoder.panBy(dx, dy);
              updateImageView(1);
            } else {
              mScrollAmount += (int) dx;
              // Dragging past the first or last picture is damped by a divisor that grows with the
              // drag, |scroll| / 30 + 2. After 90 pixels of pull, the divisor is 5, so a 10-pixel
              // move scrolls the strip 2 pixels.
              if ((mCurrentPosition == 0 && dx < 0) || (mCurrentPosition == mCursorHelper
                  .getCount() - 1 && dx > 0)) {
                int tensionFactor = Math.abs(mScrollAmount) / 30 + 2;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                }
                mImageContainer.scrollBy( (int) (dx / tensionFactor), 0);
              } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                }
                mImageContainer.scrollBy( (int) dx, 0);
              }
            }
            handledByMulti = true;
            break;
          case MotionEvent.ACTION_UP:
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();

            mScrollAmount += (int) dx;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.v(TAG, "onTouch UP - scrollamount=", mScrollAmount, " flingVelocity=",
                  mFlingVelocity);
            }
            decoder = mImageCache[1].getDecoder();
            // When zoomed, a fling is ignored, so only the drag distance can change the picture.
            if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
              mFlingVelocity = 0;
            }
            // The picture changes when the drag passes three fifths of the screen width (288
            // pixels on a 480-wide display) or a fling faster than 100 pixels per second points
            // that way. Otherwise the strip springs back to the centre, or a still tap stops the
            // slideshow or shows the controls.
            if (mCurrentPosition < mCursorHelper.getCount() - 1
                && (mScrollAmount > mDisplayWidth * 3 / 5 || mFlingVelocity < -sFlingThreshold)) {
              if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "PictureViewOnTouchListener()::Calling goToNextImage()");
              }
              goToNextImage(); // increases mCurrentPosition here
            } else if (mCurrentPosition > 0
                && (mScrollAmount < -(mDisplayWidth * 3 / 5) || mFlingVelocity > sFlingThreshold)) {
              goToPreviousImage(); // decreases mCurrentPosition here
            } else if (mScrollAmount != 0) {
              if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onTouch UP - Return to center");
              }
              mImageContainer.smoothScrollTo(mDisplayWidth + sPadding, 0);
            } else if (mIsSlideshowPlaying) {
              stopSlideshow();
            } else {
              updateOnScreenControls();
            }
            // Cleared for the next gesture; goToNextImage or goToPreviousImage has already started
            // its scroll.
            mScrollAmount = 0;
            mFlingVelocity = 0;
            handledByMulti = true;
            break;
          default:
            handledByMulti = false;
            break;
        }
      }
      return handledByMulti;
    }
  }

  // Manual panning of zoomed view
  private class PanWindowOnTouchListener implements OnTouchListener {
    /**
     * Each down or move pans the decoder window to the absolute touch point on the pan view; the
     * deltas are only logged.
     */
    public boolean onTouch(View v, MotionEvent event) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "PanWindow onTouch");
      }
      if (mIsMultiTouch) {
        return false;
      }
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          mPanTouchX = event.getX();
          mPanTouchY = event.getY();
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "PanWindow TouchDown (", mPanTouchX, ", ", mPanTouchY, ")");
          }
          mPanWindow.panTo(mPanTouchX, mPanTouchY);
          return true;
        case MotionEvent.ACTION_MOVE:
          float dx = mPanTouchX - event.getX();
          float dy = mPanTouchY - event.getY();
          mPanTouchX = event.getX();
          mPanTouchY = event.getY();
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "PanWindow TouchMove (", dx, ", ", dy, ")");
          }
          mPanWindow.panTo(mPanTouchX, mPanTouchY);
          return true;
        case MotionEvent.ACTION_UP:
          return true;
      }
      return false;
    }
  }

  /**
   * Single-finger gestures. A fling only records its horizontal velocity for the lift decision and
   * returns false. A double tap toggles zoom, and a long press starts face tagging at the pressed
   * point.
   */
  private class PictureViewSimpleGestureListener extends
      GestureDetector.SimpleOnGestureListener {
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
      }
      mFlingVelocity = velocityX;
      return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "PictureView onDoubleTap");
      }
      ImageDecoder decoder = mImageCache[1].getDecoder();
      if (decoder != null && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif) {
        if (decoder.getZoomLevel() == 1.0f) {
          // Zooms to 7x centred on the tap, or back to fit when already zoomed.
          decoder.zoomToPoint(7.0f, e.getX(), e.getY());
        } else {
          decoder.zoomToLevel(1.0f);
        }
        updateImageView(1);
        updateZoomControls();
      }
      return true;
    }

    public void onLongPress(MotionEvent e) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "Arlo::PictureView onLongPress()::mImageViewIdDisplayed=", mImageViewIdDisplayed);
      }
      // Screen point of the press, where startFaceTagging centres the frame. mImageViewIdDisplayed
      // was already set by the touched slot view's listener.
      X = (int)e.getX();
      Y = (int)e.getY();
      startFaceTagging(mImageViewIdDisplayed);
    }
  }


  // Image Cache Item for storing current, next, and previous images.
  private static class ImageCacheItem {
    /**
     * Per-slot state: the full decode, a thumbnail or placeholder decoder, an animation frame
     * copy, the media flags, the pending loader task id (0 means none), the cursor row, and the
     * tags and two text lines built for that row.
     */
    public ImageDecoder imageDecoder = null;
    public ImageDecoder thumbDecoder = null;
    public Bitmap defaultImage = null;
    public Bitmap animationBitmap = null;
    public boolean isVideo = false;
    public boolean isAnimatedGif = false;
    public long asyncTaskId = 0;
    /**
     * Cursor row this slot was filled from; -1 before its first fill, and cleanUp leaves it
     * unchanged.
     */
    public int imagePosition = -1;

    ArrayList<FaceTagViewInfo> mFaceTagViewInfoList = null;
    ArrayList<TagViewInfo> mTagViewInfoList = null;
    public String mLine1TextValue = null;
    public String mLine2TextValue = null;

    /**
     * Adds one view to the list, creating the list when the slot had none.
     */
    public void fillFaceTagViewList(FaceTagViewInfo faceTagViewInfo){
       if(mFaceTagViewInfoList == null){
         mFaceTagViewInfoList = new ArrayList<FaceTagViewInfo>();
       }
       mFaceTagViewInfoList.add(faceTagViewInfo);
    }

    /**
     * Replaces the list; null means the picture has no face tags.
     */
    public void fillFaceTagViewList(ArrayList<FaceTagViewInfo> faceTagViewInfoList){
      mFaceTagViewInfoList = faceTagViewInfoList;
    }

    public ArrayList<FaceTagViewInfo> getFaceTagViewInfoList(){
       return  mFaceTagViewInfoList;
    }

    public void fillTagViewList(ArrayList<TagViewInfo> tagViewInfoList){
      mTagViewInfoList = tagViewInfoList;
    }

    public ArrayList<TagViewInfo> getTagViewInfoList(){
       return  mTagViewInfoList;
    }


    /**
     * The full decode is preferred over the thumbnail, so zoom and pan act on the best bitmap
     * available.
     */
    public ImageDecoder getDecoder() {
      return imageDecoder != null ? imageDecoder : thumbDecoder;
    }

    /**
     * Each face tag view stores its current parent layout in its view tag. Detaching removes the
     * view from that parent and clears the tag, but keeps the list so updateFaceTags can reattach
     * the views.
     */
    public void detachFaceTags() {
      if (mFaceTagViewInfoList != null) {
        for (int i=0; i<mFaceTagViewInfoList.size(); i++) {
          FaceTagViewInfo faceTagViewInfo = mFaceTagViewInfoList.get(i);
          RelativeLayout parent = (RelativeLayout) faceTagViewInfo.view.getTag();
          if (parent != null) {
            if(Logger.isLoggable(TAG,Log.DEBUG)){
              Logger.i(TAG,"Removing this view from the parent");
            }
            parent.removeView(faceTagViewInfo.view);
            faceTagViewInfo.view.setTag(null);
          }
        }
      }
    }

    /**
     * Recycles every bitmap the slot owns and forgets its decoders, flags, task id and text lines.
     * Face tag views are hidden, detached and dropped. Because asyncTaskId returns to 0, a result
     * for the old task no longer matches this slot and OnMainImageLoaded recycles it.
     */
    public void cleanUp() {
      if (imageDecoder != null && imageDecoder.getOutputBitmap() != null) {
        imageDecoder.getOutputBitmap().recycle();
      }
      if (thumbDecoder != null && thumbDecoder.getOutputBitmap() != null) {
        thumbDecoder.getOutputBitmap().recycle();
      }
      if (defaultImage != null) {
        defaultImage.recycle();
      }
      if (animationBitmap != null) {
        animationBitmap.recycle();
      }
      imageDecoder = null;
      thumbDecoder = null;
      defaultImage = null;
      animationBitmap = null;
      isVideo = false;
      isAnimatedGif = false;
      asyncTaskId = 0;
      mLine1TextValue = null;
      mLine2TextValue = null;

      if(mFaceTagViewInfoList != null){
         for(int i=0; i<mFaceTagViewInfoList.size(); i++) {
           FaceTagViewInfo faceTagViewInfo = mFaceTagViewInfoList.get(i);
           faceTagViewInfo.view.setVisibility(View.GONE);
           RelativeLayout parent = (RelativeLayout) faceTagViewInfo.view.getTag();
           if(parent != null){
             if(Logger.isLoggable(TAG,Log.DEBUG)){
               Logger.i(TAG,"Removing this view from the parent");
             }
             parent.removeView(faceTagViewInfo.view);
             faceTagViewInfo.view.setTag(null);
           }
         }
         mFaceTagViewInfoList = null;
      }
    }
  }

  private static class FaceTagViewInfo {
    /**
     * A face tag's inflated view, plus the margins that place it over the picture in its slot's
     * layout.
     */
    View view;
    RelativeLayout.LayoutParams layoutParams;


    FaceTagViewInfo(View inView, RelativeLayout.LayoutParams inParams) {
       view = inView;
       layoutParams = inParams;
     }
  }

  private static class TagViewInfo{
    /**
     * Tag id and display name for a tag button; a null id marks the more entry.
     */
    String mTagId;
    String mTagName;

    TagViewInfo(String tagId, String tagName){
      mTagId = tagId;
      mTagName = tagName;
    }
  }


  /**
   * Moves the placement frame with the finger while tagging. The in-motion flag is cleared first
   * and set again only by a move. So after any down, up or cancel, later events just log, and the
   * frame's long click, which needs the flag clear, can start a resize.
   */
  void handleTouchEventsForFaceTag(MotionEvent event) {
    int action = event.getAction();

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"Arlo::handleTouchEventsForFaceTag() , action =",action);
    }
    int  x = (int) event.getRawX();
    int  y = (int) event.getRawY();

    if (isFaceTaggingMode && mIsFaceTagInMotion) {
      mIsFaceTagInMotion = false;

      switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Do nothing
        break;
      case MotionEvent.ACTION_MOVE:
        if(Logger.isLoggable(TAG,Log.DEBUG)){
          Logger.i(TAG,"Arlo::faceLayout.ACTION_MOVE");
        }
        // The 200-pixel frame is placed at the raw screen point minus 100 so its centre follows
        // the finger; a touch at (300, 400) puts its corner at (200, 300).
        LayoutParams layoutparams = new WindowManager.LayoutParams();
        layoutparams.height = FACE_TAG_STD_HEIGHT_WIDTH;
        layoutparams.width = FACE_TAG_STD_HEIGHT_WIDTH;
        layoutparams.x = x - FACE_TAG_MIN_HEIGHT_WIDTH;
        layoutparams.y = y - FACE_TAG_MIN_HEIGHT_WIDTH;
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutparams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutparams.windowAnimations = 0;
        layoutparams.format = PixelFormat.TRANSLUCENT;
        mWindowManager.updateViewLayout(faceLayout, layoutparams);
        mIsFaceTagInMotion = true;
        break;

      case MotionEvent.ACTION_UP:
        // Do nothing
        break;
      case MotionEvent.ACTION_CANCEL:
        // Do nothing
        break;
      }
    } else {
      if(Logger.isLoggable(TAG,Log.DEBUG)){
        Logger.i(TAG,"Arlo::isFaceTaggingMode=",isFaceTaggingMode," mIsFaceTagInMotion=", mIsFaceTagInMotion);
      }
    }
  }

  /**
   * Enters tagging once: it hides the controls, shows the placement frame as its own window
   * centred on the long-press point, and fills the tag strip. The frame starts in motion. The
   * strip's long-press and touch handlers set up here carry the flow on to stopDragging. While
   * tagging, goToNextImage and goToPreviousImage do nothing.
   */
  private void startFaceTagging(final int imageViewId) {
    // Show the face_tag_layout
    if (!isFaceTaggingMode) {
      dismissOnScreenControls();
      isFaceTaggingMode = true;
      mIsFaceTagInMotion = true;

      View view = View.inflate(this, R.layout.cg_face_tag,null);
      faceLayout = (RelativeLayout) view.findViewById(R.id.face_tag_layout);
      faceLayoutCross = (ImageView) view.findViewById(R.id.tag_cross);
      faceLayoutImage = (ImageView) view.findViewById(R.id.tag_frame);
      faceLayoutTopLeft =(ImageView) view.findViewById(R.id.frame_left_top);
      faceLayoutBottomLeft =(ImageView) view.findViewById(R.id.frame_left_bottom);
      faceLayoutTopRight =(ImageView) view.findViewById(R.id.frame_right_top);
      faceLayoutBottomRight =(ImageView) view.findViewById(R.id.frame_right_bottom);

      // The cross cancels tagging: it removes the drag card and frame windows and hides the strip.
      faceLayoutCross.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          if(Logger.isLoggable(TAG,Log.DEBUG)){
            Logger.i(TAG, "faceLayoutCross::onClick()");
          }
          if(isFaceTaggingMode) {
            if(dragView != null) {
              mWindowManager.removeView(dragView);
            }
            if (tagGallery != null) {
              tagGallery.setVisibility(View.INVISIBLE);
            }
            if (photoAdapter != null) {
              photoAdapter = null;
            }
            mWindowManager.removeView(faceLayout);
            isFaceTaggingMode = false;
          }
        }
      });

      // Long-pressing a settled frame enters resize mode. The frame's screen corner and size are
      // recorded, the cross is hidden and four corner handles appear. Each handle keeps the
      // opposite corner fixed and ignores any move that would make either side 100 pixels or less.
      faceLayout.setOnLongClickListener(new OnLongClickListener() {
        public boolean onLongClick(View arg0) {
          if(Logger.isLoggable(TAG,Log.DEBUG)){
            Logger.i(TAG, "faceLayout.setOnLongClickListener()");
          }

          if (!mIsFaceTagInMotion) {
            // head view has been long pressed
            int[] start_location = new int[2];
            faceLayout.getLocationOnScreen(start_location);
            tempX = start_location[0];
            tempY = start_location[1];
            intial_width = faceLayout.getWidth();
            intial_height = faceLayout.getHeight();

            if(Logger.isLoggable(TAG,Log.DEBUG)){
              Logger.i(TAG,"faceLayout.setOnLongClickListener()::w=",intial_width," h=",intial_height);
            }
            if(Logger.isLoggable(TAG,Log.DEBUG)){
              Logger.i(TAG,"faceLayout.setOnLongClickListener()::tempx=",tempX," tempY="
                  ,tempY);
            }

            mIsFaceTagInResize  = true;

            faceLayoutCross.setVisibility(View.GONE);

            faceLayoutTopLeft.setVisibility(View.VISIBLE);
            faceLayoutTopRight.setVisibility(View.VISIBLE);
            faceLayoutBottomLeft.setVisibility(View.VISIBLE);
            faceLayoutBottomRight.setVisibility(View.VISIBLE);

            // The bottom-left handle keeps the top-right corner fixed. With the frame at (100,
            // 200) and 200 pixels wide, right_x is 300, and a finger at (150, 380) gives a frame
            // at (150, 200) sized 150 by 180.
            faceLayoutBottomLeft.setOnTouchListener(new OnTouchListener() {
              public boolean onTouch(View arg0, MotionEvent event) {

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::action=", action);
                }

                int right_x = tempX + intial_width;

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::x=", x, " y=", y, " tempx=", tempX,
                      " tempY=", tempX);
                }
                switch (action) {
                  case MotionEvent.ACTION_DOWN:
                    break;
                  case MotionEvent.ACTION_MOVE:
                    if (mIsFaceTagInResize) {
                      if ((x < (right_x - FACE_TAG_MIN_HEIGHT_WIDTH)) && (y > (tempY + FACE_TAG_MIN_HEIGHT_WIDTH))) {
                        int new_width = right_x - x;
                        int new_height = y - tempY;
                        ResizeFaceTag(x, tempY, new_width, new_height);
                      }
                    }

                    break;

                  case MotionEvent.ACTION_UP:
                    if (mIsFaceTagInResize) {
                      stopResizingFaceTag(x, y);
                    }
                    break;
                  case MotionEvent.ACTION_CANCEL:
                    break;

                }
                return true;

              }
            });

            // The bottom-right handle keeps the top-left corner (tempX, tempY) fixed; the width
            // and height are the finger's distance from it.
            faceLayoutBottomRight.setOnTouchListener(new OnTouchListener() {
              public boolean onTouch(View arg0, MotionEvent event) {

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::action=", action);
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::x=", x, " y=", y, " tempx=", tempX,
                      " tempY=", tempX);
                }
                switch (action) {
                  case MotionEvent.ACTION_DOWN:
                    break;
                  case MotionEvent.ACTION_MOVE:
                    if (mIsFaceTagInResize) {
                      if ((x > (tempX + FACE_TAG_MIN_HEIGHT_WIDTH)) && (y > (tempY + FACE_TAG_MIN_HEIGHT_WIDTH))) {
                          int new_width = x - tempX;
                          int new_height = y - tempY;
                          ResizeFaceTag(tempX,tempY,new_width,new_height);
                      }
                    }
                    break;
                  case MotionEvent.ACTION_UP:
                    if (mIsFaceTagInResize) {
                      stopResizingFaceTag(x, y);
                    }
                    break;
                  case MotionEvent.ACTION_CANCEL:
                    break;

                }
                return true;

              }
            });

            // The top-right handle keeps the bottom-left corner fixed, so the frame's top follows
            // the finger and its height is bottom_y minus the finger's y.
            faceLayoutTopRight.setOnTouchListener(new OnTouchListener(){
              public boolean onTouch(View arg0, MotionEvent event) {

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::action=", action);
                }

                int bottom_y = tempY + intial_height;

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::x=", x, " y=", y, " tempx=", tempX,
                      " tempY=", tempX);
                }
                switch (action) {
                  case MotionEvent.ACTION_DOWN:
                    break;
                  case MotionEvent.ACTION_MOVE:
                    if (mIsFaceTagInResize) {
                      if( (x > (tempX + FACE_TAG_MIN_HEIGHT_WIDTH)) && (y < (bottom_y - FACE_TAG_MIN_HEIGHT_WIDTH))) {
                          int new_width = x - tempX;
                          int new_height = bottom_y - y;
                          ResizeFaceTag(tempX,y,new_width,new_height);
                      }
                    }
                    break;

                  case MotionEvent.ACTION_UP:

                    if (mIsFaceTagInResize) {
                      stopResizingFaceTag(x, y);
                    }
                    break;
                  case MotionEvent.ACTION_CANCEL:
                    break;

                }
                return true;

              }
            });

            // The top-left handle keeps the bottom-right corner fixed; the frame's corner moves to
            // the finger and both sides change by the finger's movement.
            faceLayoutTopLeft.setOnTouchListener(new OnTouchListener(){
              public boolean onTouch(View arg0, MotionEvent event) {

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::action=", action);
                }

                int right_x =  tempX + intial_width;
                int bottom_y = tempY + intial_height;

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "faceLayoutTopLeft()::x=", x, " y=", y, " tempx=", tempX,
                      " tempY=", tempX);
                }
                switch (action) {
                  case MotionEvent.ACTION_DOWN:
                    break;
                  case MotionEvent.ACTION_MOVE:

                    if (mIsFaceTagInResize) {
                      if ((x < (right_x - FACE_TAG_MIN_HEIGHT_WIDTH)) && (y < (bottom_y - FACE_TAG_MIN_HEIGHT_WIDTH))) {
                        int new_width = right_x - x;
                        int new_height = bottom_y - y;
                        ResizeFaceTag(x,y,new_width,new_height);
                      }
                    }
                    break;

                  case MotionEvent.ACTION_UP:

                    if (mIsFaceTagInResize) {
                      stopResizingFaceTag(x, y);
                    }
                    break;
                  case MotionEvent.ACTION_CANCEL:
                    break;

                }
                return true;

              }
            });
          }

          return false;
        }
      });

      // The name label stays hidden until an entry from the strip is dropped on the frame.
      faceLayoutName = (TextView)view.findViewById(R.id.tag_name);
      faceLayoutName.setVisibility(View.INVISIBLE);


      String temp = "X=" + X + " Y=" + Y;

      if(Logger.isLoggable(TAG,Log.DEBUG)){
        Logger.i(TAG,"startFaceTagging()::", temp);
      }

      int height = faceLayout.getHeight();
      int widht  = faceLayout.getWidth();

      if(Logger.isLoggable(TAG,Log.DEBUG)){
        Logger.i(TAG,"Arlo::height=",height," widht=",widht);
      }

      // The frame window is placed in screen coordinates at the press point minus 100, centring
      // the 200-pixel frame on it. It is not focusable, so keys still go to the activity.
      LayoutParams layoutparams = new WindowManager.LayoutParams();
      layoutparams.x = X - FACE_TAG_MIN_HEIGHT_WIDTH;
      layoutparams.y = Y - FACE_TAG_MIN_HEIGHT_WIDTH;

      layoutparams.height = FACE_TAG_STD_HEIGHT_WIDTH;
      layoutparams.width = FACE_TAG_STD_HEIGHT_WIDTH;
      layoutparams.gravity = Gravity.TOP | Gravity.LEFT;

      layoutparams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
          | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      layoutparams.windowAnimations = 0;
      layoutparams.format = PixelFormat.TRANSLUCENT;
      if (mWindowManager == null) {
        mWindowManager = (WindowManager) getSystemService("window");
      }
      if(Logger.isLoggable(TAG,Log.DEBUG)){
        Logger.i(TAG,"Arlo::mWindowManager.addView(faceLayout, layoutparams)");
      }
      mWindowManager.addView(faceLayout, layoutparams);


      // A new adapter is made for each tagging session; ending tagging drops it.
      photoAdapter = new FaceTaggingPhotoAdapter(this);
      tagGallery.setAdapter(photoAdapter);
      tagGallery.setVisibility(View.VISIBLE);

      // Long-pressing a strip item builds a card from its picture and name, hides the item, and
      // floats the card as a window over the item's screen position. The dragged index decides
      // what a drop does: 0 asks for a new keyword, 1 makes a new contact picture, and any other
      // index tags with that entry.
      tagGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View v,final int position,
            long id) {
          if(Logger.isLoggable(TAG,Log.DEBUG)){
            Logger.i(TAG,"[Arlo]::Gallery::onItemLongClick()::position=",position);
          }
          mPositionBeingDragged = position;
          RelativeLayout relativeView;
          ImageView image;
          TextView name;

          LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View mReturnView = inflate.inflate(R.layout.cg_face_tag_drag_drop_bar_card, // the card holds these ids
              null, false);

          relativeView = (RelativeLayout) mReturnView.findViewById(R.id.face_tag_album_layout);

          image = (ImageView) mReturnView.findViewById(R.id.photo);

          name = (TextView) mReturnView.findViewById(R.id.name);

          int[] start_location = new int[2];

          image.setImageBitmap(photoAdapter.getBitmap(position));
          name.setText(photoAdapter.getName(position));
          v.getLocationOnScreen(start_location);

          int h = v.getHeight();
          int w = v.getWidth();

          v.setVisibility(View.INVISIBLE); // when dragging always make the
                                            // initial view
                                            // invisible

          dragView = relativeView;

          startDragging(dragView, w, h, start_location[0], start_location[1]);

          return false;

        }
      });

      // Moves on the strip drive the floating card and the lift drops it. Returning false lets the
      // gallery handle the same events.
      tagGallery.setOnTouchListener(new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

          int action = event.getAction();
          if(Logger.isLoggable(TAG,Log.DEBUG)){
            Logger.i(TAG,"Arlo::tagGallery::onTouch() of image view , action =",action);
          }

          int  x = (int) event.getRawX();
          int  y = (int) event.getRawY();

          switch (action) {
            case MotionEvent.ACTION_DOWN:

              break;
            case MotionEvent.ACTION_MOVE:

              if (mIsViewInMotion) {
                dragView(x, y);
              }

              break;

            case MotionEvent.ACTION_UP:

              if (mIsViewInMotion) {
                stopDragging(x, y);
              }

              break;
            case MotionEvent.ACTION_CANCEL:

              break;

          }
          return false;

        }

      });
    }
  }




  /**
   * Ends resize mode: the handles are hidden and the cross comes back. The frame keeps the last
   * size ResizeFaceTag gave it.
   */
  private void stopResizingFaceTag(int x , int y){

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"[Arlo]::stopResizingFaceTag()"+"x=",x," y=",y);
    }

    faceLayoutTopLeft.setVisibility(View.GONE);
    faceLayoutTopRight.setVisibility(View.GONE);
    faceLayoutBottomLeft.setVisibility(View.GONE);
    faceLayoutBottomRight.setVisibility(View.GONE);

    faceLayoutCross.setVisibility(View.VISIBLE);

    mIsFaceTagInResize  = false;

  }

  /**
   * Replaces the frame window's layout with a new position and size, in screen pixels.
   */
  private void ResizeFaceTag(int x ,int y, int w, int h){

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"[Arlo]::ResizeFaceTag()"+"x=",x," y=",y,"w=",w," h=",h);
    }

    LayoutParams windowParams = new WindowManager.LayoutParams();
    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    windowParams.height = h;
    windowParams.width = w;
    windowParams.x = x;
    windowParams.y = y;
    windowParams.alpha = 1.0f;
    windowParams.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    windowParams.format = PixelFormat.TRANSLUCENT;
    if (mWindowManager == null) {
      mWindowManager = (WindowManager) getSystemService("window");
    }
    mWindowManager.updateViewLayout(faceLayout, windowParams);
  }

  /**
   * Adds the card as a window at the given screen position and size and marks a drag as in
   * progress, so that strip moves reach dragView.
   */
  private void startDragging( View relativeView, int w, int h, int x, int y ) {

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"[Arlo]::startDragging()"+"X=",x," y=",y," w=",w," h=",h);
    }
    mWindowParams = new WindowManager.LayoutParams();

    mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
    mWindowParams.x = x;
    mWindowParams.y = y;
    mIsViewInMotion = true;
    mWindowParams.height = h;
    mWindowParams.width = w;
    mWindowParams.flags =   WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    mWindowParams.format = PixelFormat.TRANSLUCENT;
    mWindowParams.windowAnimations = 0;

    mWindowManager.addView(relativeView, mWindowParams);
  }

  /**
   * Centres the card on the finger: a 120 by 80 card under a finger at (300, 500) sits at (240,
   * 460).
   */
  private void dragView(int x, int y){
    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"Arlo::dragView()::X=",x ,"Y=", y);
    }

    mWindowParams.alpha = 1.0f;

    mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

    // Keep the dragged view centred on the finger
    mWindowParams.x = x - dragView.getWidth()/2;
    mWindowParams.y = y - dragView.getHeight()/2;

    mWindowManager.updateViewLayout(dragView, mWindowParams);
  }

  /**
   * Saves the bitmap beside the current picture as a new JPEG named after it with the first free
   * numeric suffix. For photo.jpg it tries photo-1.jpg, photo-2.jpg and so on until a name is not
   * taken. It runs on createContactRunnable's worker thread, so a failure is shown through
   * runOnUiThread and null is returned.
   */
  private Uri saveBitmapInNewFile(Bitmap srcBitmap) {
    File oldPath;

      oldPath = new File(mCursorHelper.getDataPathFromCursor(mCurrentImagePos));
      final File directory = new File(oldPath.getParent());

      int x = 0;
      String fileName = oldPath.getName();
      fileName = fileName.substring(0, fileName.lastIndexOf("."));

      String candidate = null;
      do {
          x += 1;
          candidate = directory.toString() + "/"+ fileName +"-" + x + ".jpg";
          if(Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.i(TAG,"candidate is ",candidate);
          }
      } while ((new File(candidate)).exists());

    Uri newUri =null;
    try {
      // The new media record takes the current picture's date taken, and the bitmap is then stored
      // into that record.
      newUri = ImageManager.instance().addImage(this,
                                                this.getContentResolver(),
                                                null, //title
                                                null, //description
                                                mCursorHelper.getDateTakenFromCursor(mCurrentImagePos),
                                                null, //location
                                                0, //orientation
                                                directory.toString(), //filePath
                                                fileName+"-" + x+".jpg"); //filename
      ImageManager.instance().storeImage(newUri, this, this.getContentResolver(), 0, srcBitmap,null).get();
    }
    catch (Exception e3) {
      final String msg = e3.getMessage();
      Runnable r=new Runnable() {
      public void run() {
        Toast t = Toast.makeText(ViewImage.this, msg, Toast.LENGTH_SHORT);
        t.show();
      }
    } ;
    this.runOnUiThread(r);
    }
    return newUri;
  }

  /**
   * Removes the placement frame and asks for a keyword. Save stores a face tag at the frame's
   * top-left corner with no contact (-1), adds a matching view to the touched slot and redraws
   * that slot. Cancel closes the dialog without storing anything.
   */
  private void createKeywordEntryEditBox(int x1,int y1,int x2, int y2) {
    final  int tagFrameX1 = x1;
    final int tagFrameY1 = y1;
    final int tagFrameX2 = x2;
    final int tagFrameY2 = y2;

    mWindowManager.removeView(faceLayout);

    final Dialog newAlbumDialog = new Dialog(this);
    newAlbumDialog.setContentView(R.layout.cg_face_tag_edit_tag_dialog);
    newAlbumDialog.setTitle(getString(R.string.create_new_tag));
    tagEdit = (EditText)newAlbumDialog.findViewById(R.id.edit_tag_edit_box);

    Button buttonSave = (Button)newAlbumDialog.findViewById(R.id.new_album_button_save);
    buttonSave.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        String title = tagEdit.getText().toString().trim();
        setFaceTagForImageId(tagFrameX1,tagFrameY1, title,-1);
        mImageCache[mImageViewIdDisplayed].fillFaceTagViewList(createFaceTagView(tagFrameX1, tagFrameY1,title,-1));
        updateImageView(mImageViewIdDisplayed);
        newAlbumDialog.cancel();
        scheduleDismissOnScreenControls();
      }
    });

    Button buttonCancel = (Button)newAlbumDialog.findViewById(R.id.new_album_button_cancel);
    buttonCancel.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        newAlbumDialog.cancel();
      }
    });

    newAlbumDialog.show();
  }

  /**
   * Handles a drop from the strip; it counts only when the card's top-left corner lies inside the
   * frame's screen rectangle, edges included. Card 0 asks for a keyword, and card 1 crops the
   * frame region into a new contact picture on a worker thread. Any other card tags the frame with
   * that entry's name and contact id. A match ends tagging, a miss only refreshes the strip so the
   * hidden item reappears, and the card window goes either way.
   */
  private void stopDragging(int x, int y) {

    int[] start_location = new int[2];

    int tagFrameX1;
    int tagFrameY1;
    int tagFrameX2;
    int tagFrameY2;
    boolean isMatch = false;

    faceLayout.getLocationOnScreen(start_location);

    tagFrameX1 = start_location[0];
    tagFrameY1 = start_location[1];
    tagFrameX2 = start_location[0] + faceLayout.getWidth();
    tagFrameY2 = start_location[1] + faceLayout.getHeight();

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"Arlo::final::faceLayout::X1=",tagFrameX1, "Y1=",tagFrameY1, " X1="
          ,tagFrameX1, " Y1=",tagFrameY1);
    }

    dragView.getLocationOnScreen(start_location);

    int dragViewX = start_location[0];
    int dragViewY = start_location[1];

    if(Logger.isLoggable(TAG,Log.DEBUG)){
      Logger.i(TAG,"Arlo::stopDragging()::dragView::X=",start_location[0] ,"Y=",
          start_location[1]);
    }
    // Dropped inside the face tag frame?
    if ((dragViewX <= tagFrameX2) && (dragViewX >= tagFrameX1) && (dragViewY <= tagFrameY2)
        && (dragViewY >= tagFrameY1)) {
      // bingo match
      if(Logger.isLoggable(TAG,Log.DEBUG)){
        Logger.i(TAG,"Arlo::Bingo Match");
      }
      isMatch = true;


    }

    if (isMatch) {
      if (mPositionBeingDragged ==0) {
          //keyword_selected default
          createKeywordEntryEditBox(tagFrameX1, tagFrameY1, tagFrameX2, tagFrameY2);
      }else if (mPositionBeingDragged ==1) {
        // The crop uses the screen position and size of the frame's image view.
        int[] face_tag_location = new int[2];
          faceLayoutImage.getLocationOnScreen(face_tag_location);
          int tagFrameX = face_tag_location[0];
          int tagFrameY = face_tag_location[1];
          int w   = faceLayoutImage.getWidth();
          int h   = faceLayoutImage.getHeight();
          mWindowManager.removeView(faceLayout);
          mLaunchingContactDialog = ProgressDialog.show(this, null, getResources().getString(R.string.launching_contacts), true, false);
          // The crop is saved off the main thread behind a progress dialog. The layout snapshot is
          // taken while the runnable is built, before the thread starts.
          new Thread(new createContactRunnable(tagFrameX, tagFrameY, w,h)).start();
      }else {
          String name = photoAdapter.getName(mPositionBeingDragged);
          faceLayoutName.setText(name);
          faceLayoutName.setVisibility(View.VISIBLE);

          mWindowManager.removeView(faceLayout);
          setFaceTagForImageId(tagFrameX1,tagFrameY1, name,photoAdapter.getContactId(mPositionBeingDragged));
          mImageCache[mImageViewIdDisplayed].fillFaceTagViewList(
              createFaceTagView(tagFrameX1,tagFrameY1,name,
                                photoAdapter.getContactId(mPositionBeingDragged)));
          photoAdapter.updateMostRecentlyTaggedList(mPositionBeingDragged);
          updateImageView(mImageViewIdDisplayed);
          scheduleDismissOnScreenControls();
      }
      // finally make tagGallery invisible
      if(tagGallery != null) {
        tagGallery.setVisibility(View.INVISIBLE);
      }
      if (photoAdapter != null) {
        photoAdapter = null;
      }

      // With the mode cleared, touches pan and swipe the picture again.
      isFaceTaggingMode = false;

      // Each branch above has already removed the frame window, so only the reference is dropped
      // here.
      faceLayout = null;

    } else {
      // not dropped on the tag; restore the gallery item
      photoAdapter.notifyDataSetChanged();
    }
    // The card window is removed in every case; after a miss, tagging mode stays on and the frame
    // is still shown.
    mWindowManager.removeView(dragView);
    dragView = null;

    mIsViewInMotion = false;
  }

  /**
   * Builds the three slots, the panels and the listeners, reads the intent, creates the content
   * observer for local content and registers the receivers. The cursor itself is built in onStart;
   * here, mCursorHelper is only used by listeners that run later.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mStatus = 1;

    // Window features must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Calling setContentView");
    }
    setContentView(R.layout.viewimage);
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Calling findViewById");
    }
    mOrientation  = getResources().getConfiguration().orientation;
    mImageContainer = (SmoothScrollView) findViewById(R.id.image_container);

    // Prepare caching items
    mImageCache = new ImageCacheItem[3];
    mImageCache[0] = new ImageCacheItem();
    mImageCache[1] = new ImageCacheItem();
    mImageCache[2] = new ImageCacheItem();

    // Prepare image views
    mImageViews = new ImageView[3];

    mImageViews[0] = (ImageView) findViewById(R.id.image_1);
    mImageViews[1] = (ImageView) findViewById(R.id.image_2);
    mImageViews[2] = (ImageView) findViewById(R.id.image_3);

    // Prepare relative layout
    mRelativeLayouts = new RelativeLayout[3];
    mRelativeLayouts[0] = (RelativeLayout) findViewById(R.id.relative_1);
    mRelativeLayouts[1] = (RelativeLayout) findViewById(R.id.relative_2);
    mRelativeLayouts[2] = (RelativeLayout) findViewById(R.id.relative_3);

    // Prepare onscreen panel items
    mTagLayout = findViewById(R.id.tag_panel);

    mTagButtons = new Button[PORTRAIT_TAGS_COUNT+1];

    mTagButtons[0] = (Button) (mTagLayout.findViewById(R.id.tag_1));
    mTagButtons[1] = (Button) (mTagLayout.findViewById(R.id.tag_2));
    mTagButtons[2] = (Button) (mTagLayout.findViewById(R.id.tag_3));
    mTagButtons[3] = (Button) (mTagLayout.findViewById(R.id.tag_4));

    // Number of tags depends upon portrait/landscape view
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      mMaxTagCount = LANDSCAPE_TAGS_COUNT;
    } else {
      mMaxTagCount = PORTRAIT_TAGS_COUNT;
      mTagButtons[3].setVisibility(View.GONE);
    }

    // Single listener for all the tags
    OnClickListener tagListner = new OnClickListener() {
      public void onClick(View v) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.i(TAG, "tagListner()OnClick");
        }

        TagViewInfo tagViewInfo = (TagViewInfo) v.getTag();
        if (tagViewInfo == null) {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "tagViewInfo == null");
          }
          return;
        } else {
          if (tagViewInfo.mTagId != null) {
            launchTagActivity(tagViewInfo.mTagId, tagViewInfo.mTagName);
          } else {
            launchMoreTagsScreen();
          }
        }
      }
    };

    // Only the buttons in use for the starting orientation get the listener.
    for(int i=0; i < mMaxTagCount; i++) {
      mTagButtons[i].setOnClickListener(tagListner);
    }
    mInfoPanel = (RelativeLayout) findViewById(R.id.info_panel);

    mSlideshowButton = (ImageButton) findViewById(R.id.slideshow);
    mLocation = (ImageButton) (mInfoPanel.findViewById(R.id.location));

    // Opens the map screen for the current picture; the media id is parsed as an integer.
    mLocation.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClass(ViewImage.this, com.motorola.cgallery.CGMapEditView.class);
        int mediaID = Integer.parseInt(mCursorHelper.getMediaIDFromCursor(mCurrentImagePos));
        intent.putExtra("com.motorola.cgallery.mediaId",mediaID);
        startActivity(intent);
      }
    });

    mTextLine1 = (TextView)  mInfoPanel.findViewById(R.id.description_text);
    mTextLine2 = (TextView)  mInfoPanel.findViewById(R.id.title_text);

    // Retrieve display dimensions for scaling image decoding
    Display display = getWindowManager().getDefaultDisplay();
    mDisplayWidth = display.getWidth();
    mDisplayHeight = display.getHeight();

    // Each slot view is at least one screen in size, so each slot fills the display.
    mImageViews[0].setMinimumHeight(mDisplayHeight);
    mImageViews[0].setMinimumWidth(mDisplayWidth);
    mImageViews[1].setMinimumHeight(mDisplayHeight);
    mImageViews[1].setMinimumWidth(mDisplayWidth);
    mImageViews[2].setMinimumHeight(mDisplayHeight);
    mImageViews[2].setMinimumWidth(mDisplayWidth);

    // Read once the views exist; used in every centring scroll.
    sPadding = mImageViews[1].getPaddingLeft();

    // Prepare video indicators
    mVideoIndicators = new ImageView[3];
    mVideoIndicators[0] = (ImageView) findViewById(R.id.video_indicator_1);
    mVideoIndicators[1] = (ImageView) findViewById(R.id.video_indicator_2);
    mVideoIndicators[2] = (ImageView) findViewById(R.id.video_indicator_3);

    // Prepare slideshow view
    mSlideshowView = (ImageView) findViewById(R.id.slideshow_view);

    // Get pan window view
    mPanWindow = (PanWindowView) findViewById(R.id.pan_window);

    // Get zoom controls
    mZoomControls = (ZoomControls) findViewById(R.id.zoom_controls);

    // Get dock mode time view
    mDockTimeView = (TextView) findViewById(R.id.dock_time);

    // Album.
    tagGallery = (Gallery)findViewById(R.id.tag_gallery);
    tagGallery.setVisibility(View.INVISIBLE);

    // The slot view listeners only record which slot was touched. They return false, leaving the
    // event unconsumed for the container's listener.
    mImageViews[0].setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        mImageViewIdDisplayed  = 0;
        if(Logger.isLoggable(TAG,Log.DEBUG)){
          Logger.i(TAG,"Arlo::mImageViews[0].setOnTouchListener::action=",action);
        }
        return false;
      }
    });

    mImageViews[1].setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        mImageViewIdDisplayed  = 1;
        if(Logger.isLoggable(TAG,Log.DEBUG)){
          Logger.i(TAG,"Arlo::mImageViews[1].setOnTouchListener::action=",action);
        }
        return false;
      }
    });

    mImageViews[2].setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        mImageViewIdDisplayed  = 2;
        if(Logger.isLoggable(TAG,Log.DEBUG)){
          Logger.i(TAG,"Arlo::mImageViews[2].setOnTouchListener::action=",action);
        }

        return false;

      }
    });

    // The container's listener does the actual touch handling for all three slots.
    PictureViewOnTouchListener picViewTouchListener = new PictureViewOnTouchListener();

    mImageContainer.setOnTouchListener(picViewTouchListener);

    mPanWindow.setOnTouchListener(new PanWindowOnTouchListener());

    // Zoom In
    mZoomControls.setOnZoomInClickListener(new OnClickListener() {
      public void onClick(View v) {
        zoomIn();
      }
    });

    // Zoom Out
    mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
      public void onClick(View v) {
        zoomOut();
      }
    });

    // Slideshow
    mSlideshowButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.i(TAG, "mSlideshowButton()Clicked");
        }
        startSlideshow(); // the map is the location button's, not the slideshow's
      }

    });

    // Video Playback
    mVideoIndicators[1].setOnClickListener(new OnClickListener() {
      // Only slot 1's indicator opens the player. It passes the item's URI and the browsing
      // position, and the player's result is handled in onActivityResult.
      public void onClick(View v) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.i(TAG, "mVideoIndicators()Clicked");
        }
        if (mCurrentImagePos != -1) {
          Intent intent = new Intent(Intent.ACTION_VIEW, mCursorHelper.getUriFromCursor(mCurrentImagePos));
          intent.putExtra("LaunchMode", "MediaGallery");
          intent.putExtra("Position", mCurrentPosition);
          try{
            startActivityForResult(intent, REQUEST_VIEW_VIDEO);
          } catch (ActivityNotFoundException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.d(TAG, "activity not found");
            }
          }
        }
      }
    });

    // Prepare gesture detectors
    mGestureDetector = new GestureDetector(this, new PictureViewSimpleGestureListener());
    // The multi-touch detector sees each container event first; the single-finger detector is fed
    // only when no multi-touch gesture is active.
    mMultiTouchGestureDetector = new MultiTouchGestureDetector(new PictureViewMultiTouchListener());

    // Hide zoom controls
    mZoomControls.hide();

    sFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    sFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    sFadeIn.setAnimationListener(new OnScreenControlsAnimationListener());
    sFadeOut.setAnimationListener(new OnScreenControlsAnimationListener());

    // parseIntent must run before the observer and receivers are set up, because the content
    // location and the app mode it reads decide whether they exist.
    parseIntent(getIntent());

    // Only local content gets an observer; for online content mContentObserver stays null and
    // nothing triggers a requery.
    if (mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
      mContentObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
          if (mCursorHelper!=null && !mCursorHelper.isClosed()) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.i(TAG, "Change observed. Requerying.");
            }
            mCursorHelper.requery();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.v(TAG, "ViewImage.mContentObserver.onChange");
            }

            // An emptied list finishes with DATA_DIRTY true and the position as result code; group
            // type 2 also broadcasts an empty-folder update.
            if (mCursorHelper.getCount() == 0) {
              if(mGroupType==2){
                getApplicationContext().sendBroadcast(new Intent("EmptyFolderUpdate"));
              }
              // All the images were deleted or unmounted
              // Returning the result to the calling activity
              Intent intent = new Intent();
              intent.putExtra("DATA_DIRTY", true);
              setResult(mCurrentPosition, intent);
              finish();
            } else {
              // Make sure position is valid
              if (mCurrentPosition >= mCursorHelper.getCount()) {
                mCurrentPosition = mCursorHelper.getCount() - 1;
              }
              if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, "mOnChange: ", mRequestCode);
              }
              // The slots are refilled only when the activity is resumed and no edit activity is
              // pending. Posting delays the refill until this callback has returned.
              if ((mRequestCode == 0) && (mStatus == 4)) {
                mHandler.post(new Runnable() {
                  public void run() {
                    fillImageCache();
                  }
                });
              }
            }
          }
        }
      };
    }

    mIsFirstStart = true;

    // Register for dock mode broadcasts
    if (mAppMode == DOCK_MODE) {
      registerQuitReceiver();
    }

    // Tag and media receivers are registered in every mode, unlike the dock quit receiver.
    registerTagReceiver();

    registerMediaReceiver();

  }

  /**
   * Opens the group screen for one tag in mode 3, with the tag id and name as its id and title.
   */
  private void launchTagActivity(String tagId, String tagName){
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG,"launchTagActivity():: tagId=", tagId , " tagName", tagName);
    }

    Intent intent = new Intent();
    intent.putExtra("Mode", 3);
    intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TAG);
    intent.putExtra("ID", tagId);
    intent.putExtra("TITLE", tagName);
    intent.setClass(getBaseContext(), SingleGroup.class);
    startActivity(intent);

  }

  private void launchMoreTagsScreen(){
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG,"launchTagActivity()::");
    }

  }

  /**
   * Reloads preferences; in dock mode this can flag a changed source. It then rebuilds the cursor
   * when there is none or a rebuild is flagged, and refills all three slots. fillImageCacheItem
   * sets isVideo straight from the mime type, so the first-start check below sees it without
   * waiting for a decode.
   */
  public void onStart() {
    super.onStart();
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Start onStart");
    }
    mStatus = 2;
    loadPreferences();

    if ((mCursorHelper == null) || mNeedToRebuildList) {
      if (mCursorHelper != null) {
        if (mContentObserver != null) {
          // The observer is removed before the cursor closes, so a closed cursor is not requeried
          // through it.
          mCursorHelper.unregisterContentObserver(mContentObserver);
        }
        mCursorHelper.closeCursor();
        mCursorHelper = null;
      }
      mNeedToRebuildList = false;
      buildImagesList();
      noPicsScreen();
    }
    fillImageCache();
    // A first start on a video opens the player at once, with the same extras as the play overlay.
    if (mIsFirstStart && mImageCache[1].isVideo) {
      Intent intent = new Intent(Intent.ACTION_VIEW, mCursorHelper.getUriFromCursor(mCurrentImagePos));
      intent.putExtra("LaunchMode", "MediaGallery");
      intent.putExtra("Position", mCurrentPosition);
      try{
        startActivityForResult(intent, REQUEST_VIEW_VIDEO);
      } catch (ActivityNotFoundException e) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.e(TAG, "video player activity not found");
        }
      }
    }
    mIsFirstStart = false;
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Finish onStart");
    }
  }

  /**
   * Shows the controls, starts the dock clock and the one-time dock hint, and restarts a slideshow
   * if one is flagged. onPause clears the flag through stopSlideshow, so it is set here only by
   * parseIntent on first launch or by dock preferences loaded in onStart.
   */
  public void onResume() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Start onResume");
    }
    super.onResume();
    mStatus = 4;
    updateOnScreenControls();
    if (mAppMode == DOCK_MODE) {
      if (mDisplayTime) {
        // Running the runnable directly shows the time at once and starts its 30-second repost
        // loop.
        mUpdateTimeRunnable.run();
      }
      if (mDockDisplayFirstPrompt) {
        // Posted half a second after resume and cleared once shown, so the hint appears once per
        // activity instance.
        mHandler.postDelayed(new Runnable() {
          public void run() {
            Toast toast = Toast.makeText(ViewImage.this, R.string.dock_edit_picture_frame_prompt, Toast.LENGTH_LONG);
            // The toast is placed at the top right, just below the clock.
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, mDockTimeView.getBottom());
            toast.show();
            mDockDisplayFirstPrompt = false;
          }
        }, 500);
      }
    }
    if (mIsSlideshowPlaying) {
     startSlideshow();
    }
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "Finish onResume");
    }
  }

  /**
   * Stopping the slideshow also clears keep-screen-on; the dock clock stops reposting.
   */
  public void onPause() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "ViewImage onPause");
    }
    mStatus = 5;
    if (mIsSlideshowPlaying) {
      stopSlideshow();
    }
    if (mAppMode == DOCK_MODE) {
      mHandler.removeCallbacks(mUpdateTimeRunnable);
    }
    super.onPause();
  }

  public void onStop() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "ViewImage onStop");
    }
    super.onStop();
    mStatus = 6;
  }

  /**
   * Stops pending runnables, receivers, the loader and the cursor, then recycles all three slots.
   * The runnables are removed first so none of them runs against the fields cleared below.
   */
  public void onDestroy() {
    mStatus = 7;
    mHandler.removeCallbacks(mSlideshowNextImageRunnable);
    mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
    unregisterQuitReceiver();
    unregisterTagReceiver();
    unregisterMediaReceiver();

    if(mMoreTagsCuror != null){
      mMoreTagsCuror.close();
      mMoreTagsCuror = null;
    }

    if (mImageLoader != null) {
      mImageLoader.stop();
      mImageLoader = null;
    }
    if (mCursorHelper!= null) {
      if (mContentObserver != null) {
        mCursorHelper.unregisterContentObserver(mContentObserver);
      }
      mCursorHelper.closeCursor();
      mCursorHelper = null;
    }
    mImageViews[0] = null;
    mImageViews[1] = null;
    mImageViews[2] = null;
    mImageViews = null;
    mImageCache[0].cleanUp();
    mImageCache[0] = null;
    mImageCache[1].cleanUp();
    mImageCache[1] = null;
    mImageCache[2].cleanUp();
    mImageCache[2] = null;
    mImageCache = null;
    mVideoIndicators[0] = null;
    mVideoIndicators[1] = null;
    mVideoIndicators[2] = null;
    mVideoIndicators = null;
    mPanWindow = null;
    mZoomControls = null;
    mSlideshowButton = null;
    mTagLayout = null;
    mInfoPanel = null;
    mDockTimeView = null;
    mGestureDetector = null;
    mMultiTouchGestureDetector = null;
    sFadeIn = null;
    sFadeOut = null;
    mImageContainer.setOnTouchListener(null);
    super.onDestroy();
  }

  /**
   * Outside dock mode, a rotation recomputes the tag button count and the display size and decodes
   * all three slots again at the new size. In dock mode nothing is rebuilt here.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if ((mAppMode != DOCK_MODE) && (mImageViews != null)) {
      this.mOrientation  = newConfig.orientation;

      if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
        mMaxTagCount = LANDSCAPE_TAGS_COUNT;
      }else{
        mMaxTagCount = PORTRAIT_TAGS_COUNT;
        mTagButtons[3].setVisibility(View.GONE);
      }

      mImageCache[0].cleanUp();
      mImageCache[1].cleanUp();
      mImageCache[2].cleanUp();

      mImageViews[0].setImageBitmap(null);
      mImageViews[1].setImageBitmap(null);
      mImageViews[2].setImageBitmap(null);

      Display display = getWindowManager().getDefaultDisplay();
      mDisplayWidth = display.getWidth();
      mDisplayHeight = display.getHeight();
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "OnConfigurationChanged dispWidth=", mDisplayWidth,
            " dispHeight=", mDisplayHeight);
      }
      mImageViews[0].setMinimumHeight(mDisplayHeight);
      mImageViews[0].setMinimumWidth(mDisplayWidth);
      mImageViews[1].setMinimumHeight(mDisplayHeight);
      mImageViews[1].setMinimumWidth(mDisplayWidth);
      mImageViews[2].setMinimumHeight(mDisplayHeight);
      mImageViews[2].setMinimumWidth(mDisplayWidth);

      sPadding = mImageViews[1].getPaddingLeft();

      fillImageCache();
    }
  }

  /**
   * D-pad left and right pan a zoomed picture and otherwise change the picture; up and down only
   * pan. Volume up zooms out and volume down zooms in, except in dock mode. Back first returns a
   * zoomed picture to fit and only then finishes, with DATA_DIRTY false and the position as result
   * code.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    ImageDecoder decoder;
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "ViewImage onKeyDown: ", keyCode);
    }
    switch (keyCode) {
    case KeyEvent.KEYCODE_DPAD_LEFT:
      decoder = mImageCache[1].getDecoder();
      if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
        decoder.pan(2);
        updateImageView(1);
      } else {
        goToPreviousImage();
        return true;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      decoder = mImageCache[1].getDecoder();
      if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
        decoder.pan(3);
        updateImageView(1);
      } else {
        goToNextImage();
        return true;
      }
      break;
    case KeyEvent.KEYCODE_DPAD_UP:
      decoder = mImageCache[1].getDecoder();
      if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
        decoder.pan(0);
        updateImageView(1);
      }
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      decoder = mImageCache[1].getDecoder();
      if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
        decoder.pan(1);
        updateImageView(1);
      }
      break;
    case KeyEvent.KEYCODE_VOLUME_UP:
      if (mAppMode != DOCK_MODE) {
        return zoomOut();
      }
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
      if (mCurrentImagePos != -1 && mImageCache[1].isVideo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, mCursorHelper.getUriFromCursor(mCurrentImagePos));
        intent.putExtra("LaunchMode", "MediaGallery");
        intent.putExtra("Position", mCurrentPosition);
        try{
          startActivityForResult(intent, REQUEST_VIEW_VIDEO);
        } catch (ActivityNotFoundException e) {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "activity not found");
          }
        }
      }
      break;
    case KeyEvent.KEYCODE_BACK:
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "Back key pressed");
      }
      decoder = mImageCache[1].getDecoder();
      if (decoder != null && decoder.getZoomLevel() > 1.0f && !mImageCache[1].isVideo) {
        decoder.zoomToLevel(1.0f);
        updateImageView(1);
        mZoomControls.setIsZoomInEnabled(true);
        mZoomControls.setIsZoomOutEnabled(false);
      } else {
        // Returning the result to the calling activity
        Intent intent = new Intent();
        intent.putExtra("DATA_DIRTY", false);
        setResult(mCurrentPosition, intent);
        finish();
      }
      return true;
    // Volume keys zoom the picture outside dock mode
    case KeyEvent.KEYCODE_VOLUME_DOWN:
      if (mAppMode != DOCK_MODE) {
        return zoomIn();
      }
      break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Modes other than normal and dock, which means service mode, return false, so no menu is shown.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    boolean returnValue = true;
    MenuInflater inflater = getMenuInflater();
    if (mAppMode == NORMAL_MODE) {
      inflater.inflate(R.menu.viewimage, menu);
    } else if (mAppMode == DOCK_MODE) {
      inflater.inflate(R.menu.viewimage_dockmode, menu);
    } else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * Opening the menu stops a running slideshow.
   */
  public boolean onPrepareOptionsMenu (Menu menu) {
    // Stop the slideshow
    if (mIsSlideshowPlaying) {
      stopSlideshow();
    }
    if (mAppMode == NORMAL_MODE) {
      return prepareNormalModeOptionsMenu(menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * DRM content cannot be uploaded, shared, edited, cropped or rotated, and read-only content
   * cannot be rotated or deleted. Video hides the picture-only items. The external editor entry is
   * shown only for JPEG, and only when its package is installed.
   */
  private boolean prepareNormalModeOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (mCurrentImagePos != -1) {
      boolean isReadOnly = mCursorHelper.isReadonlyFromCursor(mCurrentImagePos);
      boolean isDrm = mCursorHelper.isDrmFromCursor(mCurrentImagePos);
      boolean isVideo = BGUtils.isVideoMimeType(mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      boolean isJpg = mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos).equals("image/jpeg");
      boolean kodakExists = checkForKodakPerfectTouch();

      menu.findItem(R.id.upload).setEnabled(!isDrm);
      menu.findItem(R.id.share).setEnabled(!isDrm);
      menu.findItem(R.id.edit).setEnabled(!isDrm);
      menu.findItem(R.id.rotate).setEnabled(!isDrm && !isReadOnly);
      menu.findItem(R.id.crop).setEnabled(!isDrm);
      menu.findItem(R.id.delete).setEnabled(!isReadOnly);

      menu.findItem(R.id.kodak_kpt).setVisible(kodakExists && isJpg);

      menu.findItem(R.id.upload).setVisible(!isVideo);
      menu.findItem(R.id.rotate).setVisible(!isVideo);
      menu.findItem(R.id.crop).setVisible(!isVideo);
      menu.findItem(R.id.set_as).setVisible(!isVideo);
      menu.findItem(R.id.print).setVisible(!isVideo);
    }
    return true;
  }

  /**
   * A package counts as installed when the package manager finds it; NameNotFoundException means
   * it is absent.
   */
  private boolean checkForKodakPerfectTouch() {
    boolean kodakExists = true;
    try {
      getPackageManager().getPackageInfo("com.kodak.kpt", PackageManager.GET_ACTIVITIES);
    } catch (NameNotFoundException e) {
      kodakExists = false;
    }
    return kodakExists;
  }

  /**
   * Each menu item maps to one helper; unknown ids return false.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = false;
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
      case R.id.share:
        returnValue = menuLaunchShare();
        break;
      case R.id.slideshow:
        startSlideshow();
        returnValue = true;
        break;
      case R.id.settings:
        returnValue = menuLaunchSettings();
        break;
      case R.id.camera:
        returnValue = menuLaunchCamera();
        break;
      case R.id.print:
        returnValue = menuLaunchPrintBluetooth();
        break;
      case R.id.delete:
        returnValue = menuConfirmDeleteCurrentImage();
        break;
      case R.id.upload:
        returnValue = menuLaunchOnlineAlbum();
        break;
      case R.id.tags:
        returnValue = menuLaunchTagEditor();
        break;
      case R.id.kodak_kpt:
        returnValue = menuLaunchKodakPerfectTouch();
        break;
      case R.id.rotate:
        returnValue = menuLaunchRotate();
        break;
      case R.id.crop:
        returnValue = menuLaunchCrop();
        break;
      case R.id.advanced_edit:
        returnValue = menuLaunchAdvancedEdit();
        break;
      case R.id.set_as:
        returnValue = menuLaunchSetAs();
        break;
      case R.id.dock_picture_setup:
        returnValue = menuLaunchDockPictureSetup();
        break;
      case R.id.dock_setup:
        returnValue = menuLaunchDockSetup();
        break;
    }
    return returnValue;
  }

  // Action menu item methods.

  private boolean menuLaunchCamera(){
    // An absent camera activity is ignored, and the item still counts as handled.
    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      // No camera present
    }
    return true;
  }

  /**
   * Asks for confirmation, with a picture or video message chosen by mime type; only OK deletes.
   */
  private boolean menuConfirmDeleteCurrentImage() {
    if (mCurrentImagePos != -1) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle(R.string.confirm_delete_title);

      boolean isVideo = BGUtils.isVideoMimeType(mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));

      builder.setMessage(isVideo ? R.string.confirm_delete_1_video_message : R.string.confirm_delete_1_image_message);
      builder.setPositiveButton(android.R.string.ok, new
          DialogInterface.OnClickListener () {
        public void onClick(DialogInterface v, int x) {
          deleteCurrentImage();
        }
      });
      builder.setNegativeButton(android.R.string.cancel, new
          DialogInterface.OnClickListener () {
        public void onClick(DialogInterface v, int x) {
        }
      });
      builder.create().show();
    }
    return true;
  }

  /**
   * Deletes the current item unless it is read-only or DRM. Its pending decode is cancelled, and
   * checkTagUpdate runs before the row is deleted, while its tags can still be queried. A
   * MediaFilesUpdated broadcast follows the delete.
   */
  private void deleteCurrentImage() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "DeleteImage: Enter");
    }
    if (mCurrentImagePos != -1) {
      if (!mCursorHelper.isReadonlyFromCursor(mCurrentImagePos)&&
          !mCursorHelper.isDrmFromCursor(mCurrentImagePos)) {
        if (mImageCache[1].asyncTaskId != 0) {
          mImageLoader.cancelTask(mImageCache[1].asyncTaskId);
          mImageCache[1].asyncTaskId = 0;
        }
        //check if the image has the tag.
        checkTagUpdate();

        // Remove image from list
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.d(TAG, "DeleteImage: Removing image from list");
        }

        Uri medUri = mCursorHelper.getUriFromCursor(mCurrentPosition);
        this.getApplication().getContentResolver().delete(medUri, null, null);
        getApplicationContext().sendBroadcast(new Intent("MediaFilesUpdated"));
      }else {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.d(TAG, "DeleteImage: isReadonlyFromCursor()=", mCursorHelper.isReadonlyFromCursor(mCurrentImagePos), " isDrmFromCursor()=", mCursorHelper.isDrmFromCursor(mCurrentImagePos));
        }
      }
    } else {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "DeleteImage: No Image to delete");
      }
    }
  }

  /**
   * Any unmount or eject of file storage finishes the viewer with DATA_DIRTY false and the
   * position as result code.
   */
  private void registerMediaReceiver(){
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
    intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
    intentFilter.addDataScheme("file");
    mMediaReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.v(TAG, "onReceiveIntent ", action);
        }
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {

          Intent result = new Intent();
          result.putExtra("DATA_DIRTY", false);
          ViewImage.this.setResult(mCurrentPosition, result);
          finish();
        }
      }
    };
    registerReceiver(mMediaReceiver, intentFilter);

  }
  private void unregisterMediaReceiver() {
    if (mMediaReceiver != null ) {
      unregisterReceiver(mMediaReceiver);
      mMediaReceiver = null;
    }
  }
  /**
   * A TagOnChange broadcast requeries through the content observer, but only when the list is a
   * tag group and an observer exists.
   */
  private void registerTagReceiver(){
    IntentFilter intentFilter = new IntentFilter("TagOnChange");
    mTagReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("TagOnChange")) {
          if(mGroupType==GlobalConfig.STACK_GROUP_TYPE_TAG&&mCursorHelper!=null&&mContentObserver!=null){
            mContentObserver.onChange(false);
          }
        }
      }
    };
    registerReceiver(mTagReceiver, intentFilter);
  }

  private void unregisterTagReceiver() {
    if (mTagReceiver != null ) {
      unregisterReceiver(mTagReceiver);
      mTagReceiver = null;
    }
  }

  /**
   * Only picture mime types are sent to the upload action, and a failed launch is ignored. The
   * method returns false only when there is no current item.
   */
  private boolean menuLaunchOnlineAlbum() {
    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      Intent intent = new Intent("com.motorola.Camera.ONLINE_ALBUM_UPLOAD");
      String mimeType = mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos);
      boolean isImage = ImageManager.isImageMimeType(mimeType);
      if (isImage) {
        try {
          intent.setDataAndType(mCursorHelper.getUriFromCursor(mCurrentImagePos), mimeType);
          startActivity(intent);
        } catch ( Exception e ) {
        }
      }
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * Offers the item through a chooser; the chooser title and the failure toast depend on whether
   * the mime type is a picture.
   */
  private boolean menuLaunchShare() {
    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      Intent intent = new Intent();
      intent.setAction("com.motorola.blur.action.SEND");

      String mimeType = mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos);
      intent.setType(mimeType);
      intent.putExtra(Intent.EXTRA_STREAM, mCursorHelper.getUriFromCursor(mCurrentImagePos));

      boolean isImage = ImageManager.isImageMimeType(mimeType);
      int intentTitle = isImage ? R.string.sendImage : R.string.sendVideo;
      try {
        startActivity(Intent.createChooser(intent, getText(intentTitle)));
      } catch (android.content.ActivityNotFoundException ex) {
        Toast.makeText(this, (isImage ? R.string.no_way_to_share_image : R.string.no_way_to_share_video), Toast.LENGTH_SHORT).show();
      }
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }

  private boolean menuLaunchRotate() {
    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      // Marking an edit request keeps the observer from refilling the slots until onActivityResult
      // clears it.
      mRequestCode = REQUEST_EDIT_PICTURE;
      // A bare data intent names no screen; RotateImage is the rotate screen.
      BGUtils.launchRotate(this, mCursorHelper.getUriFromCursor(mCurrentImagePos), REQUEST_EDIT_PICTURE);
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * Opens the crop screen in this package on the current item, as an edit request.
   */
  private boolean menuLaunchCrop() {
    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      mRequestCode = REQUEST_EDIT_PICTURE;
      Intent intent = new Intent();
      intent.setClass(this, CropImage.class);
      intent.setData(mCursorHelper.getUriFromCursor(mCurrentImagePos));
      startActivityForResult(intent, REQUEST_EDIT_PICTURE);
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * The request code is set before starting and reset if no editor exists, so a failed launch
   * leaves the observer free to refill.
   */
  private boolean menuLaunchAdvancedEdit() {
    boolean returnValue = false;
    if (mCurrentImagePos != -1) {
      returnValue = true;
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_EDIT);
      intent.setType(mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      intent.putExtra(Intent.EXTRA_STREAM, mCursorHelper.getUriFromCursor(mCurrentImagePos));
      try {
        mRequestCode = REQUEST_EDIT_PICTURE;
        startActivityForResult(intent, REQUEST_EDIT_PICTURE);
      }
      catch (ActivityNotFoundException ex) {
        mRequestCode = 0;
        Toast.makeText(this, R.string.no_way_to_edit_image, Toast.LENGTH_SHORT).show();
      }
    }
    return returnValue;
  }

  /**
   * Offers the picture through ACTION_ATTACH_DATA, with the mime type also passed as an extra.
   */
  private boolean menuLaunchSetAs() {

    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(mCursorHelper.getUriFromCursor(mCurrentImagePos), mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      intent.putExtra("mimeType", mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      startActivity(Intent.createChooser(intent, getText(R.string.setImage)));
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }

  private boolean menuLaunchSettings() {
    Intent intent = new Intent();
    intent.setClass(this, GallerySettings.class);
    startActivity(intent);
    return true;
  }

  /**
   * Started with request code 0, which onActivityResult ignores; an absent activity is only
   * logged.
   */
  private boolean menuLaunchKodakPerfectTouch() {
    boolean returnValue = true;
    if (mCurrentImagePos != -1) {
      try {
        Intent intent = new Intent("com.kodak.kpt.ACTION_KPT", mCursorHelper.getUriFromCursor(mCurrentImagePos));
        startActivityForResult(intent, 0);
      } catch (ActivityNotFoundException ex) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.e(TAG, ex.toString());
        }
      }
    }
    else {
      returnValue = false;
    }
    return returnValue;
  }
  /**
   * Only pictures are sent. For a video nothing starts, but the item still counts as handled.
   */
  private boolean menuLaunchPrintBluetooth(){
      boolean returnValue = false;
      if (mCurrentImagePos != -1) {
	  returnValue = true;
	  Intent intent = new Intent();
	  intent.setAction("com.motorola.android.intent.action.PRINT");
	  String mimeType = mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos);
	  intent.setType(mimeType);
	  intent.putExtra(Intent.EXTRA_STREAM, mCursorHelper.getUriFromCursor(mCurrentImagePos));
	  boolean isImage = ImageManager.isImageMimeType(mimeType);

	  if(isImage) {
	  try {
	    startActivity(Intent.createChooser(intent, getText(R.string.sendImage)));
	  }
	  catch (android.content.ActivityNotFoundException ex) {
	    Toast.makeText(this, R.string.no_way_to_share_image, Toast.LENGTH_SHORT).show();
	  }
      }
      }
      return returnValue;
    }

  /**
   * Opens another package's setup screen with show_instr set; any launch failure is swallowed.
   */
  private boolean menuLaunchDockSetup() {
    Intent intent = new Intent();
    intent.setClassName("com.motorola.dock", "com.motorola.dock.DockSetup");
    intent.putExtra("show_instr", true);
    try {
      startActivity(intent);
    } catch (Exception e) {
      return true;
    }
    return true;
  }

  private boolean menuLaunchDockPictureSetup() {
    Intent intent = new Intent();
    intent.setClassName(this, "com.motorola.gallery.DockPictureFrameSettings"); // the manifest alias, in this package
    try {
      startActivity(intent);
    } catch (Exception e) {
      return true;
    }
    return true;
  }

  /**
   * Opens the tag editor with the current item's URI both as data and as a string extra.
   */
  private boolean menuLaunchTagEditor() {
    Intent intent = new Intent();
    intent.setClass(this, TagEdit.class);
    intent.setData(mCursorHelper.getUriFromCursor(mCurrentImagePos));
    intent.putExtra("com.motorola.contracts.gallery.Intent.ExtraUris", mCursorHelper.getUriFromCursor(mCurrentImagePos).toString());
    startActivity(intent);
    return true;
  }

  /**
   * A video player's result moves to the previous or next item. An edit result clears
   * mRequestCode, so observer refills resume, and checks whether tags changed.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
    case REQUEST_VIEW_VIDEO:
      switch (resultCode) {
      case RESULT_PREV_VIDEO:
        goToPreviousImage();
        break;
      case RESULT_NEXT_VIDEO:
        goToNextImage();
        break;
      }
      break;
    case REQUEST_EDIT_PICTURE:
      mRequestCode = 0;
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.v(TAG, "resultCode: ", resultCode);
      }
      checkTagUpdate();
      break;
    }
  }

  /**
   * Queries the current item's tags and, if there are any, broadcasts TagOnChange so that
   * tag-based lists, including this viewer's tag receiver, requery.
   */
  public void checkTagUpdate() {
    List<ITag> tagList;
    tagList=TagManager.instance().queryTagListForURIWithoutRefresh(this.getContentResolver(),
                                             mCursorHelper.getUriFromCursor(mCurrentImagePos));
    if (tagList != null && !tagList.isEmpty()) {
      getApplicationContext().sendBroadcast(new Intent("TagOnChange"));
      tagList.clear();
    }
  }

  // Utility methods.

  private void parseIntent(Intent intent) {
    // Retrieve mediasource progression values
    Bundle extras = getIntent().getExtras();
    // Extras are read from getIntent(), while the data URI comes from the argument; onCreate
    // passes the same intent for both.
    mIntentUri = intent.getData();
    if (mIntentUri != null ) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "mIntentUri=",mIntentUri.toString());
      }
    }
    else {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "mIntentUri is null");
      }
    }
    // The mode starts as SERVICE_MODE and changes only for the dock and gallery values. The
    // slideshow value keeps SERVICE_MODE and only flags the slideshow.
    mAppMode = SERVICE_MODE;
    int viewImageMode = extras.getInt("VIEW_IMAGE_MODE", GlobalConfig.VIEW_IMAGE_MODE_GALLERY);
    if (viewImageMode == GlobalConfig.VIEW_IMAGE_MODE_DOC) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.e(TAG, "DockMode");
      }
      mAppMode = DOCK_MODE;
    } else if (viewImageMode == GlobalConfig.VIEW_IMAGE_MODE_GALLERY) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.e(TAG, "NormalMode");
      }
      mAppMode = NORMAL_MODE;
    } else if (viewImageMode == GlobalConfig.VIEW_IMAGE_MODE_SLIDESHOW) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.e(TAG, "Should start slideshow");
      }
      mIsSlideshowPlaying = true;
    }

    mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
    mStackId = extras.getString("ID");
    mStackTitle = extras.getString("TITLE");
    mProviderId = extras.getString("PROVIDER_ID");
    // Defaults to local content, which is also the only case that gets a content observer.
    mContentLocation = extras.getInt("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_LOCAL);
    mStartTime = extras.getLong("START_TIME",-1L);
    mEndTime = extras.getLong("END_TIME",-1L);

    // The starting position. buildImagesList later clamps it or, in service mode, replaces it with
    // the row matching the intent URI.
    mCurrentPosition = extras.getInt("POSITION", 0);
    mDockDisplayFirstPrompt = extras.getBoolean("firstTimeShowPicture", false);

    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG,"getDataFromExtra() mGroupType=",mGroupType," mStackId=",
               mStackId,"mCurrentPosition =",mCurrentPosition, "mContentLocation=", mContentLocation,
               "mStartTimeMS = ", mStartTime, "mEndTimeMS = ", mEndTime);
      if(mStackTitle != null)
        Logger.i(TAG,"getDataFromExtra() mStackTitle=",mStackTitle);
    }
  }

  /**
   * The interval preference holds whole seconds as a string, so 3 gives 3000 ms. In dock mode the
   * dock settings load next and override the interval, repeat and playing flags. The transition is
   * read last.
   */
  private void loadPreferences() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "Arlo::loadPreferences()");
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    mSlideshowInterval = Integer.parseInt(prefs.getString(PREF_SLIDESHOW_INTERVAL, "3")) * 1000;
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "mSlideshowInterval=",mSlideshowInterval);
    }
    mShuffleSlideshow = prefs.getBoolean(PREF_SLIDESHOW_SHUFFLE, false);
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "mShuffleSlideshow=",mShuffleSlideshow);
    }
    mAutoRepeatSlideshow = prefs.getBoolean(PREF_SLIDESHOW_AUTOREPEAT, false);
    if (mAppMode == DOCK_MODE) {
      loadDockModePreferences();
    }
    mSlideshowTransition = Integer.parseInt(prefs.getString(PREF_SLIDESHOW_TRANSITION, "0"));
  }

  /**
   * Dock mode always plays a repeating slideshow in landscape. The picture source decides the
   * group type and id: a single picture sets the intent URI, a tag album uses its name as both id
   * and title, and a folder uses its id.
   */
  private void loadDockModePreferences() {
    DockPictureSetupReader dockPrefs = DockPictureSetupReader.init(this);
    int listType;
    String oldStackId = mStackId;
    Uri oldUri = mIntentUri;
    mIsSlideshowPlaying = true;
    mAutoRepeatSlideshow = true;

    // Request landscape orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    switch (dockPrefs.getPictureSrc()) {
    case DockPictureSetupReader.SINGLE_PICTURE:
      listType = GlobalConfig.STACK_GROUP_TYPE_NONE;
      mIntentUri = Uri.parse(dockPrefs.getPictureUri());
      break;
    case DockPictureSetupReader.MY_PICTURE:
      listType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;
      break;
    case DockPictureSetupReader.TAG_ALBUM:
      // Group type 1 takes the tag from the title; a non-null id picks the tag query.
      listType = GlobalConfig.STACK_GROUP_TYPE_TAG;
      mStackId = mStackTitle = dockPrefs.getTagAlbum();
      break;
    case DockPictureSetupReader.FOLDER:
      // Group type 33 is a folder by its bucket id.
      listType = GlobalConfig.STACK_GROUP_TYPE_FOLDER;
      mStackId = dockPrefs.getFolderID();
      break;
    default:
      // Group type 3 is all pictures.
      listType = GlobalConfig.STACK_GROUP_TYPE_ALL_PIC;
      break;
    }
    // A changed source (type, folder or tag id, or single picture) is only flagged here. onStart
    // rebuilds the list after loadPreferences returns, from its first picture.
    if(mGroupType != listType || !TextUtils.equals(oldStackId, mStackId)
        || (mIntentUri != null && !mIntentUri.equals(oldUri))) {
      mNeedToRebuildList = true;
      mCurrentPosition = 0;
    }
    mGroupType = listType;
    // Clock and status bar visibility and the slideshow timer, in seconds, come from the dock
    // settings.
    mDisplayTime = dockPrefs.getIfShowTime();
    if(mDisplayTime) {
      mDockTimeView.setVisibility(View.VISIBLE);
    } else {
      mDockTimeView.setVisibility(View.GONE);
    }
    if (dockPrefs.getIfShowStatusArea()) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    mSlideshowInterval = Integer.parseInt(dockPrefs.getSlideShowTimer()) * 1000;
  }


  /**
   * Finishes on the dock quit broadcast, checking on receipt that the mode is still dock.
   */
  private void registerQuitReceiver(){
    IntentFilter intentFilter = new IntentFilter(INTENT_DOCK_QUIT);
    mQuitReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(INTENT_DOCK_QUIT)) {
          if (mAppMode == DOCK_MODE) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
              Logger.v(TAG, "Recieved QUIT broadcast");
            }
            finish();
          }
        }
      }
    };
    registerReceiver(mQuitReceiver, intentFilter);
  }

  private void unregisterQuitReceiver() {
    if (mQuitReceiver != null ) {
      unregisterReceiver(mQuitReceiver);
      mQuitReceiver = null;
    }
  }

  /**
   * Local content uses a timeline helper queried by group, or by the intent URI when there is no
   * group, and watched by the observer. Online content uses the online helper with the provider
   * id. Any other location leaves mCursorHelper null.
   */
  private void buildImagesList() {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.i(TAG,"buildImagesList()::Enter::mGroupType=", mGroupType);
    }
    if(mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) { //local images
      mCursorHelper = new TimeLineCursorHelper(this);
      if(mGroupType != GlobalConfig.STACK_GROUP_TYPE_NONE){
        mCursorHelper.createCursor(mGroupType, mStackId, mStackTitle, mStartTime, mEndTime);
      }else if(mIntentUri != null){
        mCursorHelper.createCursor(mIntentUri);
      }
      mCursorHelper.registerContentObserver(mContentObserver);
    } else if(mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) { // online albums
      mCursorHelper = new TimeLineOnlineCursorHelper(this);
      mCursorHelper.createCursor(mGroupType, mStackId, mProviderId, mStartTime, mEndTime);
    }
    // Outside service mode, an out-of-range position falls back to 0. Service mode looks for the
    // row whose URI equals the launching URI without its query part; with no match, the position
    // from the extras stays.
    if (mAppMode != SERVICE_MODE) {
      // Kick off in case invalid
      if(mCursorHelper != null) {
        if (mCurrentPosition < 0 || mCurrentPosition >= mCursorHelper.getCount())
          mCurrentPosition = 0;
      }
    } else {
      Uri uri=getIntent().getData();
      uri = uri.buildUpon().query(null).build();
      // Need to seed mCurrentPosition
      if(mCursorHelper != null) {
        for (int i=0; i<mCursorHelper.getCount(); i++) {
          if (mCursorHelper.getUriFromCursor(i).equals(uri)) {
            mCurrentPosition = i;
            break;
          }
        }
      }
    }
  }

  /**
   * Shows the empty-list text and picture when there is no cursor or no rows.
   */
  private void noPicsScreen() {
    TextView noPicsText = (TextView)findViewById(R.id.no_images_text);
    ImageView noPicsImage = (ImageView)findViewById(R.id.no_images_pic);
    if(mCursorHelper == null || mCursorHelper.getCount() == 0) {
      noPicsText.setVisibility(View.VISIBLE);
      noPicsImage.setVisibility(View.VISIBLE);
    } else {
      noPicsText.setVisibility(View.GONE);
      noPicsImage.setVisibility(View.GONE);
    }
  }

  /**
   * Fills slots 0 to 2 with rows mCurrentPosition - 1 to mCurrentPosition + 1; a row outside the
   * list leaves that slot's view blank. At position 0 of a 5-row list, slot 0 is blank and slots 1
   * and 2 get rows 0 and 1.
   */
  private void fillImageCache() {
    // Reposition prev and next images, fill bitmap, and scroll to second view
    int imageNum = mCurrentPosition - mImageViews.length / 2;
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "fillImageCache::imageNum=", imageNum, " mCurrentPosition=", mCurrentPosition);
    }
    for (int i=0; i<mImageViews.length; i++) {
      if (imageNum < 0 || mCursorHelper == null || imageNum >= mCursorHelper.getCount()) {
        mImageViews[i].setImageBitmap(null);
      } else {
        fillImageCacheItem(i, imageNum);
      }
      imageNum++;
    }
    if(mCursorHelper != null) {
      mCurrentImagePos = mCurrentPosition;
    }
    // Re-centres on slot 1 whatever the previous scroll offset was, once the container is laid out.
    mImageContainer.post(new Runnable() { public void run() { mImageContainer.smoothScrollTo(mDisplayWidth + sPadding, 0); } });
  }

  private TagsList getTagsInfoFromCursor(int position)
  {
    return mCursorHelper.getTagsListFromCursor(position);
  }

  /**
   * Builds one face tag view per stored tag at its stored coordinates. A null or empty input gives
   * null, which updateImageView treats as no face tags.
   */
  private ArrayList<FaceTagViewInfo> getFaceTagsForImage(ArrayList<FaceTagInfo> FaceTagInfoList){
    ArrayList<FaceTagViewInfo> FaceTagViewInfoList = null;
    if(FaceTagInfoList != null && !FaceTagInfoList.isEmpty()){
      FaceTagViewInfoList = new ArrayList<FaceTagViewInfo>(FaceTagInfoList.size());
      for(int i=0; i<FaceTagInfoList.size(); i++){
        FaceTagInfo tempFaceTagInfoObject = FaceTagInfoList.get(i);
        FaceTagViewInfoList.add(createFaceTagView(tempFaceTagInfoObject.x,
                                                        tempFaceTagInfoObject.y,
                                                        tempFaceTagInfoObject.tagData,
                                                        tempFaceTagInfoObject.friendId));
      }
    }
    return FaceTagViewInfoList;
  }

  /**
   * Maps stored tags to button entries; a null or empty input gives null.
   */
  private ArrayList<TagViewInfo> getTagsForImage(ArrayList<TagInfo> TagInfoList){
    ArrayList<TagViewInfo> TagViewInfoList = null;
    if(TagInfoList != null && !TagInfoList.isEmpty()){
      TagViewInfoList = new ArrayList<TagViewInfo>(TagInfoList.size());
      for(int i=0; i<TagInfoList.size(); i++){
        TagInfo tempTagInfoObject = TagInfoList.get(i);
        TagViewInfoList.add(new TagViewInfo(tempTagInfoObject.tagId,
                                            tempTagInfoObject.tagData));
      }
    }
    return TagViewInfoList;
  }

  /**
   * Stores the tag for the current picture's media id, at the frame's top-left corner in screen
   * pixels.
   */
  private void setFaceTagForImageId(int x ,int y, String name, long friendId) {

    String imageId = mCursorHelper.getMediaIDFromCursor(mCurrentImagePos);
    TagDBHelper.setFaceTagForImageId(this.getContentResolver(), imageId, mCursorHelper.getMimeTypeFromCursor(mCurrentPosition),1,name,friendId,x,y,0,0);

  }

  /**
   * Refills one slot for a cursor row. It cancels and cleans the slot's old content, records the
   * row and builds its tags. It then starts an asynchronous decode, a thumbnail for video or the
   * full picture with the row's rotation otherwise, and fills the two text lines at once. The
   * decode result arrives in OnMainImageLoaded, matched by the task id stored here.
   */
  private void fillImageCacheItem(int viewNum, int imagePosition) {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "fillImageCacheItem::viewNum=", viewNum, " imagePosition=", imagePosition);
    }
    OnImageDecoderLoaded callback = new OnMainImageLoaded();
    if (mImageLoader == null) {
      mImageLoader = new ImageDecoderLoader(mHandler);
      mImageLoader.start();
    }

    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.d(TAG, "fillImageCacheItem (", viewNum, ", ", imagePosition, ")");
    }
    // A decode still running for the slot's old row is cancelled before the slot is reused.
    if (mImageCache[viewNum].asyncTaskId != 0) {
      mImageLoader.cancelTask(mImageCache[viewNum].asyncTaskId);
    }
    mImageCache[viewNum].cleanUp();
    mImageViews[viewNum].setImageBitmap(null);
    // During a slideshow the overlay may still show the next slot's bitmap that cleanUp recycled.
    if (mIsSlideshowPlaying && viewNum == 2) {
      mSlideshowView.setImageBitmap(null);
    }
    mImageCache[viewNum].imagePosition = imagePosition;
    // Fill tags if there
    TagsList TagsList1 = getTagsInfoFromCursor(imagePosition);
    if(TagsList1 != null){
      mImageCache[viewNum].fillFaceTagViewList(getFaceTagsForImage(TagsList1.faceTagsList));
      mImageCache[viewNum].fillTagViewList(getTagsForImage(TagsList1.normalTagsList));
    }

    // isVideo is assigned inside the condition, so the slot knows its type before the decode
    // completes.
    if ((mImageCache[viewNum].isVideo = BGUtils.isVideoMimeType(mCursorHelper.getMimeTypeFromCursor(imagePosition)))) {
      mImageCache[viewNum].asyncTaskId = mImageLoader.loadThumbnail(mCursorHelper.getThumbImageFilename(imagePosition), mDisplayWidth, mDisplayHeight, callback);
    } else {
      mImageCache[viewNum].asyncTaskId = mImageLoader.loadMainImage(mCursorHelper.getDataPathFromCursor(imagePosition), mDisplayWidth, mDisplayHeight, mCursorHelper
          .getImageRotationDegree(imagePosition), callback);
    }

    //For text
    int  text[]=new int[3];
    int i=0;
    MediaCursorHelper.ImageDisplayInfo imageDisplayInfo=mCursorHelper.getImageDescriptionTitle(imagePosition);
    if(imageDisplayInfo!=null)
    {
      if(imageDisplayInfo.mDescription!=null)
      {
        text[i]=1;
        i=i+1;
      }
      if(imageDisplayInfo.mTitle!=null)
      {
        text[i]=2;
        i=i+1;
      }
      if(imageDisplayInfo.mDisplayName!=null)
        text[i]=3;
    }

    if(text[0]==1)
    {
      mImageCache[viewNum].mLine1TextValue = imageDisplayInfo.mDescription;
    }
    else if(text[0]==2){
      mImageCache[viewNum].mLine1TextValue = imageDisplayInfo.mTitle;
    }
    else if(text[0]==3){
        mImageCache[viewNum].mLine1TextValue = imageDisplayInfo.mDisplayName;
    }
    else{
      mImageCache[viewNum].mLine1TextValue  = ""+mCursorHelper.getDateAddedFromCursor(imagePosition);
    }

    if(text[1]==2)
    {
      mImageCache[viewNum].mLine2TextValue = imageDisplayInfo.mTitle;
    }
    else if(text[1]==3){
      mImageCache[viewNum].mLine2TextValue = imageDisplayInfo.mDisplayName;
    }
    else{
      mImageCache[viewNum].mLine2TextValue = ""+mCursorHelper.getDateAddedFromCursor(imagePosition);
    }
  }

  /**
   * True only for a gif mime type whose decoder reports more than one frame.
   */
  private boolean isAnimatedGif(int position, ImageDecoder decoder) {
    if (position != -1 && decoder != null) {
      String mimeType = mCursorHelper.getMimeTypeFromCursor(position);
      if (mimeType != null && mimeType.equals("image/gif")) {
        int numFrames = decoder.getNumberOfFrames();
        if (numFrames > 1) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Starts a frame task for the decoder; frames arrive in OnAnimatedGifFrameLoaded, and the
   * returned id is stored as slot 1's task id.
   */
  private long startGifAnimation(ImageDecoder decoder) {
    OnAnimatedGifFrameLoaded callback = new OnAnimatedGifFrameLoaded();
    return mImageLoader.animateGifImage(decoder, callback);
  }

  /**
   * Does nothing while tagging, with fewer than two items, or on the last item. Otherwise it
   * cancels slot 1's pending decode, detaches every slot's face tags and smooth-scrolls to slot
   * 2's offset of two screen widths plus padding. mNextScrollCompleteListener finishes the move
   * when the scroll ends.
   */
  private void goToNextImage() {
    if (isFaceTaggingMode || mCursorHelper == null || mCursorHelper.getCount() < 2) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "Arlo::goToNextImage bad state, exiting");
      }
      return;
    }
    if (mCurrentPosition < mCursorHelper.getCount() - 1) {
      if (mImageCache[1].asyncTaskId != 0) {
        mImageLoader.cancelTask(mImageCache[1].asyncTaskId);
        mImageCache[1].asyncTaskId = 0;
      }
      mImageCache[0].detachFaceTags();
      mImageCache[1].detachFaceTags();
      mImageCache[2].detachFaceTags();
      mImageContainer.setOnSmoothScrollCompleteListener(mNextScrollCompleteListener);
      mImageContainer.smoothScrollToWithListener(mDisplayWidth * 2 + sPadding, 0);
    }
  }

  /**
   * Slideshow advance. The current view animates out while the overlay, which already holds the
   * next picture, animates in with the chosen transition: 1 slide, 2 swing, 3 forward, 4
   * shrink-grow, anything else fade. SlideshowInAnimationListener rotates the slots when the in
   * animation ends. With repeat on, it also advances from the last item.
   */
  private void goToNextSlideshowImage() {
    if (mCursorHelper == null || mCursorHelper.getCount() < 2) {
      return;
    }
    if (mCurrentPosition < mCursorHelper.getCount() - 1 || mAutoRepeatSlideshow) {
      if (mImageCache[1].asyncTaskId != 0) {
        mImageLoader.cancelTask(mImageCache[1].asyncTaskId);
        mImageCache[1].asyncTaskId = 0;
      }
      Animation inAnimation;
      Animation outAnimation;
      switch (mSlideshowTransition) {
      case 1:
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        break;
      case 2:
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_swing_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_swing_out);
        break;
      case 3:
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_forward_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_forward_out);
        break;
      case 4:
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_shrinkgrow_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_shrinkgrow_out);
        break;
      default:
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideshow_fade_out);
      }
      inAnimation.setAnimationListener(new SlideshowInAnimationListener());
      outAnimation.setAnimationListener(new SlideshowOutAnimationListener());
      if (mImageCache[1].isVideo) {
        mVideoIndicators[1].setVisibility(View.GONE);
      }
      mImageViews[1].startAnimation(outAnimation);
      mSlideshowView.startAnimation(inAnimation);
      mSlideshowView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Mirror of goToNextImage toward slot 0, blocked at the first item.
   */
  private void goToPreviousImage() {
    if (isFaceTaggingMode || mCursorHelper == null || mCursorHelper.getCount() < 2) {
      return;
    }
    if (mCurrentPosition > 0) {
      if (mImageCache[1].asyncTaskId != 0) {
        mImageLoader.cancelTask(mImageCache[1].asyncTaskId);
        mImageCache[1].asyncTaskId = 0;
      }
      mImageCache[0].detachFaceTags();
      mImageCache[1].detachFaceTags();
      mImageCache[2].detachFaceTags();
      mImageContainer.setOnSmoothScrollCompleteListener(mPreviousScrollCompleteListener);
      mImageContainer.smoothScrollToWithListener(0, 0);
    }
  }

  /**
   * Works only on a still picture, and stops a slideshow first. On success the decoder decodes
   * again at the new level; a failed step at the 9x ceiling vibrates once.
   */
  private boolean zoomIn() {
    if (mCurrentImagePos != -1 && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif) {
      if (mIsSlideshowPlaying) {
        stopSlideshow();
      }
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "Calling zoomIn");
      }
      ImageDecoder decoder = mImageCache[1].getDecoder();
      if (decoder != null) {
        boolean success = decoder.zoomIn();
        if (success) {
          decoder.decode();
          updateImageView(1);
        } else if (decoder.getZoomLevel() == 9.0f) {
          if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          }
          mVibrator.vibrate(sZoomStopPattern, -1);
        }
        updateZoomControls();
      }
      return true;
    }
    return false;
  }

  /**
   * Leaving 9x re-enables zoom in, and any failed step vibrates once. For a video, a GIF or no
   * item it returns false, so onKeyDown reports the key as not handled.
   */
  private boolean zoomOut() {
    if (mCurrentImagePos != -1 && !mImageCache[1].isVideo && !mImageCache[1].isAnimatedGif) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "Calling zoomOut");
      }
      ImageDecoder decoder = mImageCache[1].getDecoder();
      if (decoder != null) {
        if (decoder.getZoomLevel() == 9.0f) {
          mZoomControls.setIsZoomInEnabled(true);
        }
        boolean success = decoder.zoomOut();
        if (success) {
          decoder.decode();
          updateImageView(1);
        } else {
          if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          }
          mVibrator.vibrate(sZoomStopPattern, -1);
        }
        updateZoomControls();
      }
      return true;
    }
    return false;
  }

  /**
   * At 9x zoom in is disabled, at 1x zoom out is disabled, and any other level enables both.
   */
  private void updateZoomControls() {
    ImageDecoder decoder = mImageCache[1].getDecoder();
    if (decoder != null && mZoomControls != null) {
      if (decoder.getZoomLevel() == 9.0f) {
        mZoomControls.setIsZoomInEnabled(false);
      } else if (decoder.getZoomLevel() == 1.0f) {
        mZoomControls.setIsZoomOutEnabled(false);
      } else {
        mZoomControls.setIsZoomOutEnabled(true);
        mZoomControls.setIsZoomInEnabled(true);
      }
    }
  }

  /**
   * Unless tagging, fades in the info and tag panels (except in service mode) and the current
   * picture's hidden face tags, then schedules them to hide after 3 seconds.
   */
  private void updateOnScreenControls() {
    if(Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "updateOnScreenControls()::::isTagsVisible=", isTagsVisible);
    }
    if(!this.isFaceTaggingMode) {
      if (mInfoPanel.getVisibility() == View.GONE && mAppMode != SERVICE_MODE) {
        mInfoPanel.startAnimation(sFadeIn);
        mInfoPanel.setVisibility(View.VISIBLE);
      }
      if (mTagLayout.getVisibility() == View.GONE && mAppMode != SERVICE_MODE) {
        mTagLayout.startAnimation(sFadeIn);
        mTagLayout.setVisibility(View.VISIBLE);
      }

      FaceTagViewInfo faceTagViewInfo;
      if(mImageCache[1] != null && mImageCache[1].mFaceTagViewInfoList != null){
         for(int i=0 ; i<mImageCache[1].mFaceTagViewInfoList.size(); i++){
           faceTagViewInfo = mImageCache[1].mFaceTagViewInfoList.get(i);
           if (faceTagViewInfo.view.getVisibility()== View.INVISIBLE) {
             faceTagViewInfo.view.startAnimation(sFadeIn);
             faceTagViewInfo.view.setVisibility(View.VISIBLE);
           }
         }
      }
      scheduleDismissOnScreenControls();
    }
  }

  /**
   * Fades out both panels and sets slot 1's face tags to INVISIBLE, the state
   * updateOnScreenControls looks for when showing them again.
   */
  private void dismissOnScreenControls() {
    if(Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "arlo::dismissOnScreenControls()::::isTagsVisible=", isTagsVisible);
    }
    if (mInfoPanel.getVisibility() == View.VISIBLE) {
      mInfoPanel.startAnimation(sFadeOut);
      mInfoPanel.setVisibility(View.GONE);
    }
    if (mTagLayout.getVisibility() == View.VISIBLE) {
      mTagLayout.startAnimation(sFadeOut);
      mTagLayout.setVisibility(View.GONE);
    }
    // Hide the face tags of the current image
    FaceTagViewInfo faceTagViewInfo;
    if(mImageCache[1] != null && mImageCache[1].mFaceTagViewInfoList != null){
       for(int i=0 ; i<mImageCache[1].mFaceTagViewInfoList.size(); i++){
         faceTagViewInfo = mImageCache[1].mFaceTagViewInfoList.get(i);
         if (faceTagViewInfo.view.getVisibility()== View.VISIBLE) {
           faceTagViewInfo.view.startAnimation(sFadeOut);
           faceTagViewInfo.view.setVisibility(View.INVISIBLE);
         }
       }
    }
  }

  /**
   * Removing before posting restarts the 3-second timer instead of queuing a second hide.
   */
  private void scheduleDismissOnScreenControls() {
    mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
    mHandler.postDelayed(mDismissOnScreenControlsRunnable, 3000);
  }

  /**
   * Returns a zoomed picture to fit, hides the controls and keeps the screen on. When shuffling,
   * it builds an order that starts with the current picture, resets the browsing index to 0 and
   * decodes the second entry into slot 2. Otherwise slot 2's bitmap is copied to the overlay. The
   * first advance is posted after one interval.
   */
  private void startSlideshow() {
    ImageDecoder decoder = mImageCache[1].getDecoder();
    if (decoder != null && !mImageCache[1].isVideo && decoder.getZoomLevel() != 1.0f) {
      decoder.zoomToLevel(1.0f);
      updateImageView(1);
      updateZoomControls();
    }
    mIsSlideshowPlaying = true;
    dismissOnScreenControls();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (this.mShuffleSlideshow) {
      generateShuffleOrder(true);
      mCurrentPosition = 0;
      // With one item there is no second entry to preload.
      if (mCursorHelper.getCount() > 1) {
        fillImageCacheItem(2, mShuffleOrder[1]);
      }
    } else {
      updateSlideshowView(2);
    }
    mHandler.postDelayed(mSlideshowNextImageRunnable, mSlideshowInterval);
  }

  /**
   * Fills mShuffleOrder with 0 to n - 1, then shuffles it by swapping from the end. When pinned,
   * the current row is swapped to index 0, which then never moves. For 4 rows at position 2 the
   * start is [2, 1, 0, 3]; index 3 then swaps with one of 1 to 3, and index 2 with 1 or 2.
   * Unpinned, index i swaps with a random index below it.
   */
  private void generateShuffleOrder(boolean startAtCurrentImage) {
    if (mCursorHelper.getCount() > 0) {
      Random random = new Random(System.currentTimeMillis());
      mShuffleOrder = new int[mCursorHelper.getCount()];
      int stoppingPoint = 0;
      for (int i=0; i<mShuffleOrder.length; i++) {
        mShuffleOrder[i] = i;
      }
      if (startAtCurrentImage) {
        mShuffleOrder[mCurrentPosition] = 0;
        mShuffleOrder[0] = mCurrentPosition;
        stoppingPoint = 1;
      }
      for (int i = mShuffleOrder.length - 1; i > stoppingPoint; i--) {
        int r = random.nextInt(i) + stoppingPoint;
        int tmp = mShuffleOrder[r];
        mShuffleOrder[r] = mShuffleOrder[i];
        mShuffleOrder[i] = tmp;
      }
    }
  }

  /**
   * Stops the timers and animations, hides the overlay, shows the controls and clears
   * keep-screen-on. A shuffled run maps the browsing index back to its cursor row, which slot 1
   * already shows. Otherwise, slot 2's bitmap, routed to the overlay while playing, is put back
   * into its own view.
   */
  private void stopSlideshow() {
    mIsSlideshowPlaying = false;
    mHandler.removeCallbacks(mSlideshowNextImageRunnable);
    mImageViews[1].clearAnimation();
    mSlideshowView.clearAnimation();
    mSlideshowView.setVisibility(View.GONE);
    mSlideshowView.setImageBitmap(null);
    updateOnScreenControls();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (mShuffleSlideshow && mShuffleOrder != null) {
      // Map the shuffled position back to the real position
      mCurrentPosition = mShuffleOrder[mCurrentPosition];
      if (mCurrentPosition > 0) {
        // The neighbours are refilled from the real row, because during the shuffle they held
        // shuffled entries.
        fillImageCacheItem(0, mCurrentPosition - 1);
      }
      if (mCurrentPosition < mCursorHelper.getCount() - 1) {
        fillImageCacheItem(2, mCurrentPosition + 1);
      }
      mShuffleOrder = null;
    } else {
      updateImageView(2);
    }
  }

  /**
   * Inflates a frame-sized tag view, placed by margins at (x, y) inside a slot layout. A positive
   * contact id prefixes the label with F::. It reassigns the shared faceLayout, faceLayoutCross
   * and faceLayoutName fields to the new view's parts.
   */
  private FaceTagViewInfo createFaceTagView(int x, int y, String name, long friendId) {

    // Create the View
    View view;
    String contactName;

    contactName = ((friendId > 0) ? "F::" + name : name);

    view = View.inflate(this, R.layout.cg_face_tag,null);
    faceLayout = (RelativeLayout) view.findViewById(R.id.face_tag_layout);

    faceLayoutCross = (ImageView) view.findViewById(R.id.tag_cross);
    faceLayoutCross.setVisibility(View.INVISIBLE);

    faceLayoutName = (TextView)view.findViewById(R.id.tag_name);
    faceLayoutName.setText(contactName);

    RelativeLayout.LayoutParams layoutParams = new
    RelativeLayout.LayoutParams(FACE_TAG_STD_HEIGHT_WIDTH, FACE_TAG_STD_HEIGHT_WIDTH);
    layoutParams.leftMargin = x;
    layoutParams.topMargin = y;

    FaceTagViewInfo faceTagViewInfo = new FaceTagViewInfo(faceLayout, layoutParams);

    return faceTagViewInfo;
  }

  /**
   * Moves each of the slot's face tag views from its recorded parent into the slot's layout and
   * records that layout as the new parent in the view's tag. The slot's list must not be null.
   */
  private void updateFaceTags(int viewNum){
    RelativeLayout parent = null;
    FaceTagViewInfo faceTagInfo = null;

    if(Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "updateFaceTags()::viewNum=", viewNum);
    }
    ArrayList<FaceTagViewInfo> faceTagList = mImageCache[viewNum].getFaceTagViewInfoList();
    //now add the FaceTagviewlist
    for(int i=0 ; i<faceTagList.size(); i++){
      faceTagInfo = faceTagList.get(i);
      parent = (RelativeLayout) faceTagInfo.view.getTag();
      if(parent != null){
        if(Logger.isLoggable(TAG,Log.DEBUG)){
          Logger.i(TAG,"Removing this view from the parent");
        }
        parent.removeView(faceTagInfo.view);
      }
      // The stored margins place the view at its tag coordinates within the layout.
      mRelativeLayouts[viewNum].addView(faceTagInfo.view, faceTagInfo.layoutParams);
      faceTagInfo.view.setTag(mRelativeLayouts[viewNum]);
      if(Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "i=", i);
      }
    }
  }

  /**
   * Blanks and hides the buttons in use before updateTags fills them.
   */
  private void cleanTags(){
    for (int i=0; i<mMaxTagCount; ) {
      mTagButtons[i].setText(" ");
      mTagButtons[i++].setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows one button per tag, up to the button count. When there are more tags than buttons, the
   * last button becomes the more entry. With 3 buttons and 5 tags, buttons 0 and 1 show names and
   * button 2 shows the more string with 5 - 3 + 1 = 3, the number of tags not shown by name.
   */
  private void updateTags(int viewNum){

    TagViewInfo TagInfo = null;

    if(Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "updateFaceTags()::viewNum=", viewNum, " mMaxTagCount=", mMaxTagCount);
    }

    //now add the tag list
    ArrayList<TagViewInfo> TagList = mImageCache[viewNum].getTagViewInfoList();
    int tempTagCount = TagList.size();
    if(Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG, "mOrientation = ",mOrientation,"tempTagCount=",tempTagCount);
    }
    for(int i=0  ; i< tempTagCount; i++){
      TagInfo = TagList.get(i);
      mTagButtons[i].setText(TagInfo.mTagName);
      mTagButtons[i].setVisibility(View.VISIBLE);
      mTagButtons[i].setTag(TagInfo);
      if(i == mMaxTagCount -1 && tempTagCount > mMaxTagCount){ //for more button
        String moreString = getResources().getString(R.string.press_for_more, (tempTagCount - mMaxTagCount + 1));
        mTagButtons[mMaxTagCount -1].setText(moreString);
        // A TagViewInfo with a null id makes the shared click listener open the more-tags screen.
        mTagButtons[i].setTag(new TagViewInfo(null,null));
        break;
      }
    }
  }

  /**
   * Shows the slot's best bitmap: the full decode, then the thumbnail, then the placeholder. Only
   * slot 1 also refreshes the tag buttons, face tags and text lines, since they belong to the
   * picture on screen.
   */
  private void updateImageView(int viewNum) {
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.i(TAG,"updateImageView::viewNum=", viewNum);
    }
    if (mImageCache[viewNum].imageDecoder != null) {
      mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].imageDecoder.getOutputBitmap());
    } else if (mImageCache[viewNum].thumbDecoder != null) {
      mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].thumbDecoder.getOutputBitmap());
    } else if (mImageCache[viewNum].defaultImage != null) {
      mImageViews[viewNum].setImageBitmap(mImageCache[viewNum].defaultImage);
    } else {
      mImageViews[viewNum].setImageBitmap(null);
    }

    if ( viewNum == 1 ) {
      cleanTags();
      if(mImageCache[viewNum].mTagViewInfoList != null ){
        updateTags(viewNum);
      }
      if( mImageCache[viewNum].mFaceTagViewInfoList != null){
        updateFaceTags(viewNum);
      }
      mTextLine1.setText(mImageCache[viewNum].mLine1TextValue);
      mTextLine2.setText(mImageCache[viewNum].mLine2TextValue);
    }
    else {
      if(Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "updateImageView::mFaceTagViewInfoList is empty");
      }

    }
    if (mImageCache[viewNum].isVideo) {
      mVideoIndicators[viewNum].setVisibility(View.VISIBLE);
    } else {
      mVideoIndicators[viewNum].setVisibility(View.GONE);
    }
  }

  /**
   * Same bitmap choice as updateImageView, but into the slideshow overlay.
   */
  private void updateSlideshowView(int viewNum) {
    if (mImageCache[viewNum].imageDecoder != null) {
      mSlideshowView.setImageBitmap(mImageCache[viewNum].imageDecoder.getOutputBitmap());
    } else if (mImageCache[viewNum].thumbDecoder != null) {
      mSlideshowView.setImageBitmap(mImageCache[viewNum].thumbDecoder.getOutputBitmap());
    } else if (mImageCache[viewNum].defaultImage != null) {
      mSlideshowView.setImageBitmap(mImageCache[viewNum].defaultImage);
    } else {
      mSlideshowView.setImageBitmap(null);
    }
  }

  /**
   * Used when a decode returned nothing. It reads the picture or video placeholder resource and
   * decodes it into a screen-sized RGB_565 bitmap, stored as the slot's thumbnail decoder.
   */
  private void setDefaultImage(int cacheIndex) {
    // Get default image bytes
    byte[] bytes = null;
    int resId = R.drawable.ic_missing_thumbnail_picture;
    if (Logger.isLoggable(TAG, Log.DEBUG)) {
      Logger.v(TAG, "setDefaultImage");
    }
    if (mImageCache[cacheIndex].isVideo) {
      resId = R.drawable.ic_missing_thumbnail_video;
    }
    InputStream is = getResources().openRawResource(resId);
    try {
      bytes = new byte[is.available()];
      is.read(bytes);
    } catch (IOException e) {
    } finally {
      try {
        is.close();
      } catch (IOException e) {}
    }
    if (bytes != null) {
      // Create new ImageDecoder for default image as thumbnail
      ImageDecoder decoder = new ImageDecoder(bytes, true);
      if (decoder != null) {
        // A new screen-sized bitmap is made for each placeholder; cleanUp recycles it with the
        // slot.
        Bitmap bitmap = Bitmap.createBitmap(mDisplayWidth, mDisplayHeight, Bitmap.Config.RGB_565);
        decoder.setOutputBitmap(bitmap);
        decoder.decode();
        mImageCache[cacheIndex].thumbDecoder = decoder;
      }
    } else {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.e(TAG, "bytes==NULL");
      }
    }
  }

  /**
   * Finds the slot whose pending task id equals id, or returns -1. Cleaned slots hold 0, so
   * results of superseded tasks match no slot.
   */
  private int findItemCacheIndexById(long id) {
    if (mImageCache != null) {
      for (int i=0; i<mImageCache.length; i++) {
        if (id == mImageCache[i].asyncTaskId) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Runs once the overlay has finished animating in. It posts the next advance, rotates the slots
   * left as a swipe would, hides the overlay, moves the browsing index with wrap-around, and loads
   * the picture that comes after.
   */
  private class SlideshowInAnimationListener implements AnimationListener {
    public void onAnimationEnd(Animation _animation) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "Slideshow In animation complete");
      }
      mSlideshowView.clearAnimation();
      mImageViews[1].clearAnimation();
      // The next advance is timed from the end of this transition, so the interval is the still
      // time between transitions.
      mHandler.postDelayed(mSlideshowNextImageRunnable, mSlideshowInterval);
      ImageCacheItem tempCacheItem = mImageCache[0];
      mImageCache[0] = mImageCache[1];
      mImageCache[1] = mImageCache[2];
      mImageCache[2] = tempCacheItem;
      mImageCache[2].cleanUp();
      updateImageView(1);
      updateImageView(0);
      updateImageView(2);
      mSlideshowView.setVisibility(View.GONE);
      mSlideshowView.setImageBitmap(null);
      // The browsing index wraps at the end of the list, which happens only with repeat on, since
      // the runnable stops the show at the last item otherwise.
      mCurrentPosition++;
      if (mCurrentPosition == mCursorHelper.getCount()) {
        mCurrentPosition = 0;
      }

      // mCurrentImagePos is the real cursor row; the shuffle order maps the browsing index to it.
      if (mShuffleSlideshow) {
        mCurrentImagePos = mShuffleOrder[mCurrentPosition];
      } else {
        mCurrentImagePos = mCurrentPosition;
      }
      if (mImageCache[1].isAnimatedGif) {
        mImageCache[1].asyncTaskId = startGifAnimation(mImageCache[1].getDecoder());
      }
      // At the last item without repeat, slot 2 is blanked and nothing more loads; the posted
      // advance then stops the slideshow.
      if (mCurrentPosition >= mCursorHelper.getCount() - 1 && !mAutoRepeatSlideshow) {
        mImageViews[2].setImageBitmap(null);
      } else {
        int nextImagePosition = 0;
        if (mCurrentPosition < mCursorHelper.getCount() - 1) {
          if (mShuffleSlideshow && mShuffleOrder != null) {
            nextImagePosition = mShuffleOrder[mCurrentPosition + 1];
          } else {
            nextImagePosition = mCurrentPosition + 1;
          }
        } else if (mAutoRepeatSlideshow) {
          if (mShuffleSlideshow && mShuffleOrder != null) {
            mShuffleOrder = null;
            generateShuffleOrder(false);
            nextImagePosition = mShuffleOrder[0];
          } else {
            nextImagePosition = 0;
          }
        }
        fillImageCacheItem(2, nextImagePosition);
      }
    }
    public void onAnimationRepeat(Animation _animation) {
    }
    public void onAnimationStart(Animation _animation) {
    }
  }

  private static class SlideshowOutAnimationListener implements AnimationListener {
    /**
     * The out animation only logs; all slot work waits for the in animation.
     */
    public void onAnimationEnd(Animation _animation) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "Slideshow Out animation complete");
      }
    }
    public void onAnimationRepeat(Animation _animation) {
    }
    public void onAnimationStart(Animation _animation) {
    }
  }

  private class OnAnimatedGifFrameLoaded implements OnImageDecoderLoaded {
    /**
     * Each frame is copied out of the decoder's bitmap while holding its lock, then shown in slot
     * 1. The previous copy is recycled only after the view holds the new one. A frame for any
     * other slot cancels its task, since only slot 1 animates.
     */
    public void run(long id, ImageDecoder decoder) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.d(TAG, "OnAnimatedGifFrameLoaded");
      }
      int index = findItemCacheIndexById(id);
      if (index != -1) {
        if (index == 1) {
          Bitmap outBitmap = decoder.getOutputBitmap();
          Bitmap tempBitmap = mImageCache[1].animationBitmap;
          synchronized (outBitmap) {
            mImageCache[1].animationBitmap = Bitmap.createBitmap(outBitmap);
            mImageViews[1].setImageBitmap(mImageCache[1].animationBitmap);
          }
          if (tempBitmap != null) {
            tempBitmap.recycle();
          }
        } else {
          if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "WARNING: Errant animated Gif task found!");
          }
          mImageLoader.cancelTask(id);
        }
      }
    }
  }

  private class OnMainImageLoaded implements OnImageDecoderLoaded {
    /**
     * Stores a finished decode in the slot whose task id matches, or a placeholder when the decode
     * returned null, then shows it. A result that matches no slot comes from a superseded task,
     * and its bitmap is recycled.
     */
    public void run(long id, ImageDecoder decoder) {
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
        Logger.i(TAG, "OnMainImageLoaded()::id=", id);
      }
      int index = findItemCacheIndexById(id);
      if (index != -1) {
        // Clearing the task id marks the slot as no longer waiting; a GIF sets a new id below.
        mImageCache[index].asyncTaskId = 0;
        mImageCache[index].imageDecoder = decoder;
        if (decoder == null) {
          setDefaultImage(index);
        }
        // During a slideshow the next picture (slot 2) goes to the overlay that the next transition
        // animates in; the other slots are shown in their own views.
        if (mIsSlideshowPlaying && index == 2) {
          updateSlideshowView(index);
        } else {
          updateImageView(index);
        }
        // The row recorded when the slot was filled is used, since slots do not map to fixed
        // offsets during a shuffled or wrapping slideshow.
        mImageCache[index].isAnimatedGif = isAnimatedGif(mImageCache[index].imagePosition, decoder);
        // Only slot 1 animates; a neighbouring GIF starts when a scroll or transition makes it
        // current.
        if (index == 1 && mImageCache[index].isAnimatedGif) {
          mImageCache[index].asyncTaskId = startGifAnimation(decoder);
        }
      } else {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          Logger.d(TAG, "OnMainImageLoaded item not found");
        }
        if (decoder != null) {
          decoder.getOutputBitmap().recycle();
        }
      }
    }
  }

  private final class createContactRunnable implements Runnable {
    /**
     * Frame position and size, taken from the frame image's screen rectangle.
     */
    int tagFrameX,width,tagFrameY,height;
    Bitmap mSnapshot;
    public createContactRunnable(int tagFrameX ,int tagFrameY,int w ,int h){
      this.tagFrameX=tagFrameX;
      this.tagFrameY=tagFrameY;
      this.height=h;
      this.width=w;
      mSnapshot = Bitmap.createBitmap(mRelativeLayouts[1].getWidth(), mRelativeLayouts[1].getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(mSnapshot);
      mRelativeLayouts[1].draw(c);
    }
    /**
     * The current slot's layout is snapshotted on the UI thread when this runnable is built. Off
     * the UI thread, run copies the frame region into a square of side width. A 150 by 200 frame
     * is squeezed to 150 by 150.
     */
    public void run() {
      if(Logger.isLoggable(TAG,Log.DEBUG)){
      }
      Bitmap mCroppedImage = Bitmap.createBitmap(width,width, Bitmap.Config.RGB_565);
      Canvas c1 = new Canvas(mCroppedImage);
      c1.drawBitmap(mSnapshot, new Rect(tagFrameX, tagFrameY, tagFrameX+width, tagFrameY+height), new Rect(0,0,width,width), null);
      // Saved as a new media item beside the current picture; uri is null if saving failed.
      Uri uri = saveBitmapInNewFile(mCroppedImage);
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setDataAndType(uri, mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      intent.putExtra("mimeType", mCursorHelper.getMimeTypeFromCursor(mCurrentImagePos));
      if (mLaunchingContactDialog != null) {
        mLaunchingContactDialog.dismiss();
      }
      startActivity(intent);
    }
  }

  /**
   * Clears finished fade animations from the pan window and both panels.
   */
  private class OnScreenControlsAnimationListener implements AnimationListener {
    public void onAnimationEnd(Animation _animation) {
      mPanWindow.clearAnimation();
      mTagLayout.clearAnimation();
      mInfoPanel.clearAnimation();
    }

    public void onAnimationRepeat(Animation _animation) {
    }
    public void onAnimationStart(Animation _animation) {
    }
  }
}
