package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/** Stores the data unit (MB or GB) picked in a unit spinner under its preference. */
final class UnitSpinnerListener implements AdapterView.OnItemSelectedListener {

	private final PlanSettings settings;
	private final String pref;
	private final Spinner spinner;

	UnitSpinnerListener(PlanSettings settings, String pref, Spinner spinner) {
		this.settings = settings;
		this.pref = pref;
		this.spinner = spinner;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		settings.prefs.edit().putString(pref, spinner.getSelectedItem().toString()).commit();
		PlanSettings.prefsChanged = true;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
