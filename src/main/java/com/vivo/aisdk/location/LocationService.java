/*
 * Keeps one process-wide city name, refreshed by reverse-geocoding each location that
 * LocationFinder passes in; readers get the last city found, or "" until one is found.
 */
package com.vivo.aisdk.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.vivo.aisdk.env.ContextHolder;

import java.util.List;
import java.util.Locale;

/** The city of the last location found, "" when unknown. */
public final class LocationService {
    private static final LocationService INSTANCE = new LocationService();
    /**
     * Marked volatile because update writes it and getCity reads it, possibly from different
     * threads.
     */
    private volatile String city = "";

    public static LocationService getInstance() {
        return INSTANCE;
    }

    void update(Location location) {
        // A null location, no geocoder or no context leaves the previous city in place.
        if (location == null || !Geocoder.isPresent() || ContextHolder.getContext() == null) {
            return;
        }
        try {
            List<Address> found = new Geocoder(ContextHolder.getContext(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only one address is asked for; a missing locality keeps the old city rather than
            // blanking it.
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                city = found.get(0).getLocality();
            }
        } catch (Exception e) {
            // keep the last city
        }
    }

    public String getCity() {
        return city;
    }
}
