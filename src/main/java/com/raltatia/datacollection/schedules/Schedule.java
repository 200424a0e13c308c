package com.raltatia.datacollection.schedules;

import java.io.Serializable;

/**
 * When a routine's measurement runs: from its start event, after delay ms, then every interval ms
 * (once if interval is 0), until the routine stops. name is the routine's, set when it is built.
 */
public abstract class Schedule implements Serializable {
    public String name;
    public final ScheduleEvent.EventType event;
    public final long delay;
    public final long interval;

    protected Schedule(ScheduleEvent.EventType event, long delay, long interval) {
        this.event = event;
        this.delay = delay;
        this.interval = interval;
    }
}
