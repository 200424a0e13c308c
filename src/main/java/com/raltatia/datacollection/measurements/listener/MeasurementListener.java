package com.raltatia.datacollection.measurements.listener;

import java.util.List;

/**
 * Told of each measurement published through MeasurementManager, on the main thread.
 */
public interface MeasurementListener {
    void onMeasurement(Measurement measurement);

    void onMeasurements(List<Measurement> measurements);
}
