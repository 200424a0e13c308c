package com.veltalix.raltatia.library;

/**
 * Runs a second after the Wi-Fi details screen stopped: when no screen of the app has started
 * since, the Wi-Fi and connection watch stops.
 */
final class DelayedTask implements Runnable {

	DelayedTask(WifiConnect connect) {
	}

	@Override
	public void run() {
		if (ActivityCounter.count <= 0)
			DataConnectionState.stop();
	}
}
