/*
 * Stand-in for Google Maps v1's com.google.android.maps.Projection: converts between map points and
 * the MapView's pixels with a plain linear projection around the map centre. At zoom level z the
 * whole world (360 degrees) is 256 * 2^z pixels wide, the same scale for latitude, y growing south.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /** Pixels per microdegree at the current zoom level. */
    private double scale() {
        return 256.0 * (1 << mMapView.getZoomLevel()) / 360e6;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = mMapView.getMapCenter();
        double s = scale();
        double lat = c.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / s;
        double lon = c.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / s;
        return new GeoPoint((int) Math.max(-90e6, Math.min(90e6, lat)),
                (int) Math.max(-180e6, Math.min(180e6, lon)));
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint c = mMapView.getMapCenter();
        double s = scale();
        out.x = (int) Math.round(mMapView.getWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) * s);
        out.y = (int) Math.round(mMapView.getHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) * s);
        return out;
    }
}
