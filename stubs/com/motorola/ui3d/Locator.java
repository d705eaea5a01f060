/*
 * Stand-in for the platform's com.motorola.ui3d.Locator: where a widget sits in the world (x, y
 * from the middle of the world view, y down; z away from the viewer), its rotation about z in
 * degrees and its scaling in percent. Changes apply at once: the stand-in does not animate, so
 * duration and interpolation mode are only kept.
 */
package com.motorola.ui3d;

public class Locator {
    float mX;
    float mY;
    float mZ;
    float mAngleZ;
    float mScaleX = 100f;
    float mScaleY = 100f;
    float mScaleZ = 100f;
    int mDuration;
    int mInterpolationMode;

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setZ(float z) {
        mZ = z;
    }

    public void setAngleZ(float degrees) {
        mAngleZ = degrees;
    }

    public void setLocation(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public void setScaling(float sx, float sy, float sz) {
        mScaleX = sx;
        mScaleY = sy;
        mScaleZ = sz;
    }

    public void setDuration(int durationMs) {
        mDuration = durationMs;
    }

    public void setInterpolationMode(int mode) {
        mInterpolationMode = mode;
    }
}
