/*
 * Stand-in for the imaging engine's com.scalado.caps.screen.Screen: a viewport onto a session's
 * (rotated) image, drawn into an RGB_565 Image with android.graphics (Matrix, Canvas).
 * Zoom 1 fits the whole image into the canvas; the view centre ("point") is in session (image)
 * coordinates and stays where the image covers the canvas; pan runs from -1 (left/top edge) to 1
 * (right/bottom edge) over the room the zoom leaves.
 */
package com.scalado.caps.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Point;
import com.scalado.base.Rect;
import com.scalado.base.Size;
import com.scalado.caps.Session;

import java.io.IOException;

public class Screen {
    public enum RenderMode {
        SPEED, QUALITY
    }

    private final Session mSession;
    private final Image mImage;
    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint = new Paint();
    private float mZoom = 1f;
    private float mCx = Float.NaN;
    private float mCy = Float.NaN;

    public Screen(Session session, Image image) {
        mSession = session;
        mImage = image;
        mWidth = image.getDimensions().getWidth();
        mHeight = image.getDimensions().getHeight();
    }

    public Session getSession() {
        return mSession;
    }

    public Size getDimensions() {
        return new Size(mWidth, mHeight);
    }

    public Rect getCanvas() {
        return new Rect(mWidth, mHeight);
    }

    public void setRenderMode(RenderMode mode) {
        mPaint.setFilterBitmap(mode == RenderMode.QUALITY);
    }

    public void setDitheringEnabled(boolean enabled) {
        mPaint.setDither(enabled);
    }

    /** Rendering is not cached between pans here, so this changes nothing. */
    public void setPanCacheEnabled(boolean enabled) {
    }

    private boolean turned() {
        return mSession.getRotation().ordinal() % 2 == 1;
    }

    private float imageWidth() {
        Size s = mSession.getDecoder().getDimensions();
        return turned() ? s.getHeight() : s.getWidth();
    }

    private float imageHeight() {
        Size s = mSession.getDecoder().getDimensions();
        return turned() ? s.getWidth() : s.getHeight();
    }

    /** Screen pixels per image pixel. */
    private float scale() {
        return mZoom * Math.min(mWidth / imageWidth(), mHeight / imageHeight());
    }

    private static float limit(float c, float size, float view) {
        if (Float.isNaN(c) || view >= size) {
            return size / 2;
        }
        return Math.max(view / 2, Math.min(size - view / 2, c));
    }

    private void clampCentre() {
        mCx = limit(mCx, imageWidth(), mWidth / scale());
        mCy = limit(mCy, imageHeight(), mHeight / scale());
    }

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        clampCentre();
    }

    /** Zooms to zoom with the view centred on an image point (as near as the edges allow). */
    public void setZoomPoint(float zoom, Point point) {
        mZoom = zoom;
        mCx = point.getX();
        mCy = point.getY();
        clampCentre();
    }

    public Point getPoint() {
        clampCentre();
        return new Point(Math.round(mCx), Math.round(mCy));
    }

    private float room(float size, float view) {
        return size > view ? (size - view) / 2 : 0;
    }

    public float getPanX() {
        clampCentre();
        float room = room(imageWidth(), mWidth / scale());
        return room > 0 ? (mCx - imageWidth() / 2) / room : 0;
    }

    public float getPanY() {
        clampCentre();
        float room = room(imageHeight(), mHeight / scale());
        return room > 0 ? (mCy - imageHeight() / 2) / room : 0;
    }

    public void setPan(float panX, float panY) {
        mCx = imageWidth() / 2 + panX * room(imageWidth(), mWidth / scale());
        mCy = imageHeight() / 2 + panY * room(imageHeight(), mHeight / scale());
        clampCentre();
    }

    /** Screen (viewport) point to image point. */
    public Point transformToSessionViewport(Point p) {
        clampCentre();
        float s = scale();
        return new Point(Math.round(mCx + (p.getX() - mWidth / 2f) / s),
                Math.round(mCy + (p.getY() - mHeight / 2f) / s));
    }

    /** Image point to screen (viewport) point. */
    public Point transformFromSessionViewport(Point p) {
        clampCentre();
        float s = scale();
        return new Point(Math.round(mWidth / 2f + (p.getX() - mCx) * s),
                Math.round(mHeight / 2f + (p.getY() - mCy) * s));
    }

    /** Renders the current view into the Image when stepped. */
    public Iterator preview() {
        return new Iterator(new Iterator.Job() {
            public Object run() throws IOException {
                render();
                return mImage;
            }
        });
    }

    private synchronized void render() throws IOException {
        clampCentre();
        float s = scale();
        int sample = 1;
        while (sample * 2 * s <= 1) {
            sample *= 2;
        }
        Size size = mSession.getDecoder().getDimensions();
        Bitmap src = mSession.getDecoder().getBitmap(sample);
        Matrix m = new Matrix();
        m.setScale(size.getWidth() / (float) src.getWidth(), size.getHeight() / (float) src.getHeight());
        m.postRotate(mSession.getRotation().ordinal() * 90);
        RectF bounds = new RectF(0, 0, src.getWidth(), src.getHeight());
        m.mapRect(bounds);
        m.postTranslate(-bounds.left - mCx, -bounds.top - mCy);
        m.postScale(s, s);
        m.postTranslate(mWidth / 2f, mHeight / 2f);

        Bitmap out = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(src, m, mPaint);
        out.copyPixelsToBuffer(mImage.asBuffer());
        out.recycle();
    }
}
