package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.CompoundButton;
import com.raltatia.datacollection.DataCollectionSettings;

/**
 * The upload panel's auto-export checkbox: the measurements are saved to a file before each
 * upload; stored under auto_export.
 */
final class AutoExportListener implements CompoundButton.OnCheckedChangeListener {

	AutoExportListener(DataSharingSettingsLayout view) {
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		DataCollectionSettings.setAutoExport(Main.autoExport = isChecked);
		DataSharingSettingsLayout.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putBoolean("auto_export", isChecked).commit();
	}
}
