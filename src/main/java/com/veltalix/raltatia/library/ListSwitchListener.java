package com.veltalix.raltatia.library;

import android.view.MotionEvent;
import android.view.View;

/** The map/list switch, after it flipped: on shows the list ("l" mode), off the map ("m"). */
final class ListSwitchListener implements View.OnTouchListener {

	private final Mapview_Google google;

	ListSwitchListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (google.listSwitch.getState()) {
			Mapview_Google.mode = "l";
			Mapview_Google.openList(google);
		} else {
			Mapview_Google.mode = "m";
			google.hideList();
		}
		return true;
	}
}
