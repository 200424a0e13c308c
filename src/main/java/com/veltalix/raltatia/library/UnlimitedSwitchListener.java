package com.veltalix.raltatia.library;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltalix.raltatia.customwidgets.CustSwitchView;

/** Called after the allowance dialog's "unlimited" switch flipped: stores it and updates the field. */
final class UnlimitedSwitchListener implements View.OnTouchListener {

	private final PlanSettings settings;
	private final CustSwitchView unlimitedSwitch;
	private final String unlimitedKey, valueKey;
	private final EditText allowanceEdit;
	private final TextView unitsText, monthlyText;
	private final Button button;

	UnlimitedSwitchListener(PlanSettings settings, CustSwitchView unlimitedSwitch, String unlimitedKey,
			EditText allowanceEdit, TextView unitsText, TextView monthlyText, String valueKey, Button button) {
		this.settings = settings;
		this.unlimitedSwitch = unlimitedSwitch;
		this.unlimitedKey = unlimitedKey;
		this.allowanceEdit = allowanceEdit;
		this.unitsText = unitsText;
		this.monthlyText = monthlyText;
		this.valueKey = valueKey;
		this.button = button;
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean unlimited = unlimitedSwitch.getState();
		settings.prefs.edit().putBoolean(unlimitedKey, unlimited).commit();
		PlanSettings.prefsChanged = true;
		settings.updateAllowanceField(unlimited, allowanceEdit, unitsText, monthlyText, valueKey, button);
		return true;
	}
}
