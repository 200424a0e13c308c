package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.listener.Measurement;
import com.raltatia.sdk.current.common.schedules.ScheduleManagerEvents;

/**
 * A measurement taken by one of the SDK's tasks: one row of its task's table, which listeners can
 * also be given.
 */
public abstract class MeasurementResult implements Measurement,
        sdk.collection.core.common.device.measurement.result.MeasurementResult {
    /** The routine or report that took it, kept in the NAME column. */
    public String name;

    @Override public ScheduleManagerEvents getScheduleEvent() {
        return ScheduleManagerEvents.EMPTY;
    }
}
