package com.veltalix.raltatia.library;

import android.view.View;

/**
 * The data-loss notification icon: turns its checkbox over, as a tap on the box does.
 */
final class NotifyDataIconClickListener implements View.OnClickListener {

	NotifyDataIconClickListener(DataSharingLayout view) {
	}

	public void onClick(View v) {
		DataSharingLayout.notifyDataCheckBox.toggle();
	}
}
