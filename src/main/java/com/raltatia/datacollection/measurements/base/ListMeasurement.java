package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.listener.Measurement;

/**
 * One item of a measurement that gives a list, e.g. one cell of a cell scan, as its row values.
 */
public class ListMeasurement implements Measurement {
    public final ContentValues values;

    public ListMeasurement(ContentValues values) {
        this.values = values;
    }
}
