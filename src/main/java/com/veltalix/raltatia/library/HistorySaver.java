package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.veltalix.raltatia.R;

import java.util.Date;

/**
 * Saves the stored speed tests to a CSV file in the Downloads folder, off the main thread, and
 * says so when done.
 */
final class HistorySaver extends AsyncTask<Object, Object, Boolean> {

	private final Context context;

	HistorySaver(Context context, Activity activity) {
		this.context = context;
		execute();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		SpeedTestDatabase database = SpeedTestDatabase.getInstance(context);
		synchronized (database) {
			database.open();
			boolean written = new CsvExporter(database.db, "osm_speedtests_" + TimeFormat.formatForFile(new Date()) + ".csv").export();
			database.close();
			return written;
		}
	}

	@Override
	protected void onPostExecute(Boolean written) {
		if (written)
			Toast.makeText(context, R.string.wrote_to_folder, Toast.LENGTH_LONG).show();
	}
}
