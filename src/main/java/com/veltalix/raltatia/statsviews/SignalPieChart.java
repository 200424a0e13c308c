/*
 * Fills a pie chart with one slice per row of the database's network-type time query. The chart
 * then writes percentages into the 2G, 3G and 4G labels.
 */
package com.veltalix.raltatia.statsviews;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.CustPieChartView;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PieSlice;

import java.util.ArrayList;

public class SignalPieChart extends Activity {

	/**
	 * Static, so it holds the chart view of the most recently created instance.
	 */
	private static CustPieChartView pieChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signal_pie_chart);

		pieChart = (CustPieChartView) findViewById(R.id.time_on_pie);

		TextView percent2G;
		TextView percent3G;
		TextView percent4G;

		ArrayList<PieSlice> slices = new ArrayList<PieSlice>();

		synchronized (Main.signalDb) {
			Main.signalDb.openReadableDb();

			Cursor c = Main.signalDb.queryNetworkTypeTimes(1);
			if (c.moveToFirst()) {
				// Loop through all Results
				do {
					// These three reads discard their results; the slice below reads the same
					// columns again.
					c.getString(0);
					c.getInt(1);
					c.getInt(2);

					// Slice value is column 2 and label is column 0; column 1 is passed as text.
					slices.add(new PieSlice(c.getInt(2), c.getString(0), ""
							+ c.getInt(1)));
				} while (c.moveToNext());
			}

			Main.signalDb.closeDb();
			c.close();
		}

		pieChart.setSlices(slices);

		percent2G = (TextView) findViewById(R.id.percent_time_2G);
		percent3G = (TextView) findViewById(R.id.percent_time_3G);
		percent4G = (TextView) findViewById(R.id.percent_time_4G);

		pieChart.updateLabels(percent2G, percent3G, percent4G);

	}
}
