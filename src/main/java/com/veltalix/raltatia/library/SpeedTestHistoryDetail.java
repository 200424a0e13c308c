/*
 * Shows one saved speed test inside a map-capable activity. onCreate copies the row_id extra into
 * the static rowId, then fills the window with a SpeedTestDetailView kept in a static field.
 * onResume treats the launching intent's data URI as an OAuth callback: it hands the verifier to
 * SpeedTestDetailView's shared oauthClient and clears Main.oauthRequest. onStart and onStop
 * bracket a Tracker session.
 */
package com.veltalix.raltatia.library;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.MapActivity;

public class SpeedTestHistoryDetail extends MapActivity {
	private static SpeedTestDetailView detailView;
	public static String rowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		try {
			// A missing extras bundle or row_id key throws here; the exception is only printed,
			// and rowId keeps whatever value it held before.
			rowId = this.getIntent().getExtras().get("row_id").toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		detailView = new SpeedTestDetailView(SpeedTestHistoryDetail.this);
		detailView.setVisibility(View.VISIBLE);

		this.setContentView(detailView, lP);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!AppSettings.allowRotation)
			setRequestedOrientation(1);

		// When the intent carries no data, uri is null and the first call in the try throws and is
		// caught, so ordinary launches skip OAuth completion.
		Uri uri = this.getIntent().getData();
		try {
			// finish an OAuth login that returned to this activity
			String verifier = uri.getQueryParameter("oauth_verifier");
			SpeedTestDetailView.oauthClient.setActivity(this);
			SpeedTestDetailView.oauthClient.setVerifier(verifier);
			SpeedTestDetailView.oauthClient.complete();

			Main.oauthRequest = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.startSession("SpeedTestHistory", true, this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Tracker.stopSession(this);
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only while it still belongs to this instance, so a view
		// created by a newer instance of this activity is not dropped.
		if (detailView != null && detailView.getContext() == this)
			detailView = null;
		super.onDestroy();
	}
}
