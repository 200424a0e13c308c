package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The data sharing panel's checkbox for a notification when the data connection is lost; stored under notify_me_at_dataloss.
 */
final class NotifyDataCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Context context;

	NotifyDataCheckListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.notifyDataLoss = isChecked;
		context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("notify_me_at_dataloss", isChecked).commit();
	}
}
