package com.veltalix.raltatia.library;

import android.view.View;

/** A tap on the hour bars switches their scale between percent and dBm. */
final class HourBarsClickListener implements View.OnClickListener {

	private final Tab_Stats stats;

	HourBarsClickListener(Tab_Stats stats) {
		this.stats = stats;
	}

	public void onClick(View v) {
		Tab_Stats.hourBars.toggleDbmMode();
	}
}
