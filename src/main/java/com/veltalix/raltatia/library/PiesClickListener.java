package com.veltalix.raltatia.library;

import android.view.View;

import com.raltatia.datacollection.measurements.MeasurementDatabase.Timeframe;

/**
 * A tap on the network pies steps their time frame (last hour, last day, all time) and reloads
 * the stats.
 */
final class PiesClickListener implements View.OnClickListener {

	private final Tab_Stats stats;

	PiesClickListener(Tab_Stats stats) {
		this.stats = stats;
	}

	public void onClick(View v) {
		Timeframe[] frames = Timeframe.values();
		LoadStatsTask.pieTimeframe = frames[(LoadStatsTask.pieTimeframe.ordinal() + 1) % frames.length];
		new LoadStatsTask(stats, stats.context).start(new Void[0]);
	}
}
