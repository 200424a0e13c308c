package com.veltalix.raltatia.library;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Each tick of the progress timer hands the test's ProgressUpdater to the UI thread.
 */
final class ProgressTimerTask extends TimerTask {

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Tab_SpeedTest test;

	ProgressTimerTask(Tab_SpeedTest test) {
		this.test = test;
	}

	@Override
	public void run() {
		uiHandler.post(test.updateTask);
	}
}
