package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * The database collected samples are written to; opened once when first asked for.
 */
public class Collector extends LocalDatabase {

    public Collector(Context context) {
        super(context, "collector.db");
        getWritableDatabase();
    }
}
