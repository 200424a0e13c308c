package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * The app's store of its own measurements; opened once at start so the file exists.
 */
public class DataStore extends LocalDatabase {

    public DataStore(Context context) {
        super(context, "data_store.db");
        getWritableDatabase();
    }
}
