package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The data sharing panel's checkbox for reporting dropped calls; stored under report_dropped_calls.
 */
final class DroppedCallsCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Context context;

	DroppedCallsCheckListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.reportDroppedCalls = isChecked;
		context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("report_dropped_calls", isChecked).commit();
	}
}
