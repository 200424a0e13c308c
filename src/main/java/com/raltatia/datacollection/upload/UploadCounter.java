package com.raltatia.datacollection.upload;

import com.raltatia.datacollection.measurements.MeasurementType;

/**
 * How many rows of each kind have been uploaded so far.
 */
public final class UploadCounter {
    private static final UploadCounter INSTANCE = new UploadCounter();

    public static UploadCounter getInstance() {
        return INSTANCE;
    }

    public static long getUploadedCount(MeasurementType type) {
        return DataUploader.getRowCount(type.tableName);
    }
}
