/*
 * Stand-in for Google Maps v1's com.google.android.maps.MapController: centres and zooms its
 * MapView (at once: the stand-in does not animate).
 */
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mMapView.setCenter(point);
    }

    /** Returns the zoom level set, kept within 1 and the maximum level. */
    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public boolean zoomIn() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom + 1) != zoom;
    }

    public boolean zoomOut() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom - 1) != zoom;
    }

    /** Zooms to the closest level at which the spans (in microdegrees) fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = mMapView.getMaxZoomLevel();
        while (zoom > 1 && (256.0 * (1 << zoom) / 360e6 * latSpanE6 > mMapView.getHeight()
                || 256.0 * (1 << zoom) / 360e6 * lonSpanE6 > mMapView.getWidth())) {
            zoom--;
        }
        setZoom(zoom);
    }
}
