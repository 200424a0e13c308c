package com.veltalix.raltatia.library;

import android.view.View;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Prepaid: the top-up entered (an amount, with or without the currency) is stored as the new
 * credit ("top_up") and the plan's period starts again now ("top_up_time"), so the costs are
 * counted from this top-up on.
 */
final class RefreshClickListener implements View.OnClickListener {

	private final PlanSettings settings;

	RefreshClickListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onClick(View v) {
		NumberFormat currency = NumberFormat.getCurrencyInstance(PlanSettings.currencyLocale);
		String text = settings.topUpEdit.getText().toString().trim();
		float amount;
		try {
			amount = currency.parse(text).floatValue();
		} catch (ParseException e) {
			try {
				amount = NumberFormat.getNumberInstance(PlanSettings.currencyLocale).parse(text).floatValue();
			} catch (ParseException e2) {
				return;
			}
		}
		settings.prefs.edit().putFloat("top_up", amount)
				.putLong("top_up_time", System.currentTimeMillis()).commit();
		PlanSettings.prefsChanged = true;
		settings.topUpEdit.setText(currency.format(amount));
	}
}
