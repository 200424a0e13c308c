package com.veltalix.raltatia.library;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The plan's history over the last 30 days, day by day, for the "type" argument: "data" (bytes
 * over the mobile network and over Wi-Fi, from the SDK's data use), "minutes" (seconds of calls
 * made and received) or "SMS" (messages sent and received), from the phone's own stores.
 */
public class PlanHistoryFragment extends Fragment {

	private static final long DAY = 86400000L;

	public PlanHistoryFragment() {
	}

	public PlanHistoryFragment(Activity activity) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String type = getArguments() == null ? "data" : getArguments().getString("type", "data");
		CustBarGraph2Series graph = new CustBarGraph2Series(getActivity(), 300, 200, false, true);
		graph.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The graph's days run from 28 days ago to today, each one a whole day after the first.
		long from = BillingCycleUtil.startOfDay(System.currentTimeMillis() - 28 * DAY);
		if (type.equalsIgnoreCase("data")) {
			ArrayList<Long> cellDays = new ArrayList<Long>(), wifiDays = new ArrayList<Long>();
			ArrayList<Integer> cellBytes = new ArrayList<Integer>(), wifiBytes = new ArrayList<Integer>();
			Cursor c = PlanStats.dataByDay(from);
			while (c.moveToNext()) {
				boolean wifi = c.getInt(1) == 1;
				long day = Math.round((BillingCycleUtil.startOfDay(c.getLong(0)) - from) / (float) DAY);
				(wifi ? wifiDays : cellDays).add(from + day * DAY);
				(wifi ? wifiBytes : cellBytes).add((int) Math.min(Integer.MAX_VALUE, c.getLong(2)));
			}
			c.close();
			graph.setSeries(cellDays, wifiDays, cellBytes, wifiBytes);
		} else {
			boolean calls = type.equalsIgnoreCase("minutes");
			int days = 29;
			Long[] dayStarts = new Long[days];
			for (int i = 0; i < days; i++)
				dayStarts[i] = from + i * DAY;
			UsageTracker tracker = UsageTracker.getInstance(getActivity());
			tracker.open();
			Integer[][] counts = tracker.dailyCounts(calls, from, days);
			tracker.close();
			graph.setSeriesData(dayStarts, counts[0], counts[1], calls ? 0 : 1);
		}
		return graph;
	}
}
