/*
 * Stand-in for Google Play services' LocationServices (play-services-location): the API to build a
 * GoogleApiClient with, and the fused location provider, which here hands on to LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
