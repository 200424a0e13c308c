package com.raltatia.datacollection.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.routines.RoutineTable;

/**
 * The SDK's own database, "datacollection": the routines (RoutineTable) and the alarms of their
 * periodic schedules (PeriodicTable).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "datacollection", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table routines (NAME TEXT PRIMARY KEY, EVENT TEXT, PERSISTENT INTEGER, ROUTINE BLOB)");
        db.execSQL("create table alarms (NAME TEXT PRIMARY KEY, INTERVAL INTEGER)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs sql on the database holding table (both tables are in this one); a failure is dropped. */
    public static void execute(String table, String sql) {
        try {
            RoutineTable.database.execSQL(sql);
        } catch (SQLException ignored) {
        }
    }
}
