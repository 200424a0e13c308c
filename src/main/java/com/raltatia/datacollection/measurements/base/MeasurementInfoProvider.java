package com.raltatia.datacollection.measurements.base;

/**
 * Gives the MeasurementInfo for a measurement handed on now.
 */
public class MeasurementInfoProvider {
    public static MeasurementInfo provide() {
        return new MeasurementInfo(System.currentTimeMillis());
    }
}
