package com.raltatia.datacollection.measurements;

import android.content.Context;

import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.measurements.base.CellMeasurement;

import java.util.Collections;
import java.util.List;

/**
 * The core measurement, also handed to the screen: MeasurementManager's listeners get each
 * snapshot (UiMeasurementListenerService sends it to its clients).
 */
public class UiMeasurement extends CellMeasurement {
    @Override public List<CellSnapshot> take(Context context, String name) {
        CellSnapshot snapshot = snapshot(context, name);
        MeasurementManager.publish(snapshot);
        return Collections.singletonList(snapshot);
    }
}
