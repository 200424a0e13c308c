package com.veltalix.raltatia.library;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.upload.DataUploader;

/**
 * Tab_DBViewer's figures, read on a thread of their own from the SDK's measurement store (as the
 * Stats tab reads them): the cell scans, the measurements that heard a Wi-Fi network, and the rows
 * uploaded so far.
 */
final class DbStatsTask extends BackgroundTask {

	private final Fragment fragment;

	/** The flag is the viewer's; it reads the same figures either way. */
	DbStatsTask(Fragment fragment, boolean flag) {
		this.fragment = fragment;
	}

	final BackgroundTask start(Void[] params) {
		return start();
	}

	public void run() {
		SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
		final long cells = DatabaseUtils.queryNumEntries(db, "cell_scan");
		final long measurements = DatabaseUtils.queryNumEntries(db, "composite_measurements", "WF_BSSID IS NOT NULL");
		long sent = 0;
		for (MeasurementType type : MeasurementType.values())
			sent += DataUploader.getRowCount(type.tableName);
		final long uploaded = sent;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (isCancelled() || fragment.getActivity() == null)
					return;
				Tab_DBViewer.cellsDbText.setText(String.valueOf(cells));
				Tab_DBViewer.wifiDbText.setText(String.valueOf(measurements));
				Tab_DBViewer.lastUploadText.setText(String.valueOf(uploaded));
			}
		});
	}
}
