package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * The currency spinner: stores the locale of the picked currency (currloclang, currloccount,
 * currlocvar), makes it the plan's currency and shows the prices in it.
 */
final class ValueSpinnerListener implements AdapterView.OnItemSelectedListener {

	private final PlanSettings settings;

	ValueSpinnerListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Locale locale = settings.getCurrencies().get(position).locale;
		settings.prefs.edit().putString("currloclang", locale.getLanguage())
				.putString("currloccount", locale.getCountry())
				.putString("currlocvar", locale.getVariant()).commit();
		PlanSettings.currencyLocale = locale;
		PlanSettings.currencyIndex = position;
		PlanSettings.prefsChanged = true;
		settings.updateAllowanceLabels();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
