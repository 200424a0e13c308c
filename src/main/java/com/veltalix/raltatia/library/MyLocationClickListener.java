package com.veltalix.raltatia.library;

import android.view.View;

/** The my-location button: the map moves to the user. */
final class MyLocationClickListener implements View.OnClickListener {

	MyLocationClickListener(Mapview_Google google) {
	}

	@Override
	public void onClick(View v) {
		Mapview_Google.centerMap(false);
		Mapview_Google.updateRadarPoints();
	}
}
