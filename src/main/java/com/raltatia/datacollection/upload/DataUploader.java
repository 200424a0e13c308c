package com.raltatia.datacollection.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.ExportSettings;
import com.raltatia.datacollection.export.DataExporter;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.sending.SendingSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Sends the stored measurements to the upload server, table by table, as JSON rows. Sent rows
 * leave the database (cell scans after a day); composite rows are first counted into the hour
 * and day aggregates, which the statistics read from then on.
 */
public final class DataUploader {
    static final String UPLOAD_URL = "https://upload.example/upload";
    /** Routine data is offered for sending at most once an hour. */
    static final long UPLOAD_INTERVAL = 3600000L;
    /** Data that has waited a week for Wi-Fi counts as urgent. */
    static final long MAX_WAIT = 7 * 86400000L;
    static long lastOffer;

    private static DataUploader instance;

    public static synchronized DataUploader getInstance() {
        if (instance == null) {
            instance = new DataUploader();
        }
        return instance;
    }

    /** The rows of a table uploaded so far. */
    public static long getRowCount(String table) {
        return prefs().getLong("uploaded_" + table, 0);
    }

    /** After a measurement: urgent data is offered at once, routine data once an hour. */
    public static synchronized void uploadLater(final boolean urgent) {
        long now = System.currentTimeMillis();
        if (!urgent && now - lastOffer < UPLOAD_INTERVAL) {
            return;
        }
        lastOffer = now;
        BackgroundExecutor.execute(new Runnable() {
            @Override public void run() {
                getInstance().upload(urgent);
            }
        });
    }

    /** Sends every stored row if the sending mode allows it now; returns the rows sent. */
    public synchronized int upload(boolean urgent) {
        if (AppGlobals.appContext == null) {
            return 0;
        }
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        long oldest = Long.MAX_VALUE;
        for (MeasurementType type : MeasurementType.values()) {
            String min = DatabaseUtils.stringForQuery(db, "select ifnull(min(TIME), " + Long.MAX_VALUE + ") from " + type.tableName, null);
            oldest = Math.min(oldest, Long.parseLong(min));
        }
        if (!SendingSettings.SendingController.allows(urgent || oldest < System.currentTimeMillis() - MAX_WAIT)) {
            return 0;
        }
        if (ExportSettings.isAutoExportEnabled()) {
            DataExporter.export(AppGlobals.appContext);
        }
        int sent = 0;
        for (MeasurementType type : MeasurementType.values()) {
            try {
                sent += send(db, type.tableName);
            } catch (IOException | JSONException e) {
                // Kept for the next upload.
            }
        }
        return sent;
    }

    int send(SQLiteDatabase db, String table) throws IOException, JSONException {
        JSONArray rows = new JSONArray();
        long first = -1, last = -1;
        Cursor c = db.rawQuery("select * from " + table + " where _id > ? order by _id",
                new String[]{String.valueOf(prefs().getLong("sent_" + table, 0))});
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject().put("table", table);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String column = c.getColumnName(i);
                    if (column.equals("_id")) {
                        last = c.getLong(i);
                        first = first < 0 ? last : first;
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        row.put(column, c.getLong(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        row.put(column, c.getDouble(i));
                    } else if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        row.put(column, c.getString(i));
                    }
                }
                rows.put(row);
            }
        } finally {
            c.close();
        }
        if (rows.length() == 0) {
            return 0;
        }
        byte[] body = new JSONObject().put("device_id", deviceId()).put("rows", rows).toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                return 0;
            }
        } finally {
            connection.disconnect();
        }
        if (table.equals(MeasurementType.DEFAULT.tableName)) {
            aggregate(db, (int) first, (int) last);
        }
        if (table.equals(MeasurementType.CELL_SCAN.tableName)) {
            // The signal statistics read the last day's scans: sent ones stay a day, marked sent.
            prefs().edit().putLong("sent_" + table, last).apply();
            MeasurementDatabase.getInstance().deleteOldRows(table, 3600000);
        } else {
            db.delete(table, "_id <= ?", new String[]{String.valueOf(last)});
        }
        prefs().edit().putLong("uploaded_" + table, getRowCount(table) + rows.length()).apply();
        return rows.length();
    }

    /** Counts composite rows first..last into the network-type and data-use aggregates. */
    static void aggregate(SQLiteDatabase db, int first, int last) {
        MeasurementDatabase m = MeasurementDatabase.getInstance();
        m.rebuildNetworkTypeTable(db, first, last, "network_type_hour", MeasurementDatabase.Timeframe.HOUR);
        m.rebuildNetworkTypeTable(db, first, last, "network_type_day", MeasurementDatabase.Timeframe.DAY);
        MeasurementDatabase.rebuildDataUsageTable(db, first, last, "data_use_hour", MeasurementDatabase.Timeframe.HOUR);
        MeasurementDatabase.rebuildDataUsageTable(db, first, last, "data_use_day", MeasurementDatabase.Timeframe.DAY);
        m.deleteOldRows("network_type_hour", 3600000);
        m.deleteOldRows("data_use_hour", 3600000);
        m.deleteOldRows("network_type_day", 86400000);
        m.deleteOldRows("data_use_day", 86400000);
    }

    /** A random id made once per install. */
    public static String deviceId() {
        String id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    static SharedPreferences prefs() {
        return AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
    }
}
