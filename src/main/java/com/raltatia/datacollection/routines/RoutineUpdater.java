package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.database.DatabaseHelper;
import com.raltatia.datacollection.util.DataCollectionInitializer;

/**
 * Readies the routines database before any routine action of the process.
 */
public final class RoutineUpdater {
    public static synchronized void init() {
        DataCollectionInitializer.initialize(AppGlobals.appContext);
        if (RoutineTable.database == null) {
            RoutineTable.database = new DatabaseHelper(AppGlobals.appContext).getWritableDatabase();
            // The first action of a process: routines that were not persistent belonged to the
            // last one.
            RoutineTable.deleteTransient();
        }
    }
}
