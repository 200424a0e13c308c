package com.veltalix.raltatia.library;

import android.view.View;

/**
 * The low-signal notification icon: turns its checkbox over, as a tap on the box does.
 */
final class NotifyIconClickListener implements View.OnClickListener {

	NotifyIconClickListener(DataSharingLayout view) {
	}

	public void onClick(View v) {
		DataSharingLayout.notifyCheckBox.toggle();
	}
}
