package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routines table: each routine by name, the event that starts it, whether it is persistent,
 * and the routine itself, serialized.
 */
public final class RoutineTable {
    static final String TABLE = "routines";

    public enum RoutineColumn {
        NAME, EVENT, PERSISTENT, ROUTINE
    }

    /** Opened by RoutineUpdater.init. */
    public static SQLiteDatabase database;

    public static void clear() {
        database.delete(TABLE, null, null);
    }

    public static List<String> getRoutineNames(String event) {
        List<String> names = new ArrayList<>();
        Cursor c = database.query(TABLE, new String[]{"NAME"}, "EVENT = ?", new String[]{event}, null, null, null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    public static void insert(Routine routine) {
        database.insertWithOnConflict(TABLE, null, values(routine), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void update(Routine routine) {
        database.update(TABLE, values(routine), "NAME = ?", new String[]{routine.name});
    }

    static void delete(String name) {
        database.delete(TABLE, "NAME = ?", new String[]{name});
    }

    /** Drops the routines that were not to outlive the process that added them. */
    static void deleteTransient() {
        database.delete(TABLE, "PERSISTENT = 0", null);
    }

    /** Every routine that still reads back; one written by an older version of its classes is left out. */
    static Map<String, Routine> load() {
        Map<String, Routine> routines = new LinkedHashMap<>();
        Cursor c = database.query(TABLE, new String[]{"ROUTINE"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
                    try {
                        Routine routine = (Routine) in.readObject();
                        routines.put(routine.name, routine);
                    } finally {
                        in.close();
                    }
                } catch (IOException | ClassNotFoundException ignored) {
                }
            }
        } finally {
            c.close();
        }
        return routines;
    }

    static ContentValues values(Routine routine) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            try {
                out.writeObject(routine);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("routine " + routine.name + " cannot be kept", e);
        }
        ContentValues values = new ContentValues();
        values.put("NAME", routine.name);
        values.put("EVENT", routine.startEvent());
        values.put("PERSISTENT", routine.persistent);
        values.put("ROUTINE", bytes.toByteArray());
        return values;
    }
}
