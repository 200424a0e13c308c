package com.veltalix.raltatia.library;

import android.view.MotionEvent;
import android.view.View;

/** Called after the bonus switch flipped: stores "bonus_on" and greys the bonus fields out or in. */
final class BonusSwitchListener implements View.OnTouchListener {

	private final PlanSettings settings;

	BonusSwitchListener(PlanSettings settings) {
		this.settings = settings;
	}

	public boolean onTouch(View v, MotionEvent event) {
		settings.bonusOn = settings.bonusSwitch.getState();
		settings.prefs.edit().putBoolean("bonus_on", settings.bonusOn).commit();
		PlanSettings.prefsChanged = true;
		settings.updateColors();
		return true;
	}
}
