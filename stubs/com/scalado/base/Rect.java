/*
 * Stand-in for the imaging engine's com.scalado.base.Rect: the size of an area (a screen's canvas).
 */
package com.scalado.base;

public class Rect {
    private final int mWidth;
    private final int mHeight;

    public Rect(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
