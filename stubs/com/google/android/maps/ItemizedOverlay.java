/*
 * Stand-in for Google Maps v1's com.google.android.maps.ItemizedOverlay: a list of markers. The
 * subclass supplies size() and createItem(i); populate() reads them again. Each item is drawn with
 * the default marker at its point (the marker's bounds are relative to that point), and a tap on a
 * marker focuses that item and goes to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();
    private int mLastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre is on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return mItems.get(position);
    }

    public int getLastFocusedIndex() {
        return mLastFocusedIndex;
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        mLastFocusedIndex = lastFocusedIndex;
    }

    /** Called when the item at index was tapped; returns true when the tap was used. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point p = new Point();
        for (Item item : mItems) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint geo, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(geo, null);
        Point p = new Point();
        // The last item is drawn on top, so it is hit first.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
            Rect bounds = new Rect(mDefaultMarker.getBounds());
            bounds.offset(p.x, p.y);
            if (bounds.contains(tap.x, tap.y)) {
                setLastFocusedIndex(i);
                return onTap(i);
            }
        }
        return false;
    }
}
