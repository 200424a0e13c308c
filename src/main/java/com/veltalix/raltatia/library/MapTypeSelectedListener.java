package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

/**
 * The layer spinner (cells, Wi-Fi, speed tests): the map keeps the zoom of the layer it leaves,
 * is cleared and drawn with the new layer at that layer's zoom.
 */
final class MapTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	private final Mapview_Google google;

	MapTypeSelectedListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (Mapview_Google.modeKeys[position].equals(Mapview_Google.showing))
			return;
		Mapview_Google.saveZoomLevel();
		Mapview_Google.showing = Mapview_Google.modeKeys[position];
		Mapview_Google.map.clear();
		Mapview_Google.wifiMarkers.clear();
		Mapview_Google.wifiBssidMarkers.clear();
		Mapview_Google.cellMarkers.clear();
		Mapview_Google.cellKeyMarkers.clear();
		Mapview_Google.speedMarkers.clear();
		Mapview_Google.speedRowIds.clear();
		Mapview_Google.zoomMap();
		Mapview_Google.refreshTopBars(google);
		google.refreshMapOverlays();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
