package com.raltatia.datacollection.core;

import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener;

/**
 * One run of a measurement: the name it is kept under (a routine's, or "manual" for a report),
 * its mode, who to tell when it is stored (may be null), and whether it is urgent: urgent data is
 * sent at once where the sending mode allows (see SendingSettings).
 */
public class MeasurementConfig {
    public final String name;
    public final MeasurementSettings.Mode mode;
    public final RoutineCompleteListener listener;
    public final boolean urgent;

    public MeasurementConfig(String name, MeasurementSettings.Mode mode, RoutineCompleteListener listener, boolean urgent) {
        this.name = name;
        this.mode = mode;
        this.listener = listener;
        this.urgent = urgent;
    }
}
