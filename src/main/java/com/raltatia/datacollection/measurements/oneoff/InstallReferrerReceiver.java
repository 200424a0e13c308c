/*
 * Receives a broadcast carrying an install referrer, initializes data collection with the given
 * context, and passes the referrer string to InstallReferrerHandler; any exception along the way
 * is caught and logged, not rethrown.
 */
package com.raltatia.datacollection.measurements.oneoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raltatia.datacollection.measurements.referrer.InstallReferrerHandler;
import com.raltatia.datacollection.util.DataCollectionInitializer;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String logTag = InstallReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DataCollectionInitializer.initialize(context);
            // When the "referrer" extra is absent, r is null and is passed to the handler
            // unchanged.
            String r = intent.getStringExtra("referrer");

            Object[] criticals;
            criticals = new Object[1];
            criticals[0] = "Install referrer " + r;

            InstallReferrerHandler.handleReferrer(r);
        } catch (Exception e) {
            Object[] criticals;
            criticals = new Object[1];
            criticals[0] = "Could not get referrer, perhaps it was not set.";
            Log.e(logTag, (String) criticals[0], e);

        }
    }
}
