package com.veltalix.raltatia.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The signal statistics of the statistics screens, read from the store the Stats tab reads: the
 * SDK's measurement database, whose cell scans give the serving cell's signal and whose periodic
 * measurements give the place. Signals are in ASU on the GSM scale (dBm = 2 ASU - 113, kept within
 * 0..31). A time frame is MeasurementDatabase.Timeframe's ordinal: 0 the last hour, 1 the last day,
 * 2 all time. The store is the SDK's and stays open; closing ends the queries handed out.
 */
public class SignalDatabase {

	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/** The serving cells' signal in ASU, from the dBm of whichever radio the scan holds. */
	private static final String SIGNALS = "(select TIME, max(0, min(31, (coalesce(CN_LTE_DBM, CN_WCDMA_DBM,"
			+ " CN_GSM_DBM, CN_CDMA_DBM) + 113) / 2.0)) as asu from cell_scan where CN_REGISTERED = 1"
			+ " and coalesce(CN_LTE_DBM, CN_WCDMA_DBM, CN_GSM_DBM, CN_CDMA_DBM) is not null)";

	private final List<Cursor> open = new ArrayList<Cursor>();
	private SQLiteDatabase db;

	public void openDb() {
		db = MeasurementDatabase.getInstance().getDatabase();
	}

	public void openReadableDb() {
		openDb();
	}

	/** The mean signal of the time frame, 0 without readings. */
	public float getAverageSignal(int timeframe) {
		Cursor c = db.rawQuery("select avg(asu) from " + SIGNALS + " where TIME >= cast(? as integer)",
				new String[] { String.valueOf(since(timeframe)) });
		try {
			return c.moveToFirst() ? c.getFloat(0) : 0;
		} finally {
			c.close();
		}
	}

	/** One row per hour of the last day that has readings: its last time, hours ago (0 the last hour), mean signal. */
	public Cursor queryHourlySamples() {
		long now = System.currentTimeMillis();
		return keep(db.rawQuery("select max(TIME), (cast(? as integer) - TIME) / " + HOUR + ", avg(asu) from " + SIGNALS
				+ " where TIME > cast(? as integer) and TIME <= cast(? as integer) group by 2",
				new String[] { String.valueOf(now), String.valueOf(now - DAY), String.valueOf(now) }));
	}

	/** Time on each network generation in the time frame: label (2G, 3G, 4G, ? without service), 1, samples. */
	public Cursor queryNetworkTypeTimes(int timeframe) {
		return keep(new MeasurementDatabase.NetworkGenerationShare(MeasurementDatabase.Timeframe.values()[timeframe]).cursor);
	}

	/**
	 * The hour (hourDay12Mode 1) or day (any other mode) offset periods before the current one,
	 * whole hours or UTC days, when it has readings: mean signal times 1000, latitude and longitude
	 * of the last fix before its end, readings, and 1. No row for a period without readings.
	 */
	public Cursor queryPeriod(int hourDay12Mode, int offset) {
		long length = hourDay12Mode == 1 ? HOUR : DAY;
		String start = String.valueOf((System.currentTimeMillis() / length - offset) * length);
		String end = String.valueOf(Long.parseLong(start) + length);
		String fix = " from composite_measurements where TIME < cast(? as integer) and LATITUDE is not null"
				+ " order by TIME desc limit 1)";
		return keep(db.rawQuery("select * from (select cast(avg(asu) * 1000 as integer), (select LATITUDE" + fix
				+ ", (select LONGITUDE" + fix + ", count(asu) as readings, 1 from " + SIGNALS
				+ " where TIME >= cast(? as integer) and TIME < cast(? as integer)) where readings > 0",
				new String[] { end, end, start, end }));
	}

	/** Closes the query results handed out. */
	public void finishQuery() {
		for (Cursor c : open)
			c.close();
		open.clear();
	}

	public void closeDb() {
		finishQuery();
		db = null;
	}

	private static long since(int timeframe) {
		return timeframe == 0 ? System.currentTimeMillis() - HOUR : timeframe == 1 ? System.currentTimeMillis() - DAY : 0;
	}

	private Cursor keep(Cursor c) {
		open.add(c);
		return c;
	}
}
