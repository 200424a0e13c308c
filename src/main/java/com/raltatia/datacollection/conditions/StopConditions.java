package com.raltatia.datacollection.conditions;

import com.raltatia.datacollection.schedules.ScheduleEvent;

/**
 * Makes a routine's stop conditions.
 */
public final class StopConditions {
    public static EventCondition forEvent(ScheduleEvent.EventType event) {
        return EventCondition.on(event);
    }
}
