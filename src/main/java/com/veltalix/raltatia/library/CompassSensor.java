package com.veltalix.raltatia.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the compass heading (OrientationListener) for the widget's arrow while Main is closed.
 * While the widget is in fast mode, each new heading redraws it, at most twice a second.
 */
public class CompassSensor {

	private static Context context;
	static SensorManager sensorManager;
	private static long lastDraw;

	static final SensorEventListener listener = new OrientationListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			super.onSensorChanged(event);
			long now = System.currentTimeMillis();
			if (SignalWidget.fastUpdating && now - lastDraw >= 500L) {
				lastDraw = now;
				SignalWidget.updateWidgets(context);
			}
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
}
