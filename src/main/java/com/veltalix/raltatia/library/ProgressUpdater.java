package com.veltalix.raltatia.library;

/**
 * Shows the transfer under way (on the UI thread, each timer tick): the current speed on the
 * needle and in its text, and the share of the phase done on the bar. The download fills the
 * bar (compareMax) and the upload empties it again.
 */
final class ProgressUpdater implements Runnable {

	private final Tab_SpeedTest test;
	private final boolean compareMax;

	ProgressUpdater(Tab_SpeedTest test, boolean compareMax) {
		this.test = test;
		this.compareMax = compareMax;
	}

	@Override
	public void run() {
		if (test.getView() == null)
			return;
		boolean upload = Tab_SpeedTest.testPhase == 2;
		long speed = upload ? Tab_SpeedTest.uploadSpeed : Tab_SpeedTest.downloadSpeed;
		long done = upload ? Tab_SpeedTest.uploadBytes : Tab_SpeedTest.downloadBytes;
		int percent = SpeedTestTask.phaseSize > 0 ? (int) Math.min(100, done * 100 / SpeedTestTask.phaseSize) : 0;
		Tab_SpeedTest.updateProgress(compareMax ? percent : 100 - percent, compareMax, Tab_SpeedTest.progressBar);
		if (speed < 0)
			return;
		Tab_SpeedTest.sampleCount++;
		Tab_SpeedTest.compassView.setRotation(Tab_SpeedTest.speedToAngle((int) speed));
		Tab_SpeedTest.compassView.invalidate();
		(upload ? Tab_SpeedTest.uploadText : Tab_SpeedTest.downloadText).setText(FormatUtil.formatSpeed(speed));
	}
}
