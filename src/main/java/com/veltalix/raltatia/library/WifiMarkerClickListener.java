package com.veltalix.raltatia.library;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** A Wi-Fi marker opens that network's details. */
final class WifiMarkerClickListener implements GoogleMap.OnMarkerClickListener {

	WifiMarkerClickListener(Mapview_Google google) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		WifiNetwork network = (WifiNetwork) Mapview_Google.wifiMarkers.get(marker);
		if (network == null)
			return false;
		Mapview_Google.openNetworkDetails(network);
		return true;
	}
}
