package com.raltatia.datacollection.measurements.base;

import android.os.Bundle;

/**
 * What goes with a measurement sent to the screen: when it was handed on.
 */
public class MeasurementInfo {
    public final long time;

    public MeasurementInfo(long time) {
        this.time = time;
    }

    public void writeTo(Bundle bundle) {
        bundle.putLong("info_time", time);
    }
}
