package com.veltalix.raltatia.library;

import android.view.View;

import com.veltalix.raltatia.R;

/** Opens the dialog for the minute allowance (contract) or the price of a minute (prepaid). */
final class MinuteEditClickListener implements View.OnClickListener {

	private final PlanSettings settings;

	MinuteEditClickListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onClick(View v) {
		settings.showAllowanceDialog(R.string.minutes, settings.minuteButton);
	}
}
