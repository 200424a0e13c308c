package com.veltalix.raltatia.library;

import android.view.View;

/** The tab's share button, shown once a test is stored: shares that result. */
final class ShareClickListener implements View.OnClickListener {

	ShareClickListener(Tab_SpeedTest test) {
	}

	@Override
	public void onClick(View v) {
		if (Tab_SpeedTest.resultUploader != null)
			Tab_SpeedTest.resultUploader.share();
	}
}
