package app.core.main.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the analytics instance that MyApplication creates at start.
 */
public final class Analytics {

    public static FirebaseAnalytics firebaseAnalytics;

    private Analytics() {
    }
}
