package com.veltalix.raltatia.library;

/** A place on the older map screens, in microdegrees. */
public class MapPoint {

	public final int latitudeE6, longitudeE6;

	public MapPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
