package com.veltalix.raltatia.library;

import android.os.Handler;
import android.os.Looper;

import com.veltalix.raltatia.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * The speed test, on its own thread: the ping, then the download of the test file and an upload
 * of UPLOAD_SIZE bytes back to its address, each timed to a speed in kbit/s (bits per ms). The
 * progress timer shows each transfer as it runs; at the end the result is saved and shown on the
 * UI thread, with a warning when a part of the test got no answer. A cancelled test stops at the
 * next step and leaves the statics to the test that replaced it.
 */
final class SpeedTestTask extends BackgroundTask {

	static final int UPLOAD_SIZE = 256 * 1024;
	/** Bytes the running transfer is to move; the progress bar shows the share moved. */
	static long phaseSize;

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Tab_SpeedTest test;

	SpeedTestTask(Tab_SpeedTest test) {
		this.test = test;
	}

	@Override
	public void run() {
		Tab_SpeedTest.testState = 1;
		Tab_SpeedTest.downloadSpeed = -1;
		Tab_SpeedTest.resetUploadSpeed();
		Tab_SpeedTest.downloadBytes = 0;
		Tab_SpeedTest.uploadBytes = 0;
		Tab_SpeedTest.sampleCount = 0;
		showRings(true);
		Tab_SpeedTest.pingMs = Tab_SpeedTest.measurePing();
		if (isCancelled())
			return;
		final long ping = Tab_SpeedTest.pingMs;
		int answered = ping < 0 ? 0 : 1;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Tab_SpeedTest.pingText.setText(ping < 0 ? "-" : ping + Main.appResources.getString(R.string.ms));
			}
		});
		showRings(false);

		Tab_SpeedTest.startTestPhase();
		Tab_SpeedTest.startProgressTimer(test, true);
		answered += download() ? 1 : 0;
		if (isCancelled())
			return;
		Tab_SpeedTest.timer.cancel();
		Tab_SpeedTest.testPhase = 2;
		Tab_SpeedTest.startProgressTimer(test, false);
		answered += upload() ? 1 : 0;
		if (isCancelled())
			return;
		Tab_SpeedTest.timer.cancel();
		Tab_SpeedTest.testPhase = -1;
		Tab_SpeedTest.signalQuality = answered / 3f;
		Tab_SpeedTest.lastTestTime = System.currentTimeMillis();
		Tab_SpeedTest.testState = 0;
		final boolean failed = answered < 3;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Tab_SpeedTest.downloadText.setText(FormatUtil.formatSpeed(Tab_SpeedTest.downloadSpeed));
				Tab_SpeedTest.finishTest(failed);
				Tab_SpeedTest.updateResults();
			}
		});
	}

	private void showRings(final boolean show) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (show)
					Tab_SpeedTest.progressRings.show();
				else
					Tab_SpeedTest.progressRings.hide();
			}
		});
	}

	/** Reads the test file, up to the test's data limit. */
	boolean download() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) Tab_SpeedTest.testUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			long length = connection.getContentLength();
			phaseSize = length > 0 ? Math.min(length, Tab_SpeedTest.dataLimit) : Tab_SpeedTest.dataLimit;
			byte[] buffer = new byte[8192];
			long start = System.currentTimeMillis();
			int read;
			while (!isCancelled() && Tab_SpeedTest.downloadBytes < Tab_SpeedTest.dataLimit
					&& (read = in.read(buffer)) != -1) {
				Tab_SpeedTest.downloadBytes += read;
				Tab_SpeedTest.downloadSpeed = kbps(Tab_SpeedTest.downloadBytes, start);
			}
			in.close();
			return Tab_SpeedTest.downloadBytes > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Posts UPLOAD_SIZE random bytes to the test file's address; the time runs until the answer. */
	boolean upload() {
		HttpURLConnection connection = null;
		try {
			phaseSize = UPLOAD_SIZE;
			byte[] block = new byte[8192];
			new Random().nextBytes(block);
			connection = (HttpURLConnection) Tab_SpeedTest.testUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(UPLOAD_SIZE);
			long start = System.currentTimeMillis();
			OutputStream out = connection.getOutputStream();
			while (!isCancelled() && Tab_SpeedTest.uploadBytes < UPLOAD_SIZE) {
				out.write(block);
				Tab_SpeedTest.uploadBytes += block.length;
				Tab_SpeedTest.setUploadSpeed((int) kbps(Tab_SpeedTest.uploadBytes, start));
			}
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Tab_SpeedTest.resetUploadSpeed();
				return false;
			}
			Tab_SpeedTest.setUploadSpeed((int) kbps(Tab_SpeedTest.uploadBytes, start));
			return true;
		} catch (Exception e) {
			Tab_SpeedTest.resetUploadSpeed();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static long kbps(long bytes, long start) {
		return bytes * 8 / Math.max(1, System.currentTimeMillis() - start);
	}
}
