package com.veltalix.raltatia.statsviews;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.CustHourBarGraph;
import com.veltalix.raltatia.library.CustPieChartView;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PieSlice;
import com.veltalix.raltatia.library.SignalSample;
import java.util.ArrayList;

/**
 * One tab of FragmentTabsPager, from the stored signal statistics. With chart_type bar_chart: the
 * mean signal of each of the last 24 hours (type hourly) or days (daily) as bars, in percent or,
 * after toggleUnits, in dBm. Otherwise: the time on each network in the last hour (type
 * last_hour), day (today) or all time (all_time) as a pie.
 */
public class TabFragment extends Fragment {

	private CustHourBarGraph graph;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		String type = getArguments().getString("type");
		if (!"bar_chart".equalsIgnoreCase(getArguments().getString("chart_type"))) {
			View view = inflater.inflate(R.layout.signal_pie_chart, container, false);
			ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
			synchronized (Main.signalDb) {
				Main.signalDb.openDb();
				Cursor c = Main.signalDb.queryNetworkTypeTimes("last_hour".equals(type) ? 0 : "today".equals(type) ? 1 : 2);
				if (c.moveToFirst()) {
					do {
						slices.add(new PieSlice(c.getInt(2), c.getString(0), "" + c.getInt(1)));
					} while (c.moveToNext());
				}
				c.close();
				Main.signalDb.closeDb();
			}
			CustPieChartView pie = (CustPieChartView) view.findViewById(R.id.time_on_pie);
			pie.setSlices(slices);
			pie.updateLabels((TextView) view.findViewById(R.id.percent_time_2G), (TextView) view.findViewById(R.id.percent_time_3G),
					(TextView) view.findViewById(R.id.percent_time_4G));
			return view;
		}
		boolean hourly = "hourly".equals(type);
		ArrayList<SignalSample> samples = new ArrayList<SignalSample>();
		float average;
		synchronized (Main.signalDb) {
			Main.signalDb.openDb();
			for (int offset = 0; offset < 24; offset++) {
				Cursor c = Main.signalDb.queryPeriod(hourly ? 1 : 0, offset);
				if (c.moveToFirst() && c.getInt(4) == 1)
					samples.add(new SignalSample(c.getLong(0) / 1000f, 0, offset, ""));
				c.close();
			}
			average = Main.signalDb.getAverageSignal(hourly ? 1 : 2);
			Main.signalDb.closeDb();
		}
		View view = inflater.inflate(R.layout.bar_chart, container, false);
		graph = new CustHourBarGraph(getActivity(), 360, 110, true, hourly);
		graph.setData(samples, average);
		((LinearLayout) view.findViewById(R.id.barchart_placeholder)).addView(graph);
		return view;
	}

	/** Switches the bars between percent and dBm. */
	public void toggleUnits() {
		if (graph != null)
			graph.toggleDbmMode();
	}
}
