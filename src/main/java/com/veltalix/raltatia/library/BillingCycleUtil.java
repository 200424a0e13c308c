package com.veltalix.raltatia.library;

import java.util.Calendar;

/**
 * Dates of the phone plan's billing cycle. A cycle starts at midnight of the billing day, which
 * the plan settings store as a day of the month (1..31). In months shorter than that day the cycle
 * starts on the month's last day, so day 31 falls on 30 April and 28 or 29 February.
 */
public final class BillingCycleUtil {

	private BillingCycleUtil() {
	}

	/** Midnight (local time) of the day that holds the given time. */
	public static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Start of the cycle that holds the given time. */
	public static long cycleStart(int billingDay, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startOfDay(millis));
		int today = c.get(Calendar.DAY_OF_MONTH);
		setBillingDay(c, billingDay);
		if (c.get(Calendar.DAY_OF_MONTH) > today) {
			// This month's billing day is still ahead: the cycle began last month.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			setBillingDay(c, billingDay);
		}
		return c.getTimeInMillis();
	}

	/** Start of the cycle after the one that holds the given time. */
	public static long nextCycleStart(int billingDay, long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cycleStart(billingDay, millis));
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		setBillingDay(c, billingDay);
		return c.getTimeInMillis();
	}

	/**
	 * Whole days from today until the next cycle starts: 1 on the day before the billing day, the
	 * cycle's full length on the billing day itself.
	 */
	public static int daysRemaining(int billingDay) {
		long now = System.currentTimeMillis();
		long today = startOfDay(now);
		// Rounding absorbs the hour a daylight-saving change adds or removes.
		return Math.round((nextCycleStart(billingDay, now) - today) / 86400000f);
	}

	private static void setBillingDay(Calendar c, int billingDay) {
		c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(billingDay, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
	}
}
