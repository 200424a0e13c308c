package com.veltalix.raltatia.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.raltatia.datacollection.export.DataExporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the tables of a database to one CSV file in the Downloads folder: for each table a
 * header line of its column names, then one line per row.
 */
public class CsvExporter {

    private final SQLiteDatabase database;
    private final String fileName;

    public CsvExporter(SQLiteDatabase database, String fileName) {
        this.database = database;
        this.fileName = fileName;
    }

    /** Whether the file was written. */
    public boolean export() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        try {
            Writer out = new FileWriter(new File(folder, fileName));
            try {
                Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                        + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
                try {
                    while (tables.moveToNext()) {
                        Cursor c = database.query(tables.getString(0), null, null, null, null, null, null);
                        try {
                            DataExporter.write(out, c);
                        } finally {
                            c.close();
                        }
                    }
                } finally {
                    tables.close();
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
