/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), handing on
 * to android.location.LocationManager: updates come from the request's providers at its interval,
 * on the calling thread's looper (the main one if it has none), until the client disconnects. A
 * listener asked for again replaces its earlier request. The last location is the newest fix any
 * provider has.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        final LocationManager manager = manager(client);
        removeUpdates(manager, listener);
        final android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        requests.put(listener, platformListener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> known = manager.getAllProviders();
        for (String provider : request.providers()) {
            if (known.contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, platformListener, looper);
            }
        }
        client.whenDisconnected(new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) == platformListener) {
                    removeUpdates(manager, listener);
                }
            }
        });
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void removeUpdates(LocationManager manager, LocationListener listener) {
        android.location.LocationListener old = requests.remove(listener);
        if (old != null) {
            manager.removeUpdates(old);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
