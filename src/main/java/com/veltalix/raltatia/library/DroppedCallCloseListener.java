package com.veltalix.raltatia.library;

import android.app.Activity;
import android.view.View;

/**
 * Closes the dropped-call screen.
 */
class DroppedCallCloseListener implements View.OnClickListener {

	private final Activity activity;

	DroppedCallCloseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
