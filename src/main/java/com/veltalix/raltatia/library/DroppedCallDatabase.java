package com.veltalix.raltatia.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The dropped calls, one row each in table drops: when the call dropped and where (the street, or
 * the place's coordinates). CallDropAlertService adds them; DroppedCall shows the last one.
 * open() before use and close() after.
 */
public class DroppedCallDatabase {

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DroppedCallDatabase(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "dropped_calls.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase newDb) {
				newDb.execSQL("CREATE TABLE drops (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, location TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	public void addDrop(long time, String location) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("location", location);
		db.insert("drops", null, values);
	}

	/** The time of the last drop (ms), or -1 when none is recorded. */
	public long getLastDropTime() {
		Cursor c = db.query("drops", new String[] {"time"}, null, null, null, null, "_id DESC", "1");
		long time = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return time;
	}

	/** Where the last drop happened, or null when none is recorded. */
	public String getLastDropLocation() {
		Cursor c = db.query("drops", new String[] {"location"}, null, null, null, null, "_id DESC", "1");
		String location = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return location;
	}
}
