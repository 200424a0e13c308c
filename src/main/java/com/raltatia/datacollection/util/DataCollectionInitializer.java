package com.raltatia.datacollection.util;

import android.content.Context;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.routines.RoutineTable;

import sdk.shared.platform.internal.measurement.db.DbSchemaUtils;

/**
 * Gives the SDK the application context. The app calls it when it starts; the SDK's own services
 * and receivers call it with theirs.
 */
public final class DataCollectionInitializer {
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        // Another application context is another process start: the database handles of the
        // last one are not this one's.
        if (app != DbSchemaUtils.appContext) {
            DbSchemaUtils.appContext = app;
            MeasurementDatabase.instance = null;
            MeasurementDatabase.database = null;
            RoutineTable.database = null;
        }
        AppGlobals.appContext = app;
    }
}
