package com.veltalix.raltatia.library;

import java.util.TimerTask;

/** A tick of the dot timer: asks the layouts' handler for the next step. */
final class DotTimerTask extends TimerTask {

	DotTimerTask(IndeterminateProgLayout layout) {
	}

	@Override
	public void run() {
		IndeterminateProgLayout.handler.sendEmptyMessage(0);
	}
}
