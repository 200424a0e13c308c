package com.veltalix.raltatia.library;

import android.view.View;

import com.squareup.picasso.Callback;

/** The speed-test detail's static map: shown once loaded, left out when it can't be. */
final class StaticMapCallback implements Callback {

	StaticMapCallback(SpeedTestHistoryDetailLayout layout) {
	}

	@Override
	public void onSuccess() {
		SpeedTestHistoryDetailLayout.mapView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(Exception e) {
		SpeedTestHistoryDetailLayout.mapView.setVisibility(View.GONE);
	}
}
