package com.lanvalor.sdk;

import android.location.Location;

/**
 * Keeps the last location the app passed on, used for ad targeting when location is enabled.
 */
class LocationUpdater {
    private static Location sLastLocation;

    static synchronized void update(Location location) {
        if (location != null && Lanvalor.isLocationPermissionEnabled()) {
            sLastLocation = location;
        }
    }
}
