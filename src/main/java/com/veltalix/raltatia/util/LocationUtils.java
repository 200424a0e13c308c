package com.veltalix.raltatia.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Whether the device gives locations, and whether a fix is one. */
public class LocationUtils {

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isLocationEnabled();
	}

	/** A fix that is there and not the 0/0 of no fix. */
	public static boolean isValid(Location location) {
		return location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
	}
}
