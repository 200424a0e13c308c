package com.veltalix.raltatia.library;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** The location picker's updates after locate: each fix is the app's last location and is shown. */
final class Alv_LocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		LocationHelper.onNewLocation(location);
		AlvManuallySelectLocation.showLocation(location);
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
