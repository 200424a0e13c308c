package com.veltalix.raltatia.library;

import android.view.View;

/**
 * The dropped-calls icon: turns its checkbox over, as a tap on the box does.
 */
final class DroppedCallsIconClickListener implements View.OnClickListener {

	DroppedCallsIconClickListener(DataSharingLayout view) {
	}

	public void onClick(View v) {
		DataSharingLayout.reportDroppedCallsCheckBox.toggle();
	}
}
