/*
 * Stand-in for Google Maps v1's com.google.android.maps.MapView: a plain map with no tiles. It has
 * a centre and a zoom level (1 to 21), draws its overlays over a plain background and places its
 * child views at their LayoutParams' map points through its Projection. Dragging pans the map; a
 * tap goes to the overlays, topmost first, until one uses it. Satellite and street view are only
 * flags here.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    /** Places a child at a map point (or at pixel x, y when the point is null), moved by x, y. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int CENTER = Gravity.CENTER;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            this(width, height, point, 0, 0, alignment);
        }

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    /**
     * A fixed cap, unlike the real MapView, whose maximum zoom level depends on the point at the
     * centre.
     */
    private static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = 0xFFE5E3DF;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;
    private boolean mSatellite;
    private boolean mStreetView;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    /**
     * This stub accepts any context and ignores the attributes, unlike the real MapView, which
     * must be created inside a MapActivity and needs an API key.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    GeoPoint getMapCenter() {
        return mCenter;
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    int setZoom(int zoom) {
        mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    public void setSatellite(boolean on) {
        mSatellite = on;
    }

    public boolean isSatellite() {
        return mSatellite;
    }

    public void setStreetView(boolean on) {
        mStreetView = on;
    }

    public boolean isStreetView() {
        return mStreetView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.point != null) {
                    mProjection.toPixels(lp.point, p);
                } else {
                    p.set(0, 0);
                }
                left = p.x + lp.x;
                top = p.y + lp.y;
                int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                left -= horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0;
                top -= vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The map follows the finger: the new centre is the point now under the old
                    // middle, moved back by the drag.
                    setCenter(mProjection.fromPixels(getWidth() / 2 - (int) (ev.getX() - mLastX),
                            getHeight() / 2 - (int) (ev.getY() - mLastY)));
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                return true;
            // Overlays get only taps from this stub; the real MapView also passes touch events to
            // its overlays' onTouchEvent, which this stub never calls.
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    GeoPoint p = mProjection.fromPixels((int) ev.getX(), (int) ev.getY());
                    List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(p, this)) {
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
