package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Turns dropped-call reports off for good: the setting is stored under "report_dropped_calls"
 * in the "default" preferences (where Main reads it), the watching service stops, and the screen
 * closes.
 */
class DroppedCallNeverListener implements View.OnClickListener {

	private final Activity activity;

	DroppedCallNeverListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Main.reportDroppedCalls = false;
		activity.getSharedPreferences("default", 0).edit().putBoolean("report_dropped_calls", false).commit();
		activity.stopService(new Intent(activity, CallDropAlertService.class));
		activity.finish();
	}
}
