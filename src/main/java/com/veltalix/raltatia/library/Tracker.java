package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;

/**
 * The older screens' usage tracker (sessions, screens and events), as they call it. Events go to
 * AnalyticsTracker, the tracker Main's generation uses.
 */
public class Tracker {

    private static String session;

    /** A screen came to the front, under the name the screen gives itself. */
    public static void activityStart(String name, boolean flag, Activity activity) {
        AnalyticsTracker.trackEvent("screen", "start", name, 0L);
    }

    /** The screen went to the background. */
    public static void activityStop(Activity activity) {
        AnalyticsTracker.trackEvent("screen", "stop", activity.getClass().getSimpleName(), 0L);
    }

    /** A view of a screen (a tab) was shown. */
    public static void startSession(String name, boolean flag, Context context) {
        session = name;
        AnalyticsTracker.trackEvent("screen", "start", name, 0L);
    }

    /** The session of the last start ends. */
    public static void stopSession(Context context) {
        AnalyticsTracker.trackEvent("screen", "stop", session, 0L);
    }

    /** A screen came to the front. */
    public static void trackScreen(String screen, boolean newSession, Activity activity) {
        AnalyticsTracker.start(activity);
    }

    /** The screen in front went to the background. */
    public static void trackPause(Activity activity) {
        AnalyticsTracker.stop();
    }
}
