/*
 * Stand-in for Google Play services' LocationRequest (play-services-location): how often and how
 * precisely fixes are wanted. The stand-in hands the interval on to LocationManager; high accuracy
 * asks the GPS and the network providers, any other priority the network provider alone.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Balanced power accuracy (102) is the default.
    int priority = 102;
    long interval = 3600000L;
    // The platform providers have no fastest rate, so only the interval is handed on.
    long fastestInterval = interval / 6;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    String[] providers() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
    }
}
