package com.veltalix.raltatia.util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** Moves a map's camera. */
public class MapUtils {

	/** Centres the map on target at the zoom, then runs after; without a target nothing moves. */
	public static void centerOn(GoogleMap map, LatLng target, int zoom, Runnable after) {
		if (target == null)
			return;
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
		after.run();
	}
}
