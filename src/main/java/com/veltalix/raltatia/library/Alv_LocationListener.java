package com.veltalix.raltatia.library;

import android.location.Location;

/** The location picker's updates after locate: each fix is the app's last location and is shown. */
final class Alv_LocationListener extends LocationUpdateListener {

	Alv_LocationListener() {
		super(null);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		AlvManuallySelectLocation.showLocation(location);
	}
}
