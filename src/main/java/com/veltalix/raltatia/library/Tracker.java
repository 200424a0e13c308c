package com.veltalix.raltatia.library;

import android.app.Activity;

/**
 * The older screens' usage tracker (sessions, screens and events), as they call it. Events go to
 * AnalyticsTracker, the tracker Main's generation uses.
 */
public class Tracker {

    /** A screen came to the front. */
    public static void trackScreen(String screen, boolean newSession, Activity activity) {
        AnalyticsTracker.start(activity);
    }

    /** The screen in front went to the background. */
    public static void trackPause(Activity activity) {
        AnalyticsTracker.stop();
    }
}
