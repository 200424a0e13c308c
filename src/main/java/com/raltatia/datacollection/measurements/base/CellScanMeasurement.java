package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener;
import com.raltatia.datacollection.measurements.listener.Measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Scans the cells around (TelephonyManager.getAllCellInfo): one cell_scan row per cell. Each scan
 * is also handed to the screen as a list, and to the listeners added here.
 */
public class CellScanMeasurement extends sdk.collection.legacy.measurements.CellScanMeasurement implements MeasurementTask {
    static final Set<RoutineCompleteListener> listeners = new CopyOnWriteArraySet<>();

    public static void addListener(RoutineCompleteListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(RoutineCompleteListener listener) {
        listeners.remove(listener);
    }

    @Override public MeasurementType type() {
        return MeasurementType.CELL_SCAN;
    }

    /** No cells, or none without the location permission. */
    @Override public List<SingleCellScanMeasurementResult> take(Context context, String name) {
        time = System.currentTimeMillis();
        this.name = name;
        List<SingleCellScanMeasurementResult> results = new ArrayList<>();
        List<Measurement> items = new ArrayList<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = tm.getAllCellInfo();
            for (int i = 0; cells != null && i < cells.size(); i++) {
                // The operator's MCC and MNC stand for the network of a cell that gives none (CDMA).
                SingleCellScanMeasurementResult result = new SingleCellScanMeasurementResult(this, cells.get(i), tm.getNetworkOperator());
                results.add(result);
                items.add(new ListMeasurement(result.fillContentValues(new ContentValues())));
            }
        } catch (SecurityException ignored) {
        }
        MeasurementManager.publish(items);
        for (RoutineCompleteListener listener : listeners) {
            listener.onRoutineComplete(name, results);
        }
        return results;
    }
}
