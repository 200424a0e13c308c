package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.conditions.EventCondition;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.triggers.EventTrigger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Measurements, each on its schedule, with the triggers that take them at once and the events
 * that stop them. Routines are kept in the routines table; one that is not persistent is dropped
 * when the app's process ends.
 */
public class Routine implements Serializable {
    public final String name;
    /** Routines with a higher priority handle an event first. */
    public final int priority;
    public final boolean persistent;
    public final List<MeasurementTask> measurements;
    public final List<Schedule> schedules;
    public final List<EventTrigger> triggers;
    public final List<EventCondition> stopConditions;
    /** Tells a routine from an earlier one added under its name. */
    final long built = System.nanoTime();

    Routine(Builder b) {
        name = b.name;
        priority = Math.max(b.priority, b.type);
        persistent = b.persistent && b.enabled;
        measurements = b.measurements;
        schedules = b.schedules;
        triggers = b.triggers;
        stopConditions = b.stopConditions;
        for (Schedule schedule : schedules) {
            schedule.name = name;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** PERIODIC when alarms time it, else the event its first schedule or trigger starts on. */
    String startEvent() {
        for (Schedule schedule : schedules) {
            if (schedule instanceof PeriodicSchedule) return "PERIODIC";
        }
        return !schedules.isEmpty() ? schedules.get(0).event.name() : !triggers.isEmpty() ? triggers.get(0).event.name() : "";
    }

    public static class Builder {
        public String name;
        public int priority;
        /** The older callers' name for priority. */
        public int type;
        public boolean persistent = true;
        /** The older callers' name for persistent. */
        public boolean enabled = true;
        final List<MeasurementTask> measurements = new ArrayList<>();
        final List<Schedule> schedules = new ArrayList<>();
        final List<EventTrigger> triggers = new ArrayList<>();
        final List<EventCondition> stopConditions = new ArrayList<>();

        public Builder addMeasurement(MeasurementTask measurement, Schedule schedule) {
            measurements.add(measurement);
            schedules.add(schedule);
            return this;
        }

        public Builder add(MeasurementTask measurement, Schedule schedule) {
            return addMeasurement(measurement, schedule);
        }

        public Builder addTrigger(EventTrigger trigger) {
            triggers.add(trigger);
            return this;
        }

        public Builder addStopCondition(EventCondition condition) {
            stopConditions.add(condition);
            return this;
        }

        public Builder stopWhen(EventCondition condition) {
            return addStopCondition(condition);
        }

        public Routine build() {
            return new Routine(this);
        }
    }
}
