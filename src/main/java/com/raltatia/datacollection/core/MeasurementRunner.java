package com.raltatia.datacollection.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.upload.DataUploader;

import java.util.List;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;

/**
 * Takes a measurement, keeps its results in MeasurementDatabase and hands them on to the
 * uploader. Routines run their measurements through it too.
 */
public class MeasurementRunner {
    final MeasurementTask task;

    public MeasurementRunner(MeasurementTask task) {
        this.task = task;
    }

    /** Does nothing before the SDK has its context (DataCollectionInitializer). */
    public void perform(MeasurementConfig config) {
        if (AppGlobals.appContext == null) {
            return;
        }
        List<? extends MeasurementResult> results = task.take(AppGlobals.appContext, config.name);
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        for (MeasurementResult result : results) {
            db.insert(task.type().tableName, null, result.fillContentValues(new ContentValues()));
        }
        if (config.listener != null) {
            config.listener.onRoutineComplete(config.name, results);
        }
        DataUploader.uploadLater(config.urgent);
    }
}
