/*
 * Builds an hourly bar graph from the primary signal database. It reads the average signal and
 * every hourly sample row, then hands both to a fixed-size graph view added to the placeholder
 * layout. Analytics tracking follows the activity's visible lifetime.
 */
package com.veltalix.raltatia.statsviews;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.CustHourBarGraph;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.SignalSample;
import com.veltalix.raltatia.library.Tracker;

import java.util.ArrayList;

public class SignalBarChart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_chart);

		float mAvgDbm = 0;
		ArrayList<SignalSample> samples = new ArrayList<SignalSample>();

		// Opening, reading and closing the database all happen inside the lock, so other code
		// synchronizing on Main.signalDb cannot interleave.
		synchronized (Main.signalDb) {
			Main.signalDb.openReadableDb();
			mAvgDbm = Main.signalDb.getAverageSignal(1);

			Cursor c = Main.signalDb.queryHourlySamples();
			if (c.moveToFirst()) {
				// Loop through all Results
				do {
					// Each column is read as a string and parsed: column 2 as float, column 0 as
					// long, column 1 as int. A non-numeric value throws NumberFormatException.
					samples.add(new SignalSample((Float
							.parseFloat(c.getString(2))),
							(Long.parseLong(c.getString(0))), (Integer
									.parseInt(c.getString(1))), ""));
				} while (c.moveToNext());
			}

			Main.signalDb.closeDb();
			c.close();
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.barchart_placeholder);
		// The view is created with fixed arguments 360 and 110 plus two true flags, then filled
		// before it is attached.
		CustHourBarGraph pieGraph = new CustHourBarGraph(this, 360, 110,
				true, true);
		pieGraph.setData(samples, mAvgDbm);
		layout.addView(pieGraph);

	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.activityStart("SignalBarChart", true, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}

}
