package com.raltatia.datacollection.schedules.periodic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.routines.RoutineTable;
import com.raltatia.datacollection.schedules.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of the started periodic schedules, by routine name, so they can be set again after
 * the device restarts.
 */
public final class PeriodicTable {
    public static final String TABLE_NAME = "alarms";

    public enum PeriodicColumn {
        NAME, INTERVAL
    }

    public static void put(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put(PeriodicColumn.NAME.name(), schedule.name);
        values.put(PeriodicColumn.INTERVAL.name(), schedule.interval);
        RoutineTable.database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void remove(String name) {
        RoutineTable.database.delete(TABLE_NAME, PeriodicColumn.NAME + " = ?", new String[]{name});
    }

    public static List<String> names() {
        List<String> names = new ArrayList<>();
        try (Cursor c = RoutineTable.database.query(TABLE_NAME, new String[]{PeriodicColumn.NAME.name()}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
