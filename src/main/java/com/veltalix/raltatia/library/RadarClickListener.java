package com.veltalix.raltatia.library;

import android.view.View;

/**
 * A tap on a map screen's radar. On Mapview_Google's radar picture: it is centred on the user
 * again and its points redrawn. On the OpenStreetMap screen's radar button: the radar turns on or
 * off.
 */
final class RadarClickListener implements View.OnClickListener {

	private final Tab_Mapview_Openstreet openstreet;

	RadarClickListener(Mapview_Google google) {
		openstreet = null;
	}

	RadarClickListener(Tab_Mapview_Openstreet activity) {
		openstreet = activity;
	}

	@Override
	public void onClick(View v) {
		if (openstreet != null) {
			Tab_Mapview_Openstreet.toggleRadar(openstreet);
			return;
		}
		Mapview_Google.centerMap(false);
		Mapview_Google.updateRadarPoints();
	}
}
