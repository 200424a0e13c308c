package com.veltalix.raltatia.library;

/**
 * What the speed test keeps from one run to the next: the device info and the active connection
 * type last found, and where the dial's target needle points.
 */
final class UpdateDefaults {

	static DeviceInfo deviceInfo;
	/** ConnectivityManager type of the active connection (1 Wi-Fi), 0 when none was found. */
	static int activeNetworkType;

	private UpdateDefaults() {
	}

	/**
	 * The target needle marks the last measured download speed; before the first test the angle
	 * is negative, which keeps the needle hidden.
	 */
	static float getTargetAngle() {
		return Tab_SpeedTest.speedToAngle((int) Tab_SpeedTest.downloadSpeed);
	}
}
