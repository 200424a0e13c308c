package com.veltalix.raltatia.library;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

/**
 * Counts the calls and text messages of the plan's current period from the phone's own call log
 * and message store. Outgoing ones always count; incoming ones too when the plan bills them
 * ("inbound_and_outbound"). A call counts in started minutes, as operators bill it. Queries run
 * between open and close; without the store (or the permission to read it) they count nothing.
 */
public final class UsageTracker {

	private static UsageTracker instance;
	private static SharedPreferences prefs;

	private final Context context;
	private ContentProviderClient calls, messages;

	private UsageTracker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UsageTracker getInstance(Context context) {
		if (instance == null)
			instance = new UsageTracker(context);
		return instance;
	}

	public static void setPreferences(SharedPreferences preferences) {
		prefs = preferences;
	}

	public void open() {
		calls = context.getContentResolver().acquireContentProviderClient(CallLog.AUTHORITY);
		messages = context.getContentResolver().acquireContentProviderClient(Telephony.Sms.CONTENT_URI);
	}

	public void close() {
		if (calls != null)
			calls.release();
		if (messages != null)
			messages.release();
		calls = messages = null;
	}

	/** Messages counted since the period started. */
	public int smsCount() {
		int count = 0;
		Cursor c = query(messages, Telephony.Sms.CONTENT_URI, Telephony.Sms.DATE,
				Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.MESSAGE_TYPE_INBOX, prefs);
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/** Started minutes of the calls counted since the period started. */
	public int callMinutes() {
		int minutes = 0;
		Cursor c = query(calls, CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE, CallLog.Calls.TYPE,
				CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.INCOMING_TYPE, prefs);
		if (c != null) {
			int column = c.getColumnIndex(CallLog.Calls.DURATION);
			while (c.moveToNext())
				minutes += (c.getLong(column) + 59) / 60;
			c.close();
		}
		return minutes;
	}

	/** Share of the message allowance used, 1 being all of it. */
	public float smsUsage() {
		return (float) smsCount() / Math.max(1, prefs.getInt("sms_allowance", 500));
	}

	/** Share of the minute allowance used, 1 being all of it. */
	public float callUsage(SharedPreferences preferences) {
		return (float) callMinutes() / Math.max(1, preferences.getInt("call_allowance", 100));
	}

	/**
	 * Per day from `from` (a midnight) for `days` days: what went out and what came in, seconds of
	 * calls or number of messages. Used by the plan history.
	 */
	public Integer[][] dailyCounts(boolean ofCalls, long from, int days) {
		Integer[][] counts = new Integer[2][days];
		for (int i = 0; i < days; i++)
			counts[0][i] = counts[1][i] = 0;
		Cursor c = ofCalls
				? query(calls, CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE, CallLog.Calls.TYPE,
						CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.INCOMING_TYPE, from)
				: query(messages, Telephony.Sms.CONTENT_URI, Telephony.Sms.DATE, Telephony.Sms.TYPE,
						Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.MESSAGE_TYPE_INBOX, from);
		if (c == null)
			return counts;
		while (c.moveToNext()) {
			int day = Math.round((BillingCycleUtil.startOfDay(c.getLong(0)) - from) / 86400000f);
			if (day < 0 || day >= days)
				continue;
			int series = c.getInt(1) == (ofCalls ? CallLog.Calls.OUTGOING_TYPE : Telephony.Sms.MESSAGE_TYPE_SENT) ? 0 : 1;
			counts[series][day] += ofCalls ? c.getInt(2) : 1;
		}
		c.close();
		return counts;
	}

	private static Cursor query(ContentProviderClient client, Uri uri, String dateColumn, String typeColumn,
			int outType, int inType, SharedPreferences preferences) {
		if (!preferences.getBoolean("inbound_and_outbound", false))
			inType = outType;
		return query(client, uri, dateColumn, typeColumn, outType, inType, PlanStats.periodStart(preferences));
	}

	private static Cursor query(ContentProviderClient client, Uri uri, String dateColumn, String typeColumn,
			int outType, int inType, long from) {
		if (client == null)
			return null;
		String[] projection = uri.equals(CallLog.Calls.CONTENT_URI)
				? new String[] { dateColumn, typeColumn, CallLog.Calls.DURATION }
				: new String[] { dateColumn, typeColumn };
		try {
			return client.query(uri, projection, dateColumn + ">=? AND " + typeColumn + " IN (?,?)",
					new String[] { String.valueOf(from), String.valueOf(outType), String.valueOf(inType) }, null);
		} catch (Exception e) {
			// No permission to read the store, or the store is gone.
			return null;
		}
	}
}
