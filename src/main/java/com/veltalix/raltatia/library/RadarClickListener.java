package com.veltalix.raltatia.library;

import android.view.View;

/** A tap on the radar: it is centred on the user again and its points redrawn. */
final class RadarClickListener implements View.OnClickListener {

	RadarClickListener(Mapview_Google google) {
	}

	@Override
	public void onClick(View v) {
		Mapview_Google.centerMap(false);
		Mapview_Google.updateRadarPoints();
	}
}
