/*
 * Base UI state for viewing remote media one item at a time. It turns single-touch and multi-touch
 * gestures into zoom, pan and rotation of the center image, and into horizontal paging across the
 * activity's three-slot image strip. It also toggles the action bar between shown and a hidden
 * "clean mode". onTouch feeds every event to the multi-touch detector first, then, only when no
 * multi-touch gesture is active, to the single-touch detector and its own drag handling.
 * beginMultiTouch and endMultiTouch bracket pinch and twist gestures and share mRotateAngle,
 * mAllowHaptics and the zoom center with onPinch. mScrollAmount and mFlingVelocity carry a drag
 * from ACTION_DOWN to its decision on ACTION_UP.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedgallery.model.AbstractEntityCursor;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.ImageDecoder;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.List;

/**
 * Abstract UI state for remote media viewing.
 * Index 1 of the activity's image cache and image views is the currently shown item.
 */
public abstract class AbstractRemoteMediaViewerUIState extends AbstractUIState
implements FillImageCacheItemInterface, TouchNGestureInterface,
        ActionBarInterface, SmoothScrollStateInterface, CurrentPositionInterface  {

    public static final String TAG = "ARMVUIState";

    /**
     * Cursor returned by getCurrentCursor; its count bounds forward paging and the rubber-band
     * edge in onTouch.
     */
    protected AbstractEntityCursor mCursor;
    /**
     * Position reported through CurrentPositionInterface; the paging checks in onTouch read the
     * activity's own mCurrentPosition instead.
     */
    public int mCurrentPosition = 0;

    protected ImageView mMoreButton;
    /**
     * Twist angle in degrees for the current multi-touch gesture; reset in beginMultiTouch and
     * snapped to quarter turns in endMultiTouch.
     */
    protected float mRotateAngle = 0;
    /**
     * Lets onPinch vibrate once when a zoom limit is hit; re-enabled at the start of each
     * multi-touch gesture.
     */
    protected boolean mAllowHaptics = true;
    /**
     * Previous touch point, used to turn each move event into a delta.
     */
    protected float mLastTouchX = 0;
    protected float mLastTouchY = 0;
    /**
     * Horizontal velocity recorded by onFling; cleared on ACTION_DOWN and after ACTION_UP, and
     * forced to zero when the image is zoomed.
     */
    protected float mFlingVelocity = 0;
    /**
     * Signed sum of horizontal drag deltas; positive when the finger moved left, which pages
     * forward.
     */
    protected int mScrollAmount = 0;
    /**
     * Pinch focus fixed for the whole gesture; -1 means not yet captured, and endMultiTouch resets
     * it.
     */
    protected float mZoomCenterX = -1;
    protected float mZoomCenterY = -1;
    protected int mQueryType = 0;
    protected String mQueryId = null;
    protected long mAlbumId = 0L;
    protected boolean mIsImage = true;
    protected String mServerId = null;
    protected String mFileId = null;
    protected List<ZumoCombinedAggregate> mListData = null;

    protected int mYear = MediaCursorFactory.UNDEFINED;
    protected int mMonth = MediaCursorFactory.UNDEFINED;
    protected int mWeek = MediaCursorFactory.UNDEFINED;
    protected int mDay = MediaCursorFactory.UNDEFINED;

    /**
     * True while the user has hidden the controls; hideActionBar with enterCleanMode sets it and
     * showActionBar clears it.
     */
    protected boolean mCleanMode = false;

    /**
     * Fetched lazily from the activity the first time a vibration is needed.
     */
    private Vibrator mVibrator;

    /**
     * Fade animations, played only when hide or show is asked to animate.
     */
    protected Animation sFadeIn = null;
    protected Animation sFadeOut = null;

    /**
     * Vibration patterns in the Vibrator.vibrate(long[], int) form of alternating off and on
     * durations in milliseconds.
     */
    private final long[] sZoomStopPattern = new long[]{0, 12, 12, 12};
    private final long[] sFirstLastPattern = new long[]{0, 8};

    /**
     * Zoom levels relative to the fitted image; onPinch recognizes BASE_ZOOM and MAX_ZOOM only by
     * exact equality with the decoder's level.
     */
    public static final float BASE_ZOOM = 1.0f;
    public static final float DOUBLE_TAP_ZOOM = 3.5f;
    public static final float ZOOM_JUMP = 7.0f;
    public static final float MAX_ZOOM = 9.0f;

    /**
     * Fling velocity magnitude beyond which ACTION_UP pages even if the drag was short.
     */
    public static final int FLING_THRESHOLD = 100;


    /**
     * Contructor
     * @param cls
     * @param backgroundHandler
     */
    protected AbstractRemoteMediaViewerUIState(Class<? extends Object> cls,
            int queryType, long albumId, String queryId,
            int year, int month, int week, int day,
            boolean isImage, String serverId, String fileId,
            List<ZumoCombinedAggregate> listData,
            Handler backgroundHandler) {
        // Only stores the query, date and item identifiers in the protected fields; no cursor is
        // opened here.
        super(cls, backgroundHandler);

        mQueryType = queryType;
        mQueryId = queryId;
        mAlbumId = albumId;

        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;

        mIsImage = isImage;
        mServerId = serverId;
        mFileId = fileId;
        mListData = listData;
    }


    @Override
    public Cursor getCurrentCursor() {
        return mCursor;
    }

    /**
     * Runs its setup once per gesture, guarded by the activity's mIsMultiTouch flag, which
     * endMultiTouch clears.
     */
    @Override
    public void beginMultiTouch(MediaViewerActivity activity) {
        // Does this activity care about multiple touches?
        if (!activity.mIsMultiTouch) {
            // multi-touch is purposely passed to more than just ImageView, so clear any input that
            // came from the single touch gesture detector (such as hold/scroll)
            activity.mGestureDetector.onTouchEvent(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));

            // Rotation and haptics start fresh for each gesture.
            mRotateAngle = 0;
            activity.mIsMultiTouch = true;
            mAllowHaptics = true;
            if (activity.mCurrentImage != null
                    && activity.mImageCache[1].isVideo == false
                    && activity.mImageCache[1].isAnimatedGif == false) {
                // A single-touch drag may have left the strip part-way scrolled, so it snaps back
                // to the center slot at offset width plus padding.
                activity.mImageContainer.smoothScrollTo(
                        activity.mDisplayWidth + activity.sPadding, 0);

                ImageDecoder mainDecoder = activity.mImageCache[1].getDecoder();
                if (mainDecoder != null) {
                    // Hides without animation and without entering clean mode, so endMultiTouch
                    // can bring the bar back once zoom returns to base.
                    hideActionBar(activity, false, false);
                    float currentZoom = mainDecoder.getZoomLevel();
                    float panX = mainDecoder.getPanX();
                    float panY = mainDecoder.getPanY();

                    // compensate decoder for any accumulated precision loss to avoid flickers
                    mainDecoder.zoomAndPanTo(currentZoom, panX, panY);
                }
            }
        }
    }

    /**
     * Clears the gesture flag and zoom center, applies any rotation snapped to a quarter turn,
     * then restores the action bar and syncs the decoders' zoom and pan.
     */
    @Override
    public void endMultiTouch(MediaViewerActivity activity) {
        // Did multi-touch start?
        if (activity.mIsMultiTouch) {
            activity.mIsMultiTouch = false;
            mZoomCenterX = -1;
            mZoomCenterY = -1;
            // applies only to image files
            if (mRotateAngle != 0) {
                // (int) applies to mRotateAngle before dividing, and a remainder beyond 70 rounds
                // outward. Example: 165 gives retval 1 and remainder 75, so 180 degrees; 160 gives
                // remainder 70, so 90 degrees; -100 gives retval -1 and remainder -10, so -90
                // degrees.
                int retval = (int) mRotateAngle / 90 % 4;
                int remainder = (int)mRotateAngle % 90;
                int additionalRot = 0;
                if (remainder > 70) {
                    additionalRot = retval + 1;
                } else if (remainder < -70) {
                    additionalRot = retval - 1;
                } else {
                    additionalRot = retval;
                }
                int actualDegrees = 0;
                if (additionalRot == 0) {
                    // Do nothing
                } else {
                    actualDegrees = additionalRot*90;
                }
                mRotateAngle = 0;
                // The thumb and full decoders may be one object, so each distinct decoder is
                // rotated and re-decoded once.
                ImageDecoder mainDecoder = activity.mImageCache[1].thumbDecoder;
                ImageDecoder fullDecoder = activity.mImageCache[1].getDecoder();
                if (fullDecoder != null
                        && activity.mImageCache[1].isVideo == false
                        && activity.mImageCache[1].isAnimatedGif == false) {
                    if (actualDegrees != 0) {
                        // rotate full decoder
                        fullDecoder.rotate(actualDegrees);
                        fullDecoder.decode();
                        if (fullDecoder == mainDecoder) {
                            activity.mImageCache[1].rotated = actualDegrees;
                        }
                        // also apply rotation to main decoder (if not the same)
                        if (mainDecoder != null && mainDecoder != fullDecoder) {
                            mainDecoder.rotate(actualDegrees);
                            mainDecoder.decode();
                        }
                    }
                }
                // Refreshed whenever any twist happened, even one that rounded to zero.
                activity.updateImageView(1);
            }
            if (activity.mCurrentImage != null
                    && activity.mImageCache[1].isVideo == false) {
                ImageDecoder mainDecoder = activity.mImageCache[1].thumbDecoder;
                ImageDecoder fullDecoder = activity.mImageCache[1].getDecoder();
                if (fullDecoder != null) {
                    if (activity.mImageCache[1].isAnimatedGif == false) {
                        // The bar returns only when the gesture ended back at base zoom and the
                        // user had not hidden the controls.
                        if (fullDecoder.getZoomLevel() == BASE_ZOOM && mCleanMode == false) {
                            showActionBar(activity, false);
                        }
                        // onPinch drives the thumb decoder when one exists, so the full decoder is
                        // given its final zoom and pan.
                        if (mainDecoder != null && fullDecoder != mainDecoder) {
                            float currentZoom = mainDecoder.getZoomLevel();
                            float panX = mainDecoder.getPanX();
                            float panY = mainDecoder.getPanY();
                            // compensate decoder for any accumulated precision loss to avoid flickers
                            fullDecoder.zoomAndPanTo(currentZoom, panX, panY);
                        }
                    } else {
                        // Animated GIFs cannot be zoomed.
                        if (mainDecoder != null && mainDecoder.getZoomLevel() != BASE_ZOOM) {
                            mainDecoder.zoomTo(BASE_ZOOM);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUIScreenTimeout(MediaViewerActivity activity) {
        hideActionBar(activity, true, true);
    }

    /**
     * Always cancels the pending auto-dismiss. enterCleanMode takes effect even when the bar is
     * already hidden.
     */
    protected void hideActionBar(MediaViewerActivity activity,
            boolean withAnimation, boolean enterCleanMode) {
        activity.removeDismissOnScreenControlsRunnable();
        if (enterCleanMode) {
            mCleanMode = true;
        }
        if (activity.mActionBarLayout != null
                && activity.mActionBarLayout.getVisibility() == View.VISIBLE) {
            if (withAnimation) {
                activity.mActionBarLayout.startAnimation(sFadeOut);
            }
            activity.mActionBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the bar is GONE: it re-arms the auto-dismiss timer and leaves clean mode.
     * Calling it while the bar is visible changes nothing.
     */
    protected void showActionBar(MediaViewerActivity activity, boolean withAnimation) {
        if (activity.mActionBarLayout != null
                && activity.mActionBarLayout.getVisibility() == View.GONE) {
            if (withAnimation) {
                activity.mActionBarLayout.startAnimation(sFadeIn);
            } else {
                // Drops any running fade so the bar appears at once.
                activity.mActionBarLayout.clearAnimation();
            }
            activity.mActionBarLayout.setVisibility(View.VISIBLE);
            activity.scheduleDismissOnScreenControls();
            mCleanMode = false;
        }
    }

    /**
     * Toggles the controls, and always consumes the tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MediaViewerActivity activity, MotionEvent e) {
        if (mCleanMode) {
            showActionBar(activity, false);
        } else {
            hideActionBar(activity, false, true);
        }
        return true;
    }

    @Override
    public void onStartSlideshow(MediaViewerActivity activity) {
        hideActionBar(activity, false, true);
    }

    @Override
    public void onStopSlideshow(MediaViewerActivity activity) {
        showActionBar(activity, false);
    }

    public void onDismissUI(MediaViewerActivity activity) {
        hideActionBar(activity, true, true);
    }

    /**
     * adj is the scale factor for this step, applied on top of the current zoom. Images only;
     * prefers the thumb decoder and falls back to the full one.
     */
    @Override
    public void onPinch(MediaViewerActivity activity, float adj, float focusX, float focusY) {
        // Only works on pics here.
        if (activity.mCurrentImage == null ||
                activity.mImageCache[1].isVideo ||
                activity.mImageCache[1].isAnimatedGif) {
            return;
        }

        ImageDecoder mainDecoder = activity.mImageCache[1].thumbDecoder;
        if (mainDecoder == null) {
            mainDecoder = activity.mImageCache[1].getDecoder();
        }
        if (mainDecoder == null) {
            return;
        }

        float currentZoom = mainDecoder.getZoomLevel();
        // A step outward at MAX_ZOOM or inward at BASE_ZOOM does not zoom; it vibrates at most
        // once per gesture.
        if ((adj > 1.0f && currentZoom == MAX_ZOOM) ||
                (adj < 1.0f && currentZoom == BASE_ZOOM)) {
            // Stop at max or min zoom level and vibrate
            if (mAllowHaptics) {
                if (mVibrator == null) {
                    mVibrator = (Vibrator) activity.getSystemService(
                            Context.VIBRATOR_SERVICE);
                }
                // A repeat index of -1 plays the pattern once.
                mVibrator.vibrate(sZoomStopPattern, -1);
                // Once we hit max zoom, disable haptics until we start
                // scaling again.
                mAllowHaptics = false;
            }
        } else {
            // Store the pinch location if it hasn't been stored yet.
            if ((mZoomCenterX < 0 || mZoomCenterY < 0)) {
                mZoomCenterX = focusX;
                mZoomCenterY = focusY;
            }
            // Pans so the captured focus point stays put while scaling. Example: width 1080 gives
            // center 540; with focus 740 and adj 1.1, dx = -((540 - 740) * 0.1) = 20.
            final float dx = -((activity.mDisplayWidth / 2 - mZoomCenterX) * (adj - 1.0f));
            final float dy = -((activity.mDisplayHeight / 2 - mZoomCenterY) * (adj - 1.0f));
            // Scale by adj.
            mainDecoder.zoomTo(mainDecoder.getZoomLevel() * adj);
            mainDecoder.panBy(dx, dy);
            // Padding from BGUtils is recomputed for the new zoom on every step, before the center
            // view's bitmap is replaced.
            int padding = BGUtils.calculatePadding(MediaViewerActivity.FRAME_SZ, BASE_ZOOM, activity.mDisplayWidth,
                    activity.mDisplayHeight , mainDecoder.getZoomLevel());
            activity.mImageViews[1].
                setPadding(padding, padding, padding, padding);
            activity.mImageViews[1].setImageBitmap(
                    mainDecoder.getOutputBitmap());
        }
    }

    /**
     * Subclasses must handle the twist gesture themselves.
     */
    @Override
    public abstract void onTwist(MediaViewerActivity activity, float angle, float focusX, float focusY);

    /**
     * Glide, flick and tap-up are ignored in this state.
     */
    @Override
    public void onGlide(MediaViewerActivity activity, float focusX, float focusY) {
    }

    @Override
    public void onFlick(MediaViewerActivity activity, float velocityX, float velocityY) {
    }

    @Override
    public void onTapUp(MediaViewerActivity activity) {
    }

    /**
     * Toggles between BASE_ZOOM and DOUBLE_TAP_ZOOM; any non-base level, including one reached by
     * pinching, resets to base. Always consumes the tap.
     */
    @Override
    public boolean onDoubleTap(MediaViewerActivity activity, MotionEvent e) {
        ImageDecoder mainDecoder = activity.mImageCache
                [1].getDecoder();
        if (mainDecoder == null || activity.mImageCache[1].isVideo ||
                activity.mImageCache[1].isAnimatedGif) {
            // But not on GIFs, because they cannot be panned yet.
            return true;
        } else {
            if (mainDecoder.getZoomLevel() == BASE_ZOOM) {
                // Consideration should be given to focus location,
                // because that is where the user wanted to touch.
                hideActionBar(activity, false, mCleanMode);
                mainDecoder.zoomToPoint(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            } else {
                // Reset zoom level.
                if (mCleanMode == false) {
                    showActionBar(activity, false);
                }
                mainDecoder.zoomTo(BASE_ZOOM);
            }
            int padding = BGUtils.calculatePadding(MediaViewerActivity.FRAME_SZ, BASE_ZOOM, activity.mDisplayWidth,
                    activity.mDisplayHeight , mainDecoder.getZoomLevel());
            activity.mImageViews[1].
                setPadding(padding, padding, padding, padding);
            activity.updateImageView(1);
        }
        return true;
    }

    /**
     * Only records the horizontal velocity and does not consume the event; the paging decision
     * uses it in onTouch's ACTION_UP branch.
     */
    @Override
    public boolean onFling(MediaViewerActivity activity, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.v(TAG, "onFling() +");
        mFlingVelocity = velocityX;
        return false;
    }

    /**
     * Returns true for down, move and up when not in multi-touch. Other actions return the
     * multi-touch detector's result, or false when no multi-touch gesture is active.
     */
    @Override
    public boolean onTouch(MediaViewerActivity activity, View v, MotionEvent event) {
        boolean retval = false;
        // The multi-touch detector sees every event, so it can start or end a gesture at any
        // point.
        if (activity.mMultiTouchGestureDetector != null) {
            retval = activity.mMultiTouchGestureDetector.onTouchEvent(event);
        }

        // While a pinch or twist is active, the single-touch detector and dragging are skipped
        // entirely.
        if (activity.mIsMultiTouch) {
            // Do nothing here, reserved for multi-touch operation.
        } else {
            if (activity.mGestureDetector != null) {
                activity.mGestureDetector.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = event.getX();
                    mLastTouchY = event.getY();
                    mFlingVelocity = 0;
                    retval = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();
                    // Deltas are previous minus current, so moving the finger left gives positive
                    // dx.
                    final float dx = mLastTouchX - x;
                    final float dy = mLastTouchY - y;
                    mLastTouchX = x;
                    mLastTouchY = y;
                    ImageDecoder mainDecoder = activity.mImageCache
                            [1].getDecoder();
                    // A zoomed image pans instead of paging. When the decoder reports it cannot
                    // pan further in the drag's direction, the strip also scrolls by a third of dx
                    // to hint at the next item.
                    if (mainDecoder != null
                            && mainDecoder.getZoomLevel() > BASE_ZOOM
                            && activity.mImageCache[1].isVideo == false) {
                        // re-align HFV
                        // Pan in the appropriate direction
                        if (dx < 0
                                && mainDecoder.canPan(2) == false) {
                            mScrollAmount += (int)dx;
                            activity.mImageContainer.scrollBy((int)dx / 3, 0);
                        } else if (dx > 0
                                && mainDecoder.canPan(3) == false) {
                            mScrollAmount += (int)dx;
                            activity.mImageContainer.scrollBy((int)dx / 3, 0);
                        }
                        mainDecoder.panBy(dx, dy);
                        activity.updateImageView(1);
                    } else {
                        // re-align HFV
                        mScrollAmount += (int) dx;
                        // The rubber band applies only at the first item when dragging right, or
                        // the last when dragging left, once the strip reaches the center slot.
                        // Example: mScrollAmount -150 gives adjust 150/30 + 2 = 7, so a dx of -21
                        // scrolls -3. It vibrates on every such move.
                        if ((activity.mCurrentPosition == 0
                                && dx < 0
                                && activity.mImageContainer.getScrollX() <=
                                        activity.mDisplayWidth + activity.sPadding)
                                || (activity.mCurrentPosition == getCurrentCursor().getCount() - 1
                                && dx > 0
                                && activity.mImageContainer.getScrollX() >= activity.mDisplayWidth
                                    + activity.sPadding)) {
                            // Add some rubber-band tension
                            final int adjust = Math.abs(mScrollAmount) / 30 + 2;
                            activity.mImageContainer.scrollBy((int) (dx / adjust), 0);
                            if (mVibrator == null) {
                                mVibrator = (Vibrator) activity.getSystemService(
                                        Context.VIBRATOR_SERVICE);
                            }
                            mVibrator.vibrate(sFirstLastPattern, -1);
                        } else {
                            activity.mImageContainer.scrollBy((int) dx, 0);
                        }
                        // Dragging keeps visible controls alive by re-arming their auto-dismiss
                        // timer.
                        if (mCleanMode == false) {
                            activity.scheduleDismissOnScreenControls();
                        }
                    }
                    retval = true;
                    break;
                // Decides between next, previous and snap back using the total drag and the fling
                // velocity, then clears both.
                case MotionEvent.ACTION_UP:
                    final float x2 = event.getX();
                    final float y2 = event.getY();
                    final float dx2 = mLastTouchX - x2;
                    mLastTouchX = x2;
                    mLastTouchY = y2;
                    mScrollAmount += (int) dx2;
                    boolean needsReset = false;
                    mainDecoder = activity.mImageCache
                            [1].getDecoder();
                    // A zoomed image never pages on release; it only snaps the strip back.
                    if (mainDecoder != null
                            && mainDecoder.getZoomLevel() > BASE_ZOOM
                            && activity.mImageCache[1].isVideo == false) {
                        needsReset = true;
                        // If user tries to fling, just recenter.
                        mFlingVelocity = 0;
                    }
                    // Pages forward past three fifths of the width, for example 648 px on a 1080
                    // px screen, or on a leftward fling faster than FLING_THRESHOLD.
                    if (!needsReset
                            && getCurrentCursor() != null
                            && !getCurrentCursor().isClosed()
                            && activity.mCurrentPosition < getCurrentCursor().getCount() - 1
                            && (mScrollAmount > 3 * activity.mDisplayWidth / 5
                                    || mFlingVelocity < -FLING_THRESHOLD)) {
                        if (mCleanMode == false) {
                            showActionBar(activity, false);
                        }
                        activity.goToNextImage();
                    } else if (!needsReset
                            && activity.mCurrentPosition > 0
                            && (mScrollAmount < -3 * activity.mDisplayWidth / 5
                                    || mFlingVelocity > FLING_THRESHOLD)) {
                        if (mCleanMode == false) {
                            showActionBar(activity, false);
                        }
                        activity.goToPreviousImage();
                    } else if (mScrollAmount != 0) {
                        // Snap back if they haven't scrolled so far or
                        // haven't reached the end of a set.
                        activity.mImageContainer.smoothScrollTo(
                                activity.mDisplayWidth + activity.sPadding, 0);
                    }
                    mScrollAmount = 0;
                    mFlingVelocity = 0;
                    retval = true;
                    break;
                // Other actions, such as cancel, are not consumed and leave mScrollAmount as it
                // is.
                default:
                    retval = false;
                    break;
            }
        }
        return retval;
    }

    /**
     * Returns the current position
     *
     * @return current position
     */
    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Set the current position
     *
     * @param currentPosition
     */
    @Override
    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    /**
     * Check if entity is video
     *
     * @param entity
     * @return true if entity is video
     */
    public static boolean isVideo(MediaEntity entity) {
        String mimeType = entity.getMimeType();
        // Any MIME type starting with video, such as video/mp4, counts; a null type counts as not
        // video.
        if (mimeType != null && mimeType.startsWith("video")) {
            return true;
        }
        return false;
    }

}
