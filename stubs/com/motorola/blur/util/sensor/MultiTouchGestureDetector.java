/*
 * Stand-in for the platform's com.motorola.blur.util.sensor.MultiTouchGestureDetector: follows the
 * first two pointers and reports, per move, the change of their distance as a pinch ratio and the
 * change of the angle of the line between them as a twist (degrees), both about their midpoint.
 */
package com.motorola.blur.util.sensor;

import android.view.MotionEvent;

public class MultiTouchGestureDetector {

    public static class SimpleOnMultiTouchGestureListener {
        public void onPinch(float ratio, float focusX, float focusY) {
        }

        public void onTwist(float angleDelta, float focusX, float focusY) {
        }

        public void beginMultiTouch() {
        }

        public void endMultiTouch() {
        }
    }

    private final SimpleOnMultiTouchGestureListener mListener;
    private boolean mInMultiTouch;
    private float mLastDistance;
    private float mLastAngle;

    public MultiTouchGestureDetector(SimpleOnMultiTouchGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInMultiTouch && event.getPointerCount() >= 2) {
                    mInMultiTouch = true;
                    mLastDistance = distance(event);
                    mLastAngle = angle(event);
                    mListener.beginMultiTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInMultiTouch && event.getPointerCount() >= 2) {
                    float fx = (event.getX(0) + event.getX(1)) / 2f;
                    float fy = (event.getY(0) + event.getY(1)) / 2f;
                    float d = distance(event);
                    if (mLastDistance > 0f && d > 0f && d != mLastDistance) {
                        mListener.onPinch(d / mLastDistance, fx, fy);
                    }
                    mLastDistance = d;
                    float a = angle(event);
                    float delta = a - mLastAngle;
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    if (delta != 0f) {
                        mListener.onTwist(delta, fx, fy);
                    }
                    mLastAngle = a;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInMultiTouch) {
                    mInMultiTouch = false;
                    mListener.endMultiTouch();
                    return true;
                }
                break;
            default:
                break;
        }
        return mInMultiTouch;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
