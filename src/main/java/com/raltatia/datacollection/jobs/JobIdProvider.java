package com.raltatia.datacollection.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.AppGlobals;

/**
 * Job ids for the SDK's routine jobs: a new one each time, counted in the SDK's preferences so a
 * later process does not reuse an id of a job still pending. SdkStarterJobService's fixed id
 * (21012019) is far above them.
 */
public final class JobIdProvider {
    private JobIdProvider() {
    }

    public static synchronized int nextJobId() {
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
        int id = prefs.getInt("nextJobId", 1);
        prefs.edit().putInt("nextJobId", id + 1).apply();
        return id;
    }
}
