package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The upload panel's checkbox for exporting on Wi-Fi; stored under auto_export_wifi, which Main
 * reads.
 */
final class AutoExportWifiListener implements CompoundButton.OnCheckedChangeListener {

	AutoExportWifiListener(DataSharingSettingsLayout view) {
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.autoExportWifi = isChecked;
		DataSharingSettingsLayout.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("auto_export_wifi", isChecked).commit();
	}
}
