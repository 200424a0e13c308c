package com.raltatia.datacollection.messaging;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.base.ListMeasurement;

/**
 * One list item's values.
 */
public class ListItemData {
    final ContentValues values;

    public ListItemData(ListMeasurement item) {
        values = item.values;
    }
}
