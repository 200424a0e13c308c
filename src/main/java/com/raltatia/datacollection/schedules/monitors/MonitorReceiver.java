package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.util.DataCollectionInitializer;

/**
 * A receiver of the broadcasts that become schedule events. The system may start the app for
 * one, so the SDK takes the context first.
 */
public abstract class MonitorReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        DataCollectionInitializer.initialize(context);
        handleAlarm(intent);
    }

    protected abstract void handleAlarm(Intent intent);
}
