package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The database of sensor readings; opened when made, isOpen tells whether it still is.
 */
public class SensorStore {

    public static boolean isOpen = false;
    public final LocalDatabase helper;
    public SQLiteDatabase database;

    public SensorStore(Context context) {
        helper = new LocalDatabase(context, "sensors.db");
        database = helper.getWritableDatabase();
        isOpen = true;
    }
}
