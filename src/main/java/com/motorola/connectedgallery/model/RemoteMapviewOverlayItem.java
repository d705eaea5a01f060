/*
 * Ties a map overlay pin to the LocationEntity it was built from; the getters read the entity's
 * copied row and replace missing values with fixed defaults.
 */
package com.motorola.connectedgallery.model;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** A map pin for one geotagged remote item. */
public class RemoteMapviewOverlayItem extends OverlayItem {
    public LocationEntity mLocationEntity;

    public RemoteMapviewOverlayItem(GeoPoint point, String title, String snippet,
            LocationEntity entity) {
        super(point, title, snippet);
        mLocationEntity = entity;
    }

    public String getMimetype() {
        String mimeType = mLocationEntity.getMimeType();
        // An absent mime type reads as "", so callers can test it without a null check.
        return mimeType != null ? mimeType : "";
    }

    /** The item's media row id. */
    public long getId() {
        Long id = mLocationEntity.getPrimaryKey();
        // -1 stands for a row without an _id.
        return id != null ? id.longValue() : -1;
    }

    public String getLocation() {
        return mLocationEntity.getLocationName();
    }
}
