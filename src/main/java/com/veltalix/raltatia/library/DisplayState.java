package com.veltalix.raltatia.library;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

/**
 * The signal as the overview shows it: its reading in dBm and the colour resource it is drawn in
 * (0 while none is set).
 */
final class DisplayState {

	static int colorId;

	private DisplayState() {
	}

	static int getSignalReading() {
		return Tab_Overview.signalData.getDbm();
	}
}
