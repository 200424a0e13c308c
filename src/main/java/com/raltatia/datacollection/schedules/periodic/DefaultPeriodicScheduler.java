package com.raltatia.datacollection.schedules.periodic;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.schedules.Schedule;

import java.util.Timer;

/**
 * Alarms through AlarmManager; an interval under a minute, which the system would stretch, runs
 * on a Timer (AlarmTimerTask) instead, for as long as the app's process lives.
 */
public class DefaultPeriodicScheduler implements PeriodicScheduler {
    static final long MIN_ALARM_INTERVAL = 60000;

    @Override public void schedule(Schedule schedule) {
        cancel(schedule);
        Intent intent = PeriodicReceiver.buildIntent(schedule);
        if (schedule.interval < MIN_ALARM_INTERVAL) {
            Timer timer = new Timer(schedule.name, true);
            AlarmTimerTask task = new AlarmTimerTask(PeriodicReceiver.getInstance(), intent);
            if (schedule.interval == 0) {
                timer.schedule(task, schedule.delay);
            } else {
                timer.schedule(task, schedule.delay, Math.max(1, schedule.interval));
            }
            PeriodicReceiver.putTimer(schedule.name, timer);
        } else {
            PeriodicReceiver.scheduleRepeating(schedule, intent, System.currentTimeMillis() + schedule.delay);
        }
    }

    @Override public void cancel(Schedule schedule) {
        PeriodicReceiver.cancelTimer(schedule.name);
        Intent intent = PeriodicReceiver.buildIntent(schedule);
        ((AlarmManager) AppGlobals.appContext.getSystemService(Context.ALARM_SERVICE))
                .cancel(PeriodicReceiver.buildPendingIntent(schedule, intent));
    }
}
