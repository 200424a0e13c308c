package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The data sharing panel's checkbox for a notification when the signal falls below the threshold; stored under notify_me_at_deadcells.
 */
final class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Context context;

	NotifyCheckListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.notifyDeadCells = isChecked;
		context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("notify_me_at_deadcells", isChecked).commit();
	}
}
