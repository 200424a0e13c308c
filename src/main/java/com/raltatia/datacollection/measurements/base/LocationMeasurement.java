package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raltatia.datacollection.AppGlobals;

/**
 * The device's last known location.
 */
public final class LocationMeasurement {
    /** The newest last known location of any provider, or null when there is none or no permission. */
    public static Location getLastLocation() {
        if (AppGlobals.appContext == null) {
            return null;
        }
        LocationManager lm = (LocationManager) AppGlobals.appContext.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return last;
    }
}
