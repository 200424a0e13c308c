package com.veltalix.raltatia.library;

import android.view.View;

/** The test button: starts a new test. */
final class StartTestClickListener implements View.OnClickListener {

	private final Tab_SpeedTest test;

	StartTestClickListener(Tab_SpeedTest test) {
		this.test = test;
	}

	@Override
	public void onClick(View v) {
		test.startTest(true, v.getContext());
	}
}
