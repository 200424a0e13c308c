package com.veltalix.raltatia.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

/**
 * The stored speed tests, one row each in table wifi_speed_one, newest with the highest _id.
 * open() before use and close() after; db and database are the open SQLiteDatabase under the
 * two names its readers use.
 */
public class SpeedTestDatabase {

	static final String TABLE = "wifi_speed_one";

	/** The columns insertResult fills from its arguments, in argument order. */
	private static final String[] RESULT_COLUMNS = {
			"network_connection_type", "ping_time", "dl_speed", "ul_speed", "signal_strength", "gsm_strength",
			"connection_type", "cdma_strength", "signal_reading", "evdo_strength", "evdo_ber", "evdo_snr",
			"device_id", "sim_id", "subscriber_id", "android_version", "wifi_enabled", "gps_enabled", "gps_set",
			"gps_providers", "wifi_info", "network_providers", "LAC", "CID", "gsm_neighbors", "cdma_nid",
			"cdma_sid", "cdma_bsid", "evdo_area", "lte_strength", "lte_cqi", "lte_rsrp_snr", "neighbors",
			"timestamp", "sample_count", "failure_ratio", "network_changed", "test_info" };

	private static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TextUtils.join(" TEXT, ", RESULT_COLUMNS)
			+ " TEXT, test_type INTEGER, cell_details TEXT, ping_time_icmp TEXT DEFAULT '-1',"
			+ " file_size INTEGER DEFAULT 0, upload_file_size INTEGER DEFAULT 0, my_lat REAL DEFAULT 0,"
			+ " my_lon REAL DEFAULT 0, network_name TEXT DEFAULT '', network_type TEXT DEFAULT '',"
			+ " network_type_int TEXT DEFAULT '0', network_id TEXT DEFAULT '', psc TEXT DEFAULT '-1',"
			+ " SSID TEXT DEFAULT '', BSSID TEXT DEFAULT '', capabilities TEXT DEFAULT '',"
			+ " mac_address TEXT DEFAULT '', ip_address TEXT DEFAULT '0')";

	private static SpeedTestDatabase instance;

	public SQLiteDatabase db;
	public SQLiteDatabase database;
	private final SQLiteOpenHelper helper;

	public SpeedTestDatabase(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "speedtests.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase newDb) {
				newDb.execSQL(CREATE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SpeedTestDatabase getInstance(Context context) {
		if (instance == null)
			instance = new SpeedTestDatabase(context);
		return instance;
	}

	public void open() {
		db = database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores one test; the arguments fill RESULT_COLUMNS in order, then test_type (0 for a test
	 * the user started) and cell_details. The amounts moved, the network, serving cell and place
	 * the overview shows and the connected Wi-Fi network go with it. Returns the new row id.
	 */
	public long insertResult(String networkConnectionType, String ping, String download, String upload,
			String signalLevel, String gsmStrength, String connectionType, String cdmaStrength, String signalReading,
			String evdoStrength, String evdoBer, String evdoSnr, String deviceId, String simId, String subscriberId,
			String androidVersion, String wifiEnabled, String gpsEnabled, String gpsSet, String gpsProviders,
			String wifiInfo, String networkProviders, String lac, String cid, String gsmNeighbors, String cdmaNid,
			String cdmaSid, String cdmaBsid, String evdoArea, String lteStrength, String lteCqi, String lteRsrpSnr,
			String neighbors, String timestamp, String sampleCount, String successRatio, String networkChanged,
			String testInfo, int testType, String cellDetails) {
		String[] values = { networkConnectionType, ping, download, upload, signalLevel, gsmStrength,
				connectionType, cdmaStrength, signalReading, evdoStrength, evdoBer, evdoSnr, deviceId, simId,
				subscriberId, androidVersion, wifiEnabled, gpsEnabled, gpsSet, gpsProviders, wifiInfo,
				networkProviders, lac, cid, gsmNeighbors, cdmaNid, cdmaSid, cdmaBsid, evdoArea, lteStrength, lteCqi,
				lteRsrpSnr, neighbors, timestamp, sampleCount, successRatio, networkChanged, testInfo };
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i++)
			row.put(RESULT_COLUMNS[i], values[i]);
		row.put("test_type", testType);
		row.put("cell_details", cellDetails);
		row.put("file_size", Tab_SpeedTest.downloadBytes);
		row.put("upload_file_size", Tab_SpeedTest.uploadBytes);
		row.put("network_name", Tab_Overview.signalData.getNetworkName());
		row.put("network_type", Tab_Overview.signalData.getNetworkType());
		row.put("network_type_int", Tab_Overview.signalData.getNetworkTypeCode());
		row.put("network_id", Tab_Overview.signalData.networkId);
		row.put("psc", Tab_Overview.signalData.getPsc());
		row.put("my_lat", Tab_Overview.signalData.getLatitude());
		row.put("my_lon", Tab_Overview.signalData.getLongitude());
		WifiNetwork wifi = DataConnectionState.connectedNetwork;
		if (wifi != null) {
			row.put("SSID", wifi.ssid);
			row.put("BSSID", wifi.bssid);
			row.put("capabilities", wifi.capabilities);
			row.put("mac_address", wifi.macAddress);
			row.put("ip_address", wifi.ipAddress);
		}
		return db.insert(TABLE, null, row);
	}

	public long getResultCount() {
		return DatabaseUtils.queryNumEntries(db, TABLE);
	}

	public int getCount() {
		return (int) getResultCount();
	}

	/** Deletes the count oldest tests. */
	public void deleteOldest(int count) {
		db.delete(TABLE, "_id IN (SELECT _id FROM " + TABLE + " ORDER BY _id LIMIT ?)",
				new String[] { String.valueOf(count) });
	}

	/** The stored tests, newest first; with userTestsOnly, those the user started (test_type 0). */
	public Cursor fetchResults(boolean userTestsOnly) {
		return db.query(TABLE, null, userTestsOnly ? "test_type=?" : null, userTestsOnly ? new String[] { "0" } : null,
				null, null, "_id desc");
	}

	public Cursor queryTest(String rowId) {
		return db.query(TABLE, null, "_id=?", new String[] { rowId }, null, null, null);
	}
}
