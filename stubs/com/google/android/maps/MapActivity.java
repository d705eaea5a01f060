/*
 * Stand-in for Google Maps v1's com.google.android.maps.MapActivity: the activity that hosts a
 * MapView. It says whether it shows a route (map services use that for their terms).
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
