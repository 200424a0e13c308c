package com.veltalix.raltatia.library;

/**
 * Ends the widget's fast mode: the compass that redraws the arrow stops.
 */
public class FastUpdateHelper {

	static void stop() {
		if (CompassSensor.sensorManager != null)
			CompassSensor.sensorManager.unregisterListener(CompassSensor.listener);
	}
}
