/*
 * Lets a java.util.Timer fire a periodic alarm: when the timer runs this task, it passes the
 * stored intent and the application context to the receiver's onReceive, just as a broadcast
 * delivery would.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.content.Intent;

import com.raltatia.datacollection.AppGlobals;

import java.util.TimerTask;

public final class AlarmTimerTask extends TimerTask {
    final PeriodicReceiver receiver;
    final Intent intent;

    public AlarmTimerTask(PeriodicReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override public final void run() {
        receiver.onReceive(AppGlobals.appContext, intent);
    }
}
