package com.raltatia.datacollection.triggers;

import com.raltatia.datacollection.schedules.ScheduleEvent;

import java.io.Serializable;

/**
 * Takes each of a routine's measurements once when its event comes.
 */
public class EventTrigger implements Serializable {
    public final ScheduleEvent.EventType event;

    EventTrigger(ScheduleEvent.EventType event) {
        this.event = event;
    }

    public static EventTrigger forEvent(ScheduleEvent.EventType event) {
        return new EventTrigger(event);
    }
}
