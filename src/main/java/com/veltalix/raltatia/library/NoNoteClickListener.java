package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;

/**
 * The panel's no-notifications button: turns the three notification checkboxes off (their
 * listeners store it).
 */
final class NoNoteClickListener implements View.OnClickListener {

	NoNoteClickListener(DataSharingLayout view, Context context) {
	}

	public void onClick(View v) {
		DataSharingLayout.notifyCheckBox.setChecked(false);
		DataSharingLayout.notifyDataCheckBox.setChecked(false);
		DataSharingLayout.reportDroppedCallsCheckBox.setChecked(false);
	}
}
