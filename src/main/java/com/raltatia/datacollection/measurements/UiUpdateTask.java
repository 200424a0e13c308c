package com.raltatia.datacollection.measurements;

/**
 * The UI measurement under the name Main's ui_update_routine gives it.
 */
public class UiUpdateTask extends UiMeasurement {
}
