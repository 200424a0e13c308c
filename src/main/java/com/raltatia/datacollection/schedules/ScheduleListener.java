package com.raltatia.datacollection.schedules;

/**
 * A part of the scheduling that can be started and stopped.
 */
public interface ScheduleListener {
    void start();

    void stop();
}
