/*
 * Stand-in for Google Maps v1's com.google.android.maps.GeoPoint: a latitude/longitude pair in
 * microdegrees.
 */
package com.google.android.maps;

/**
 * Two GeoPoints with equal coordinates are not equal here, because this stub lacks the Maps API's
 * equals and hashCode.
 */
public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    @Override
    public String toString() {
        return mLatitudeE6 + "," + mLongitudeE6;
    }
}
