package com.raltatia.datacollection.routines;

import android.content.Context;

import com.raltatia.datacollection.DataCollectionSettings;
import com.raltatia.datacollection.component.SdkComponent;
import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.util.DataCollectionInitializer;

/**
 * Runs one of the SDK's collection routines once, now, by number: 0 the core measurement, 1 the
 * cell scan (DataCollectionSettings' background routines, under their names). Its measurements
 * are kept in MeasurementDatabase; another number runs nothing.
 */
public final class RoutineRunner implements SdkComponent {
    private static final RoutineRunner INSTANCE = new RoutineRunner();

    public static RoutineRunner getInstance() {
        return INSTANCE;
    }

    public void runRoutine(Context context, int routine) {
        MeasurementTask measurement = routine == 0 ? new CellMeasurement() : routine == 1 ? new CellScanMeasurement() : null;
        if (measurement == null) {
            return;
        }
        DataCollectionInitializer.initialize(context);
        new MeasurementRunner(measurement).perform(new MeasurementConfig(DataCollectionSettings.COLLECTION_ROUTINES[routine],
                MeasurementSettings.Mode.EMPTY, null, false));
    }
}
