package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;

import app.core.main.analytics.Analytics;
import okhttp3.OkHttpClient;

/**
 * Records the app's usage events with the analytics service, and holds the HTTP client the
 * screens share.
 */
public class AnalyticsTracker {

    private static OkHttpClient httpClient;
    private static String screen;

    /** A screen came to the front. */
    public static void start(Activity activity) {
        screen = activity.getClass().getSimpleName();
        trackEvent("screen", "start", screen, 0L);
    }

    /** The screen of the last start went to the background. */
    public static void stop() {
        trackEvent("screen", "stop", screen, 0L);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        if (Analytics.firebaseAnalytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        Analytics.firebaseAnalytics.logEvent(category, params);
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
