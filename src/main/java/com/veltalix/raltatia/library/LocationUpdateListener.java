package com.veltalix.raltatia.library;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Takes location updates for a screen or service, from the fused provider of Play services or
 * from the platform's LocationManager, and hands each fix to LocationHelper.
 */
public class LocationUpdateListener implements com.google.android.gms.location.LocationListener,
        android.location.LocationListener {

    /** The screen or service the updates are for; the fixes go to LocationHelper alike. */
    public LocationUpdateListener(Context context) {
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationHelper.onNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
