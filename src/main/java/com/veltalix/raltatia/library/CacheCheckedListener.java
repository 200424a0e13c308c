package com.veltalix.raltatia.library;

import android.widget.CompoundButton;

/**
 * Tab_Cache's checkbox: whether the downloaded cells database is used.
 */
final class CacheCheckedListener implements CompoundButton.OnCheckedChangeListener {

	CacheCheckedListener(Tab_Cache screen) {
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Main.flagX = isChecked;
	}
}
