package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.listener.Measurement;
import com.raltatia.datacollection.measurements.listener.MeasurementListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the measurements meant for the screen (UiMeasurement, CellScanMeasurement) to the
 * registered listeners.
 */
public final class MeasurementManager {
    static final Set<MeasurementListener> listeners = new CopyOnWriteArraySet<>();

    public static void register(MeasurementListener listener) {
        listeners.add(listener);
    }

    public static void unregister(MeasurementListener listener) {
        listeners.remove(listener);
    }

    public static void publish(Measurement measurement) {
        for (MeasurementListener listener : listeners) {
            listener.onMeasurement(measurement);
        }
    }

    public static void publish(List<Measurement> measurements) {
        for (MeasurementListener listener : listeners) {
            listener.onMeasurements(measurements);
        }
    }
}
