package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

/** Stores the unit (MB or GB) of the bonus data picked in the plan's bonus unit spinner. */
final class DataUnitSpinnerListener implements AdapterView.OnItemSelectedListener {

	private final PlanSettings settings;

	DataUnitSpinnerListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		settings.prefs.edit().putString("bon_data_unit", settings.dataUnitSpinner.getSelectedItem().toString()).commit();
		PlanSettings.prefsChanged = true;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
