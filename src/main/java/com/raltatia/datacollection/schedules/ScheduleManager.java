package com.raltatia.datacollection.schedules;

/**
 * The screen events under the names Main gives them.
 */
public final class ScheduleManager {
    public interface Event {
        ScheduleEvent.EventType SCREEN_ON = ScheduleEvent.EventType.SCREEN_ON;
        ScheduleEvent.EventType SCREEN_OFF = ScheduleEvent.EventType.SCREEN_OFF;
    }
}
