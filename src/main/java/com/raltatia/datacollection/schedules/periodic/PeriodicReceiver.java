/*
 * Turns periodic alarms into routine events. buildIntent puts the schedule's name into an intent
 * for this receiver, and scheduleRepeating registers that intent with AlarmManager. When the alarm
 * fires, handleAlarm reads the name back and posts a PERIODIC event to RoutineManager. A static
 * name-keyed map holds java.util.Timer objects, so a schedule run by a timer can be cancelled by
 * name.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.ScheduleEvent;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleListener;
import com.raltatia.datacollection.schedules.monitors.MonitorReceiver;

import java.util.HashMap;
import java.util.Timer;

public class PeriodicReceiver extends MonitorReceiver implements ScheduleListener {
    private static final String TAG = PeriodicReceiver.class.getSimpleName();
    /**
     * Shared by all callers; putTimer and cancelTimer lock on the map itself.
     */
    private static final HashMap<String, Timer> timers = new HashMap<>();

    private static PeriodicReceiver instance = null;
    public PeriodicScheduler scheduler = new DefaultPeriodicScheduler();

    public static PeriodicReceiver getInstance() {
        // The instance is made on the first call and returned on every later call.
        if (instance == null) {
            instance = new PeriodicReceiver();
        }
        return instance;
    }

    public static void putTimer(String key, Timer value) {
        synchronized (timers) {
            timers.put(key, value);
        }
    }

    public static void cancelTimer(String alarmName) {
        synchronized (timers) {
            Timer timer = timers.get(alarmName);
            // An unknown name does nothing. A found timer is cancelled before its entry is
            // removed, so it schedules no further runs.
            if (timer != null) {
                timer.cancel();
                timers.remove(alarmName);

            }
        }
    }

    private static final String EXTRAS_ROUTINE_NAME = "EXTRAS_ROUTINE_NAME";

    public static Intent buildIntent(Schedule schedule) {
        return new Intent(AppGlobals.appContext, PeriodicReceiver.class)
                .putExtra(EXTRAS_ROUTINE_NAME, schedule.name);
    }

    public static PendingIntent buildPendingIntent(Schedule schedule, Intent intent) {
        // The request code is the hash of the schedule name, and FLAG_CANCEL_CURRENT cancels any
        // existing matching pending intent before making the new one.
        return PendingIntent.getBroadcast(AppGlobals.appContext, schedule.name.hashCode(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void scheduleRepeating(Schedule schedule, Intent intent, long delay) {
        AlarmManager alarmManager = ((AlarmManager) AppGlobals.appContext.getSystemService(Context.ALARM_SERVICE));

        PendingIntent pendingIntent = buildPendingIntent(schedule, intent);

        // RTC counts wall-clock time and does not wake the device, so delay is the first trigger
        // time in milliseconds, not a span; the system may shift inexact repeats.
        alarmManager.setInexactRepeating(AlarmManager.RTC, delay, schedule.interval, pendingIntent);
    }

    @Override protected final void handleAlarm(Intent intent) {
        String routineName = intent.getStringExtra(EXTRAS_ROUTINE_NAME);

        // A missing extra gives a null name, which postEvent leaves out of its bundle.
        RoutineManager.postEvent(ScheduleEvent.EventType.PERIODIC, routineName);
    }

    /**
     * start and stop do nothing in this class.
     */
    @Override public final void start() {
    }

    @Override public final void stop() {
    }
}
