package com.veltalix.raltatia.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Takes the orientation sensor's readings; the compass heading is kept for the views that turn
 * with it.
 */
public class OrientationListener implements SensorEventListener {

    private static float azimuth;

    /** Heading in degrees clockwise from north, 0 to 360. */
    public static float getAzimuth() {
        return azimuth;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            azimuth = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
