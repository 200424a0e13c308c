package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One of the app's SQLite files, created with its tables when first opened.
 */
class LocalDatabase extends SQLiteOpenHelper {

    private final String[] createStatements;

    LocalDatabase(Context context, String name, String... createStatements) {
        super(context, name, null, 1);
        this.createStatements = createStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createStatements) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
