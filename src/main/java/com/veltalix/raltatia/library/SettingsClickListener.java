package com.veltalix.raltatia.library;

import android.content.Intent;
import android.view.View;

import com.veltalix.raltatia.activities.SettingsActivityNew;

/** The data collection module's settings button: opens the app's settings. */
final class SettingsClickListener implements View.OnClickListener {

	private final Tab_Stats stats;

	SettingsClickListener(Tab_Stats stats) {
		this.stats = stats;
	}

	public void onClick(View v) {
		stats.context.startActivity(new Intent(stats.context, SettingsActivityNew.class));
	}
}
