package com.veltalix.raltatia.library;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** A speed-test marker opens that test's detail. */
final class SpeedMarkerClickListener implements GoogleMap.OnMarkerClickListener {

	SpeedMarkerClickListener(Mapview_Google google) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String rowId = (String) Mapview_Google.speedRowIds.get(marker);
		if (rowId == null)
			return false;
		Mapview_Google.openSpeedTestDetails(rowId);
		return true;
	}
}
