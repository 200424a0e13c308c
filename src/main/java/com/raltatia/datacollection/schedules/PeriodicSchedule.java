package com.raltatia.datacollection.schedules;

/**
 * A schedule timed by alarms through PeriodicReceiver, kept in the alarms table: it goes on while
 * the app is closed.
 */
public class PeriodicSchedule extends Schedule {
    public PeriodicSchedule(ScheduleEvent.EventType event, long delay, long interval) {
        super(event, delay, interval);
    }
}
