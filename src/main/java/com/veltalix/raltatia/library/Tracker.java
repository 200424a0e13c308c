package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * The older screens' usage tracker (sessions, screens and events), as they call it. Events go to
 * AnalyticsTracker, the tracker Main's generation uses.
 */
public class Tracker {

	private static String session;

	/** A screen's session starts (the screen came to the front). */
	public static void startSession(String screen, boolean visible, Context context) {
		session = screen;
		AnalyticsTracker.trackEvent("screen", "start", screen, 0L);
	}

	/** The session of the last start ends. */
	public static void stopSession(Context context) {
		AnalyticsTracker.trackEvent("screen", "stop", session, 0L);
	}
}
