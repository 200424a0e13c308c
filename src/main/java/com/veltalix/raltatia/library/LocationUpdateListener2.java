package com.veltalix.raltatia.library;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import org.osmdroid.util.GeoPoint;

/**
 * The OpenStreetMap screen's location updates: each fix becomes the app's last location and the
 * user's place on the map, and the status bar tells its accuracy (in metres below 250 m) or the
 * provider's state.
 */
final class LocationUpdateListener2 implements LocationListener {

	LocationUpdateListener2(Tab_Mapview_Openstreet activity) {
	}

	@Override
	public void onLocationChanged(Location location) {
		Tab_Mapview_Openstreet.lastLocation = location;
		LocationHelper.onNewLocation(location);
		Tab_Overview.signalSource.setLocation(new GeoPoint(location));
		Tab_Mapview_Openstreet.centerOnLocation();
		int accuracy = Math.round(location.getAccuracy());
		Tab_Mapview_Openstreet.gpsStatusView.setText(accuracy < 250
				? Main.appResources.getString(R.string.location_accuracy) + accuracy + "m"
				: Main.appResources.getString(R.string.location_imprecise));
		Tab_Mapview_Openstreet.impreciseLocation = accuracy >= 250;
		Tab_Mapview_Openstreet.awaitingLocation_ = false;
		Tab_Mapview_Openstreet.updateStatusIndicators();
		Tab_Mapview_Openstreet.mapView.invalidate();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Tab_Mapview_Openstreet.gpsStatusView.setText(Main.appResources.getString(R.string.gps_provider_lost));
		Tab_Mapview_Openstreet.awaitingLocation_ = true;
		Tab_Mapview_Openstreet.updateStatusIndicators();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Tab_Mapview_Openstreet.gpsStatusView.setText(Main.appResources.getString(R.string.gps_provider_found));
		Tab_Mapview_Openstreet.awaitingLocation_ = false;
		Tab_Mapview_Openstreet.updateStatusIndicators();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Tab_Mapview_Openstreet.gpsStatusView.setText(Main.appResources.getString(
				status == LocationProvider.AVAILABLE ? R.string.location_online : R.string.listening_for_location));
		Tab_Mapview_Openstreet.awaitingLocation_ = status != LocationProvider.AVAILABLE;
		Tab_Mapview_Openstreet.updateStatusIndicators();
	}
}
