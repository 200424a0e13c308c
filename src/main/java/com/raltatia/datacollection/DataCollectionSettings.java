package com.raltatia.datacollection;

import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.measurements.schedule.CollectionScheduler;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.ScheduleEvent;

/**
 * The background collection the user allows: two persistent routines timed by alarms, the core
 * measurement and a cell scan, started with the kept routines.
 */
public final class DataCollectionSettings {
    static final String COLLECTION_ROUTINE = "background_collection";
    static final String CELL_SCAN_ROUTINE = "background_cell_scan";
    /** The background routines by their numbers (RoutineRunner). */
    public static final String[] COLLECTION_ROUTINES = {COLLECTION_ROUTINE, CELL_SCAN_ROUTINE};

    /** Cell-scan periods in ms (CollectionScheduler.setSpeed). */
    public enum CollectionSpeed {
        SLOWER(120000), FASTER(30000), FASTEST(10000);

        public final int rate;

        CollectionSpeed(int rate) {
            this.rate = rate;
        }
    }

    public static void setAutoExport(boolean enabled) {
        ExportSettings.setAutoExportEnabled(enabled);
    }

    /** Starts the kept routines, the background collection as last set among them. */
    public static void initialize() {
        RoutineManager.refreshRoutines();
    }

    public static void enableDefaultCollection() {
        enableCollection(2000, 15000);
    }

    /** The core measurement first after delayMs, then every intervalMs; cell scans at CollectionScheduler's speed. */
    public static void enableCollection(int delayMs, int intervalMs) {
        add(COLLECTION_ROUTINE, new CellMeasurement(), delayMs, intervalMs);
        add(CELL_SCAN_ROUTINE, new CellScanMeasurement(), delayMs, CollectionScheduler.getSpeed());
        RoutineManager.refreshRoutines();
    }

    public static void disableCollection() {
        RoutineManager.removeRoutine(COLLECTION_ROUTINE);
        RoutineManager.removeRoutine(CELL_SCAN_ROUTINE);
    }

    static void add(String name, MeasurementTask measurement, long delay, long interval) {
        Routine.Builder builder = Routine.builder();
        builder.name = name;
        RoutineManager.addRoutine(builder.addMeasurement(measurement,
                new PeriodicSchedule(ScheduleEvent.EventType.REFRESH_BASE_ROUTINES, delay, interval)).build());
    }
}
