package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.maps.GeoPoint;

/**
 * The location picker's report button: the place in the middle of the map is the one picked. It
 * goes back to the screen that opened the picker as the result (extras latitude and longitude,
 * in degrees).
 */
final class Alv_ReportClickListener implements View.OnClickListener {

	private final AlvManuallySelectLocation activity;

	Alv_ReportClickListener(AlvManuallySelectLocation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GeoPoint picked = AlvManuallySelectLocation.mapView.getProjection().fromPixels(
				AlvManuallySelectLocation.mapView.getWidth() / 2, AlvManuallySelectLocation.mapView.getHeight() / 2);
		activity.setResult(Activity.RESULT_OK, new Intent()
				.putExtra("latitude", picked.getLatitudeE6() / 1E6)
				.putExtra("longitude", picked.getLongitudeE6() / 1E6));
		activity.finish();
	}
}
