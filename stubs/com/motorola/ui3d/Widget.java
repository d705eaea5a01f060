/*
 * Stand-in for the platform's com.motorola.ui3d.Widget (an item of the 3-D engine): a rectangle of
 * the set dimensions, placed by its Locator at its alignment point (the middle unless set). It shows
 * its cache bitmap stretched to its dimensions, or what onDraw draws when it has no cache. A widget
 * with zero dimensions is not drawn. The rendering options are flags kept for the engine.
 */
package com.motorola.ui3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Widget {

    public interface AnimationListener {
        void onAnimationStart(Widget src);

        void onAnimationEnd(Widget src);
    }

    /** Perspective: a length at depth z looks VIEWING_DISTANCE / (VIEWING_DISTANCE + z) as long. */
    static final float VIEWING_DISTANCE = 576f;

    private static final Paint sPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    WidgetGroup mParent;
    World3D mWorld;
    private Locator mLocator = new Locator();
    private int mWidth;
    private int mHeight;
    private int mAlignX = -1;
    private int mAlignY = -1;
    private int mRenderingOptions;
    private Bitmap mCache;

    public void setDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
        invalidate();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setAlignmentPoint(int x, int y) {
        mAlignX = x;
        mAlignY = y;
    }

    public Locator getLocator() {
        return mLocator;
    }

    public void setLocator(Locator locator) {
        mLocator = locator;
        invalidate();
    }

    public int getRenderingOptions() {
        return mRenderingOptions;
    }

    public void setRenderingOptions(int options) {
        mRenderingOptions = options;
    }

    public void setCache(Bitmap bitmap) {
        mCache = bitmap;
        invalidate();
    }

    public Bitmap getCachedBitmap() {
        return mCache;
    }

    /** The cache stays in memory here, so there is no handle to take on it. */
    public void getCachedBitmapHandle() {
    }

    /** Drops the cache; the widget then shows what onDraw draws. */
    public void destroyCaches() {
        mCache = null;
        invalidate();
    }

    /** Redraws the world view this widget is shown in. */
    public void invalidate() {
        Widget root = this;
        while (root.mParent != null) {
            root = root.mParent;
        }
        if (root.mWorld != null) {
            root.mWorld.getView().postInvalidate();
        }
    }

    public void onDraw(Canvas canvas) {
    }

    /** Draws the widgets farthest (largest z) first. */
    static void drawAll(Canvas canvas, List<? extends Widget> widgets) {
        List<Widget> order = new ArrayList<Widget>(widgets);
        Collections.sort(order, new Comparator<Widget>() {
            public int compare(Widget a, Widget b) {
                return Float.compare(b.mLocator.mZ, a.mLocator.mZ);
            }
        });
        for (Widget w : order) {
            w.draw(canvas);
        }
    }

    /** Draws the widget at its locator, in the coordinates of its parent. */
    void draw(Canvas canvas) {
        Locator l = mLocator;
        float depth = VIEWING_DISTANCE / (VIEWING_DISTANCE + l.mZ);
        int save = canvas.save();
        canvas.translate(l.mX, l.mY);
        canvas.rotate(l.mAngleZ);
        canvas.scale(depth * l.mScaleX / 100f, depth * l.mScaleY / 100f);
        drawContent(canvas);
        canvas.restoreToCount(save);
    }

    void drawContent(Canvas canvas) {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        canvas.translate(-(mAlignX < 0 ? mWidth / 2 : mAlignX), -(mAlignY < 0 ? mHeight / 2 : mAlignY));
        Bitmap cache = mCache;
        if (cache != null && !cache.isRecycled()) {
            canvas.drawBitmap(cache, null, new Rect(0, 0, mWidth, mHeight), sPaint);
        } else {
            canvas.clipRect(0, 0, mWidth, mHeight);
            onDraw(canvas);
        }
    }

    /** Steps the widget's animations to the given time; true while any still runs. */
    public boolean animate(long time) {
        return false;
    }
}
