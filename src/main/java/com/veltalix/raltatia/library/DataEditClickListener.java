package com.veltalix.raltatia.library;

import android.view.View;

import com.veltalix.raltatia.R;

/** Opens the dialog for the data allowance (contract) or the data price (prepaid). */
final class DataEditClickListener implements View.OnClickListener {

	private final PlanSettings settings;

	DataEditClickListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onClick(View v) {
		settings.showAllowanceDialog(R.string.data, settings.dataButton);
	}
}
