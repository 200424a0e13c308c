package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Troubleshooting's location button: opens the phone's location settings, where the sources of a
 * fix are turned on.
 */
final class LocationTroubleClickListener implements View.OnClickListener {

	private final Context context;

	LocationTroubleClickListener(TroubleshootingLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
