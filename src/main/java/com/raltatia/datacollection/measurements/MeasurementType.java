package com.raltatia.datacollection.measurements;

/**
 * The kinds of stored measurement, each with its table in MeasurementDatabase. The uploader sends
 * them all.
 */
public enum MeasurementType {
    DEFAULT("composite_measurements"),
    CELL_SCAN("cell_scan"),
    MANUAL_REPORT("manual_report"),
    VIDEO("video_test"),
    /** Survey answers and location reports (SurveyService). */
    USER_INPUT("user_input");

    public final String tableName;

    MeasurementType(String tableName) {
        this.tableName = tableName;
    }
}
