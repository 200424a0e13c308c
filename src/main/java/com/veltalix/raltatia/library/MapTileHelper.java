package com.veltalix.raltatia.library;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * What the OpenStreetMap screen shows: the towers (cellLocations) and Wi-Fi hotspots
 * (wifiLocations) located around the user, as Antenna items (lock a list to use it), and its
 * layer modes.
 */
final class MapTileHelper {

	static final List<Antenna> cellLocations = new ArrayList<Antenna>();
	static final List<Antenna> wifiLocations = new ArrayList<Antenna>();
	static boolean satelliteMode = false;
	static boolean radarActive = false;

	/** A located tower or hotspot. level: ASU of a tower, dBm of a hotspot. */
	static final class Antenna {
		final GeoPoint point;
		final boolean wifi;
		final boolean active;
		final int level;

		Antenna(GeoPoint point, boolean wifi, boolean active, int level) {
			this.point = point;
			this.wifi = wifi;
			this.active = active;
			this.level = level;
		}
	}

	private MapTileHelper() {
	}

	static GeoPoint toGeoPoint(double latitude, double longitude) {
		return new GeoPoint(latitude, longitude);
	}
}
