/*
 * Replaces Geocoder's backend with lookups over a list of places added by addPlace. isPresent
 * always reports a backend. A position lookup returns at most one place, the nearest within 0.5
 * degrees. A name lookup returns, in insertion order, the places whose locality occurs in the
 * name. The list is static, so every Geocoder instance shares it until the resetter clears it
 * after each test.
 */
package com.motorola.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoding backend (use with @Config(shadows = GeocoderHost.class)):
 * it knows the places added to it and answers a position with the nearest place within half a
 * degree, and a name with the places of that locality.
 */
@Implements(Geocoder.class)
public class GeocoderHost {
    /**
     * Filled by addPlace in insertion order; this order decides which places a name lookup keeps
     * and which place wins a distance tie.
     */
    private static final List<Address> sPlaces = new ArrayList<>();

    public static void addPlace(String locality, String adminArea, double latitude, double longitude) {
        // Each place takes the default locale current at the time it is added.
        Address place = new Address(Locale.getDefault());
        place.setLocality(locality);
        place.setAdminArea(adminArea);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        sPlaces.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        for (Address place : sPlaces) {
            // Distance is measured in degrees, with latitude and longitude weighted alike; for
            // example, a place at (48.0, 2.0) queried at (48.3, 2.4) is hypot(0.3, 0.4) = 0.5 away
            // and is not found, since the test is strictly below 0.5.
            double d = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
            // The strict comparison keeps the earlier place when two are equally near.
            if (d < 0.5 && (nearest == null || d < Math.hypot(nearest.getLatitude() - latitude,
                    nearest.getLongitude() - longitude))) {
                nearest = place;
            }
        }
        // A maxResults of 0 or less gives an empty list; any larger value still gives at most one
        // place.
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : sPlaces) {
            // A case-insensitive substring test: a name such as PARIS, France matches the locality
            // Paris. A null name finds nothing, and the first maxResults matches are kept.
            if (found.size() < maxResults && name != null && name.toLowerCase(Locale.ROOT)
                    .contains(place.getLocality().toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        sPlaces.clear();
    }
}
