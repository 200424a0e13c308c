package com.veltalix.raltatia.library;

import android.view.View;

/** The location picker's locate button: back to the user's place, asking for a better fix. */
final class Alv_LocateClickListener implements View.OnClickListener {

	private final AlvManuallySelectLocation activity;

	Alv_LocateClickListener(AlvManuallySelectLocation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlvManuallySelectLocation.centerOnUserLocation(activity);
	}
}
