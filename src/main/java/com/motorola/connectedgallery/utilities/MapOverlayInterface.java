/*
 * Declares what a map view reads from a marker source: the overlay, latitude and longitude spans,
 * a zoom point and the marker height.
 */
package com.motorola.connectedgallery.utilities;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

public interface MapOverlayInterface {
	ItemizedOverlay<OverlayItem> getOverlay();

	public int getLatSpan();

	public int getLonSpan();
	
	public GeoPoint getZoomToPoint();
	
	public int getMarkerHeight();
}
