/*
 * Declares the touch and gesture callbacks a media viewer state handles, each given the
 * MediaViewerActivity it acts on: raw touches, single and double taps, multi-touch begin and end
 * with pinch and twist in between, tap-up, flicks, flings and glides.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.view.MotionEvent;
import android.view.View;

import com.motorola.connectedgallery.userinterface.MediaViewerActivity;

public interface TouchNGestureInterface {

    boolean onTouch(MediaViewerActivity mediaViewerActivity, View view, MotionEvent event);

    boolean onSingleTapConfirmed(MediaViewerActivity mediaViewerActivity, MotionEvent event);

    boolean onDoubleTap(MediaViewerActivity mediaViewerActivity, MotionEvent event);

    void beginMultiTouch(MediaViewerActivity mediaViewerActivity);

    void onPinch(MediaViewerActivity mediaViewerActivity, float scale, float focusX, float focusY);

    void onTwist(MediaViewerActivity mediaViewerActivity, float angle, float focusX, float focusY);

    void endMultiTouch(MediaViewerActivity mediaViewerActivity);

    void onTapUp(MediaViewerActivity mediaViewerActivity);

    void onFlick(MediaViewerActivity mediaViewerActivity, float velocityX, float velocityY);

    /**
     * Apart from the leading activity, this has the same parameters as
     * GestureDetector.OnGestureListener.onFling: the first down event, the current move event and
     * the two velocities.
     */
    boolean onFling(MediaViewerActivity mediaViewerActivity, MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY);

    void onGlide(MediaViewerActivity mediaViewerActivity, float distanceX, float distanceY);
}
