package com.raltatia.datacollection.info;

import android.content.ContentValues;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.MeasurementResult;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.signal.SignalReading;

import java.util.EnumMap;
import java.util.Map;

import sdk.core.collection.tasks.measurements.WifiMeasurement;
import sdk.support.android.common.data.values.ContentValuesUtils;

/**
 * The serving network as CellMeasurement read it: one composite_measurements row, by field. A
 * field that could not be read is absent.
 */
public class CellSnapshot extends MeasurementResult {
    public final Map<CellMeasurement.Field, Object> values = new EnumMap<>(CellMeasurement.Field.class);
    /** The connected Wi-Fi network's fields; empty when there was none. */
    public final Map<WifiMeasurement.Field, Object> wifi = new EnumMap<>(WifiMeasurement.Field.class);

    public CellSnapshot() {
    }

    /** A snapshot sent on in a bundle under the column names (see MeasurementData). */
    public CellSnapshot(Bundle bundle) {
        for (CellMeasurement.Field field : CellMeasurement.Field.values()) {
            if (bundle.get(field.name()) != null) {
                values.put(field, bundle.get(field.name()));
            }
        }
        for (WifiMeasurement.Field field : WifiMeasurement.Field.values()) {
            if (bundle.get(field.name()) != null) {
                wifi.put(field, bundle.get(field.name()));
            }
        }
    }

    public String getOperatorName() {
        return (String) values.get(CellMeasurement.Field.OPERATOR_NAME);
    }

    public String getNetworkTypeName() {
        return (String) values.get(CellMeasurement.Field.NETWORK_TYPE);
    }

    /** -120 (no signal) when there was no reading. */
    public int getDbm() {
        Object dbm = values.get(CellMeasurement.Field.DBM);
        return dbm == null ? -120 : (Integer) dbm;
    }

    public int getPercent() {
        return new SignalReading(getDbm(), getNetworkTypeName()).getPercentage();
    }

    @Override public ContentValues fillContentValues(ContentValues contentValues) {
        for (CellMeasurement.Field field : CellMeasurement.Field.values()) {
            ContentValuesUtils.putValue(contentValues, field.name(), values.get(field));
        }
        for (WifiMeasurement.Field field : WifiMeasurement.Field.values()) {
            ContentValuesUtils.putValue(contentValues, field.name(), wifi.get(field));
        }
        contentValues.put("NAME", name);
        return contentValues;
    }
}
