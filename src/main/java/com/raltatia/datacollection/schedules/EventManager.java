package com.raltatia.datacollection.schedules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the screen for the routines: the screen broadcasts reach only a receiver registered
 * while the app runs.
 */
public final class EventManager implements ScheduleEvent {
    static EventMonitor monitor;
    static Context registeredOn;

    /** Registers the EventMonitor once for the application context. */
    public static synchronized void start(Context context) {
        if (monitor != null && registeredOn == context) {
            return;
        }
        monitor = new EventMonitor();
        registeredOn = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(monitor, filter);
    }
}
