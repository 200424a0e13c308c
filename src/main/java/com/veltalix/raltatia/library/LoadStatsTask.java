package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementDatabase.Timeframe;
import com.raltatia.datacollection.signal.SignalReading;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils$GenerationSimple;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.signal.SignalConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Loads the Stats tab's figures from the SDK's measurement store on a thread of its own, then
 * fills the views Tab_Stats built and lays the tab out on the UI thread: the plan module (pies
 * and billing cycle), the signal module (network pies, hour bars, average), the line graph and
 * the data collection module.
 */
final class LoadStatsTask extends BackgroundTask {

	/** Time frame of the network pies; a tap on them steps to the next one. */
	static Timeframe pieTimeframe = Timeframe.DAY;

	private static final long HOUR = 3600000L;

	private final Tab_Stats stats;
	private final Context context;
	/** Share of the time on 2G, 3G and 4G, and without service (all four add up to 1). */
	private final float[] shares = new float[3];
	private float noServiceShare;
	private final ArrayList<SignalSample> samples = new ArrayList<SignalSample>();
	private float averageAsu = -1;
	private long cellScans, measurements;

	LoadStatsTask(Tab_Stats stats, Context context) {
		this.stats = stats;
		this.context = context;
	}

	final BackgroundTask start(Void[] params) {
		return start();
	}

	public void run() {
		MeasurementDatabase.getInstance();
		MeasurementDatabase.NetworkGenerationShare share = new MeasurementDatabase.NetworkGenerationShare(pieTimeframe);
		NetworkTypeUtils$GenerationSimple[] generations = { NetworkTypeUtils$GenerationSimple.TWO_G,
				NetworkTypeUtils$GenerationSimple.THREE_G, NetworkTypeUtils$GenerationSimple.FOUR_G };
		for (int i = 0; i < shares.length; i++)
			shares[i] = share.getGenerationShare(generations[i]);
		noServiceShare = share.getGenerationShare(NetworkTypeUtils$GenerationSimple.UNKNOWN);
		share.cursor.close();
		loadHours();
		cellScans = DatabaseUtils.queryNumEntries(MeasurementDatabase.database, "cell_scan");
		measurements = DatabaseUtils.queryNumEntries(MeasurementDatabase.database, "composite_measurements");
		if (!isCancelled())
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					show();
				}
			});
	}

	/**
	 * The serving cell's signal of each of the last 24 hours (hour 0 being the last one) from the
	 * stored cell scans, in ASU on the GSM scale: dBm = 2 ASU - 113, kept within 0..31.
	 */
	private void loadHours() {
		long now = System.currentTimeMillis();
		Cursor c = MeasurementDatabase.database.rawQuery(
				"select (cast(? as integer) - TIME) / " + HOUR + ", max(TIME), avg(dbm), count(dbm) from"
						+ " (select TIME, coalesce(CN_LTE_DBM, CN_WCDMA_DBM, CN_GSM_DBM, CN_CDMA_DBM) as dbm from cell_scan"
						+ " where CN_REGISTERED = 1 and TIME > cast(? as integer) and TIME <= cast(? as integer))"
						+ " where dbm is not null group by 1",
				new String[] { String.valueOf(now), String.valueOf(now - 24 * HOUR), String.valueOf(now) });
		double sum = 0;
		long count = 0;
		while (c.moveToNext()) {
			samples.add(new SignalSample(SignalReading.toAsu(c.getFloat(2)), c.getLong(1), c.getInt(0), ""));
			sum += c.getDouble(2) * c.getLong(3);
			count += c.getLong(3);
		}
		c.close();
		if (count > 0)
			averageAsu = SignalReading.toAsu((float) (sum / count));
	}

	private void show() {
		ViewGroup base = Tab_Stats.baseLayout;
		base.removeAllViews();
		base.addView(Tab_Stats.smsMinutesLayout);
		base.addView(Tab_Stats.signalStrengthLayout);
		base.addView(Tab_Stats.graphView);
		base.addView(Tab_Stats.dataCollectionLayout);

		// The plan: its pies (or, with the plan off, an overlay that leads to its settings).
		View.OnClickListener planSettings = new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context, PlanSettings.class));
			}
		};
		Tab_Stats.modalOverlay = Tab_Stats.smsMinutesLayout.findViewById(R.id.modal_overlay);
		Tab_Stats.modalOverlay.setOnClickListener(planSettings);
		Tab_Stats.smsMinutesLayout.findViewById(R.id.plan_settings).setOnClickListener(planSettings);
		String[] types = { "SMS", "minutes", "data" };
		int[] pies = { R.id.sms_use_pie, R.id.calls_use_pie, R.id.data_use_pie };
		for (int i = 0; i < pies.length; i++) {
			final String type = types[i];
			Tab_Stats.smsMinutesLayout.findViewById(pies[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tab_Stats.openPhonePlan(stats, type);
				}
			});
		}
		Tab_Stats.refreshPies(stats, !Tab_Stats.readPlanOn(stats));

		// The network: time on each generation, and the time without service in the time frame.
		View signal = Tab_Stats.signalStrengthLayout;
		TextView twoG = (TextView) signal.findViewById(R.id.percent_time_2G);
		TextView threeG = (TextView) signal.findViewById(R.id.percent_time_3G);
		TextView fourG = (TextView) signal.findViewById(R.id.percent_time_4G);
		if (shares[0] + shares[1] + shares[2] > 0) {
			ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
			String[] labels = { "2G", "3G", "4G" };
			for (int i = 0; i < shares.length; i++)
				slices.add(new PieSlice(shares[i], labels[i], ""));
			Tab_Stats.timeOnPie.setSlices(slices);
			Tab_Stats.timeOnPie.updateLabels(twoG, threeG, fourG);
		} else {
			Tab_Stats.timeOnPie.update(0f, "", "");
			twoG.setText(context.getString(R.string.two_g) + "0%");
			threeG.setText(context.getString(R.string.three_g) + "0%");
			fourG.setText(context.getString(R.string.four_g) + "0%");
		}
		Tab_Stats.timeOnPie.invalidate();
		int[] frameNames = { R.string.last_hour, R.string.last_day, R.string.all_time };
		Tab_Stats.timeOffPie.update(noServiceShare, context.getString(frameNames[pieTimeframe.ordinal()]),
				Math.round(noServiceShare * 100) + "%");

		// The signal: hour by hour, and its average over the day.
		Tab_Stats.hourBars.setData(samples, 0);
		Tab_Stats.hourBars.invalidate();
		if (averageAsu >= 0) {
			Tab_Stats.rssiAvg.setText(new DecimalFormat("#").format(2 * averageAsu - 113) + " dBm");
			int percent = SignalConverter.asuToPercent(Math.round(averageAsu));
			Tab_Stats.rssiAvgAltUnit.setText(percent + "%");
			Tab_Stats.barsView.setNrCellSignalBars(SignalConverter.toBarCount(Math.round(averageAsu)));
		} else {
			Tab_Stats.rssiAvg.setText("-");
			Tab_Stats.rssiAvgAltUnit.setText("");
			Tab_Stats.barsView.setNrCellSignalBars(0);
		}

		// What has been collected.
		Tab_Stats.cellDb.setText(String.valueOf(cellScans));
		Tab_Stats.wifiDb.setText(String.valueOf(measurements));

		Tab_Stats.attachClickListeners(stats);
		Tab_Stats.graphView.invalidate();
		if (stats.getUserVisibleHint())
			Tab_Stats.showFirstUseDialog();
	}
}
