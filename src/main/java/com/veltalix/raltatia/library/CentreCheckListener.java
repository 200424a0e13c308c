package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The data sharing panel's checkbox that keeps the map centred on the user; stored under auto_centre.
 */
final class CentreCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Context context;

	CentreCheckListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.autoCentre = isChecked;
		context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("auto_centre", isChecked).commit();
	}
}
