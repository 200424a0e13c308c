package com.veltalix.raltatia.library;

/** Stores the day picked on the plan's calendar as its billing day. */
final class CalendarChangeListener implements CustCalendarLayout.ChangeListener {

	private final PlanSettings settings;

	CalendarChangeListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onDayChanged(int day) {
		settings.prefs.edit().putInt("billing_date", day).commit();
		PlanSettings.prefsChanged = true;
	}
}
