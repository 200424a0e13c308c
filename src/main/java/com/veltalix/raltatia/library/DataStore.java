package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's store of its own measurements; opened once at start so the file exists. It holds the
 * tower history: one row per tower heard, with where the user and the tower were.
 */
public class DataStore extends LocalDatabase {

    private SQLiteDatabase db;

    public DataStore(Context context) {
        super(context, "data_store.db", "CREATE TABLE tower_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " timestamp TEXT, network_name TEXT, network_type TEXT, network_type_int TEXT, network_id TEXT,"
                + " network_id_sim TEXT, current_cell TEXT, CID TEXT, LAC TEXT, psc TEXT, rssi TEXT,"
                + " my_lat TEXT, my_lon TEXT, cell_lat TEXT, cell_lon TEXT)");
        getWritableDatabase();
    }

    public void openDatabase() {
        db = getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public Cursor queryTowerHistory(String rowId) {
        return db.query("tower_history", null, "_id=?", new String[] { rowId }, null, null, null);
    }
}
