package com.raltatia.datacollection.export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.util.DataCollectionInitializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the stored measurements to CSV files in the Downloads folder, one file per table:
 * measurements_TABLE_TIME.csv, a header line of column names, then one line per row.
 */
public final class DataExporter {
    /** Whether every table with rows was written. */
    public static boolean export(Context context) {
        DataCollectionInitializer.initialize(context);
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        boolean written = true;
        for (MeasurementType type : MeasurementType.values()) {
            try (Cursor c = db.rawQuery("select * from " + type.tableName, null)) {
                if (c.getCount() == 0) {
                    continue;
                }
                folder.mkdirs();
                try (Writer out = new FileWriter(new File(folder, "measurements_" + type.tableName + "_" + System.currentTimeMillis() + ".csv"))) {
                    write(out, c);
                }
            } catch (IOException e) {
                written = false;
            }
        }
        return written;
    }

    /** The cursor's column names as a header line, then one line per row. */
    public static void write(Writer out, Cursor c) throws IOException {
        out.write(line(c.getColumnNames()));
        String[] row = new String[c.getColumnCount()];
        while (c.moveToNext()) {
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            out.write(line(row));
        }
    }

    /** Values joined by commas; a value with a comma, quote or line break is quoted, its quotes doubled. */
    static String line(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String v = values[i] == null ? "" : values[i];
            sb.append(i == 0 ? "" : ",").append(v.contains(",") || v.contains("\"") || v.contains("\n") || v.contains("\r") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
        }
        return sb.append('\n').toString();
    }
}
