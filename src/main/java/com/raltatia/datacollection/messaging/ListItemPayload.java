package com.raltatia.datacollection.messaging;

import android.os.Bundle;

/**
 * One item of a measurement list.
 */
public class ListItemPayload implements MessagePayload {
    final ListItemData item;

    public ListItemPayload(ListItemData item) {
        this.item = item;
    }

    @Override public Bundle toBundle() {
        Bundle bundle = new Bundle();
        MeasurementData.put(bundle, item.values);
        return bundle;
    }
}
