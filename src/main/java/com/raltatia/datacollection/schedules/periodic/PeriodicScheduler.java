package com.raltatia.datacollection.schedules.periodic;

import com.raltatia.datacollection.schedules.Schedule;

/**
 * Sets and cancels the alarms of periodic schedules, which PeriodicReceiver receives.
 */
public interface PeriodicScheduler {
    void schedule(Schedule schedule);

    void cancel(Schedule schedule);
}
