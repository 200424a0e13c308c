package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Cell locations looked up from the cells API (table CellsAPI), kept to 2000 rows by Main at the
 * end of a session.
 */
public class CellsDatabase {

    private final LocalDatabase helper;
    public SQLiteDatabase db;

    public CellsDatabase(Context context) {
        helper = new LocalDatabase(context, "cells.db",
                "CREATE TABLE CellsAPI (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, lac INTEGER,"
                        + " network_id TEXT, lat_e6 INTEGER, lon_e6 INTEGER, time INTEGER)");
        open();
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
