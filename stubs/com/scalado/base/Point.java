/*
 * Stand-in for the imaging engine's com.scalado.base.Point: an integer x, y position.
 */
package com.scalado.base;

public class Point {
    private int mX;
    private int mY;

    public Point() {
    }

    public Point(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public void setX(int x) {
        mX = x;
    }
}
