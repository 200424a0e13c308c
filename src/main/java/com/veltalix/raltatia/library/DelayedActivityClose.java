package com.veltalix.raltatia.library;

/**
 * Runs a second after the map screen stopped: when no screen of the app has started since, the
 * Wi-Fi and connection watch stops.
 */
final class DelayedActivityClose implements Runnable {

	DelayedActivityClose(Mapview_Google google) {
	}

	@Override
	public void run() {
		if (ActivityCounter.count <= 0)
			DataConnectionState.stop();
	}
}
