/*
 * Picks the newest last-known fix among the enabled providers, passes it to LocationService so the
 * cached city is refreshed, then hands it to the callback, all on the calling thread.
 */
package com.vivo.aisdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.vivo.aisdk.env.ContextHolder;

/** Finds the device's last known location (when the app may read it) and hands it on. */
public final class LocationFinder {

    public interface Callback {
        /** location is null when none is known or allowed. */
        void onLocation(Location location);
    }

    public void requestLocation(Callback callback) {
        Location location = lastKnown();
        // Runs before the callback, so a callback that reads LocationService.getCity() sees the
        // city for this fix.
        LocationService.getInstance().update(location);
        callback.onLocation(location);
    }

    static Location lastKnown() {
        Context context = ContextHolder.getContext();
        // With no context or no coarse-location permission, it returns null before LocationManager
        // is touched.
        if (context == null || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // The newest fix wins by getTime(): a fix at 2000 beats one at 1000.
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
