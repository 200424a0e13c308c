package com.veltalix.raltatia.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The compass heading behind the widget's arrow. While the widget is in fast mode, each new
 * heading redraws it, at most twice a second.
 */
public class CompassSensor {

	private static Context context;
	static SensorManager sensorManager;
	private static float azimuth;
	private static long lastDraw;

	static final SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			azimuth = event.values[0];
			long now = System.currentTimeMillis();
			if (SignalWidget.fastUpdating && now - lastDraw >= 500L) {
				lastDraw = now;
				SignalWidget.updateWidgets(context);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	static void init(Context ctx) {
		context = ctx.getApplicationContext();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	static void start() {
		sensorManager.registerListener(listener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	/** Heading in degrees from north, as the orientation sensor last gave it. */
	static float getAzimuth() {
		return azimuth;
	}
}
