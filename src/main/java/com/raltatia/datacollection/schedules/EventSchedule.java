package com.raltatia.datacollection.schedules;

/**
 * A schedule timed in the app's process, on the main thread: for as long as the app runs, e.g.
 * screen updates.
 */
public class EventSchedule extends Schedule {
    public EventSchedule(ScheduleEvent.EventType event, long delay, long interval) {
        super(event, delay, interval);
    }
}
