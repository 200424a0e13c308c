package com.veltalix.raltatia.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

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
        try (Writer out = new FileWriter(new File(folder, fileName));
             Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                     + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (tables.moveToNext()) {
                try (Cursor c = database.query(tables.getString(0), null, null, null, null, null, null)) {
                    out.write(line(c.getColumnNames()));
                    String[] row = new String[c.getColumnCount()];
                    while (c.moveToNext()) {
                        for (int i = 0; i < row.length; i++) {
                            row[i] = c.getString(i);
                        }
                        out.write(line(row));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Values joined by commas; a value holding a comma, quote or line break is quoted, its quotes doubled. */
    private static String line(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String v = values[i] == null ? "" : values[i];
            if (v.contains(",") || v.contains("\"") || v.contains("\n")) {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            sb.append(i == 0 ? "" : ",").append(v);
        }
        return sb.append('\n').toString();
    }
}
