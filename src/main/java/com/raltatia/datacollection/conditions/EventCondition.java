package com.raltatia.datacollection.conditions;

import com.raltatia.datacollection.schedules.ScheduleEvent;

import java.io.Serializable;

/**
 * Stops a routine's running schedules when its event comes; they start again on their own
 * events.
 */
public class EventCondition implements Serializable {
    public final ScheduleEvent.EventType event;

    EventCondition(ScheduleEvent.EventType event) {
        this.event = event;
    }

    public static EventCondition on(ScheduleEvent.EventType event) {
        return new EventCondition(event);
    }
}
