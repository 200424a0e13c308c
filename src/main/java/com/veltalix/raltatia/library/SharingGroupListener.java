package com.veltalix.raltatia.library;

import android.widget.RadioGroup;
import com.veltalix.raltatia.R;

/**
 * The upload panel's sharing levels, none (0) to maximum background sharing (4): stored and
 * applied by DataSharingSettings.
 */
final class SharingGroupListener implements RadioGroup.OnCheckedChangeListener {

	private static final int[] LEVELS = { R.id.no_ds, R.id.foreground_ds, R.id.minimum_bg_ds, R.id.medium_bg_ds,
			R.id.maximum_bg_ds };

	SharingGroupListener(DataSharingSettingsLayout view) {
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int level = 0; level < LEVELS.length; level++) {
			if (LEVELS[level] == checkedId) {
				DataSharingSettings.setSharingLevel(level, DataSharingSettingsLayout.context);
			}
		}
	}
}
