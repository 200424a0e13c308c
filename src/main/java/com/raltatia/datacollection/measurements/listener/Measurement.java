package com.raltatia.datacollection.measurements.listener;

/**
 * Anything handed to a MeasurementListener: a MeasurementResult, or a ListMeasurement item.
 */
public interface Measurement {
}
