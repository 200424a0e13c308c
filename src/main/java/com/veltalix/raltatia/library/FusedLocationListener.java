package com.veltalix.raltatia.library;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/** The fused provider's fixes for the map screen. */
final class FusedLocationListener implements LocationListener {

	private final Mapview_Google google;

	FusedLocationListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public void onLocationChanged(Location location) {
		Mapview_Google.applyLocation(google, location);
	}
}
