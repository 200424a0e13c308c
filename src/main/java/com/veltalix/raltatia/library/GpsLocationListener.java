package com.veltalix.raltatia.library;

import android.location.Location;
import android.location.LocationListener;

/** The location provider's fixes for the map screen, when the fused provider failed. */
final class GpsLocationListener implements LocationListener {

	private final Mapview_Google google;

	GpsLocationListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationHelper.lastLocation = location;
		Mapview_Google.applyLocation(google, location);
	}
}
