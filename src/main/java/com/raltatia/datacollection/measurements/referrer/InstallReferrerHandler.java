package com.raltatia.datacollection.measurements.referrer;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.AppGlobals;

/**
 * Keeps the referrer the app was installed through: the first one given, with its time.
 */
public final class InstallReferrerHandler {
    public static void handleReferrer(String referrer) {
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
        if (referrer != null && !prefs.contains("referrer")) {
            prefs.edit().putString("referrer", referrer).putLong("referrer_time", System.currentTimeMillis()).apply();
        }
    }
}
