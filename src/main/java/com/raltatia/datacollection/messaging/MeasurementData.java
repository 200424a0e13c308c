package com.raltatia.datacollection.messaging;

import android.content.ContentValues;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.MeasurementResult;

/**
 * A measurement's row values, to be put in a message bundle under their column names.
 */
public class MeasurementData {
    final ContentValues values;

    public MeasurementData(MeasurementResult result) {
        values = result.fillContentValues(new ContentValues());
    }

    static void put(Bundle bundle, ContentValues values) {
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Float) bundle.putFloat(key, (Float) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, value == null ? null : value.toString());
        }
    }
}
