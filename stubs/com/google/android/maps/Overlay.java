/*
 * Stand-in for Google Maps v1's com.google.android.maps.Overlay: something drawn over a MapView
 * (first the shadow pass, then the normal one) that may take taps on the map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap was used. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
