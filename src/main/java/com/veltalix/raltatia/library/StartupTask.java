package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * Run as a test starts: reads the device info the test is stored with, unless one is kept from
 * the last test (a network change drops it).
 */
final class StartupTask extends BackgroundTask {

	private final Context context;

	StartupTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		if (UpdateDefaults.deviceInfo == null)
			UpdateDefaults.deviceInfo = new DeviceInfo(context);
	}
}
