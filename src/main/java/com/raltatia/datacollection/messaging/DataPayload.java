package com.raltatia.datacollection.messaging;

import android.os.Bundle;

import com.raltatia.datacollection.measurements.base.MeasurementInfo;

/**
 * A finished measurement: its values and its info.
 */
public class DataPayload implements MessagePayload {
    final MeasurementData data;
    final MeasurementInfo info;

    public DataPayload(MeasurementData data, MeasurementInfo info) {
        this.data = data;
        this.info = info;
    }

    @Override public Bundle toBundle() {
        Bundle bundle = new Bundle();
        MeasurementData.put(bundle, data.values);
        info.writeTo(bundle);
        return bundle;
    }
}
