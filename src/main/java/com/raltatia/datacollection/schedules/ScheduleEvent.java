package com.raltatia.datacollection.schedules;

/**
 * The events routines react to. REFRESH_BASE_ROUTINES restarts the kept routines, PERIODIC is a
 * periodic schedule's alarm, DEVICE_BOOT a restart of the device.
 */
public interface ScheduleEvent {
    enum EventType {
        REFRESH_BASE_ROUTINES, PERIODIC, DEVICE_BOOT, SCREEN_ON, SCREEN_OFF
    }
}
