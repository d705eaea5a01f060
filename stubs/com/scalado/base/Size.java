/*
 * Stand-in for the imaging engine's com.scalado.base.Size: a width and height in pixels.
 */
package com.scalado.base;

public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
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
