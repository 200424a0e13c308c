package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.veltalix.raltatia.R;

/**
 * The phone plan's figures for its current period, from the plan settings ("default" prefs) and
 * the data use the SDK has measured. A contract's period is its billing cycle; a prepaid plan's
 * runs from its last top-up (or from the billing day when it has none). load() fills the fields.
 */
public final class PlanStats {

	/** Mobile data allowance in bytes; negative when there is none (plan off, prepaid or unlimited). */
	public static long planLimit = -1;
	/** Bytes sent and received over the mobile network in this period. */
	public static long dataUsed;
	/** Prepaid costs in the plan's currency, and each one's share of the top-up (of the total spend without one). */
	public static float smsCost, callsCost, dataCost;
	public static float smsShare, callsShare, dataShare;

	private PlanStats() {
	}

	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
		boolean prepaid = prefs.getBoolean("prepaid_not_contract", false);
		long unit = dataUnitBytes(prefs);
		dataUsed = 0;
		Cursor c = dataByDay(periodStart(prefs));
		while (c.moveToNext()) {
			if (c.getInt(1) == 0)
				dataUsed += c.getLong(2);
		}
		c.close();
		planLimit = !prefs.getBoolean("plan_on", true) || prepaid || prefs.getBoolean("unltd_data", false)
				? -1 : prefs.getInt("data_allowance", 100) * unit;
		smsCost = callsCost = dataCost = smsShare = callsShare = dataShare = 0;
		if (prepaid) {
			UsageTracker.setPreferences(prefs);
			UsageTracker tracker = UsageTracker.getInstance(context);
			tracker.open();
			smsCost = tracker.smsCount() * prefs.getFloat("sms_tariff", 10.0f);
			callsCost = tracker.callMinutes() * prefs.getFloat("call_tariff", 10.0f);
			tracker.close();
			dataCost = (float) dataUsed / unit * prefs.getFloat("data_tariff", 10.0f);
			float credit = prefs.getFloat("top_up", 0f);
			float base = credit > 0 ? credit : smsCost + callsCost + dataCost;
			if (base > 0) {
				smsShare = smsCost / base;
				callsShare = callsCost / base;
				dataShare = dataCost / base;
			}
		}
	}

	/** Share of the data allowance used in this period, 1 being all of it. */
	public static float dataUsage(SharedPreferences prefs) {
		return (float) dataUsed / (Math.max(1, prefs.getInt("data_allowance", 100)) * dataUnitBytes(prefs));
	}

	/** Start of the plan's current period. Day 15 is the billing day when none has been stored. */
	static long periodStart(SharedPreferences prefs) {
		long cycleStart = BillingCycleUtil.cycleStart(prefs.getInt("billing_date", 15), System.currentTimeMillis());
		if (prefs.getBoolean("prepaid_not_contract", false))
			return prefs.getLong("top_up_time", cycleStart);
		return cycleStart;
	}

	/** Bytes in the unit the allowance and the data tariff are given in (MB unless GB was chosen). */
	static long dataUnitBytes(SharedPreferences prefs) {
		String unit = prefs.getString("allowance_data_unit", Main.appResources.getString(R.string.mb));
		return unit.equalsIgnoreCase(Main.appResources.getString(R.string.gb)) ? 1024L * 1024L * 1024L : 1024L * 1024L;
	}

	/**
	 * Data use per day since `from`: rows of day (its start, ms), connection (0 mobile, 1 Wi-Fi)
	 * and bytes. The SDK's AggregateDataUsage rebuilds the day totals from the stored
	 * measurements into data_use_day_tempview, which is read here by day. Its days are UTC days; one
	 * counts when most of it lies after `from`.
	 */
	static Cursor dataByDay(long from) {
		MeasurementDatabase.getInstance();
		new MeasurementDatabase.AggregateDataUsage(MeasurementDatabase.Timeframe.ALL_TIME).cursor.close();
		return MeasurementDatabase.database.rawQuery(
				"select TIME, NETWORK_CONNECTION_TYPE, sum(TOTAL) from data_use_day_tempview"
						+ " where TOTAL>0 and TIME>=cast(? as integer) group by 1, 2 order by 1",
				new String[] { String.valueOf(from - 43200000L) });
	}
}
