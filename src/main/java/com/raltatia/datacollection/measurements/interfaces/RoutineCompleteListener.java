package com.raltatia.datacollection.measurements.interfaces;

import java.util.List;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;

/**
 * Told, on the main thread, when a measurement has been taken and stored.
 */
public interface RoutineCompleteListener {
    /** name is the routine or report that took it; results are the rows it stored. */
    void onRoutineComplete(String name, List<? extends MeasurementResult> results);
}
