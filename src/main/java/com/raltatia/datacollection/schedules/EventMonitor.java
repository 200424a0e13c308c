package com.raltatia.datacollection.schedules;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.monitors.MonitorReceiver;

/**
 * Turns the screen going on or off (registered by EventManager) and the device's boot (declared
 * in the manifest) into schedule events.
 */
public class EventMonitor extends MonitorReceiver implements ScheduleEvent {
    @Override protected void handleAlarm(Intent intent) {
        String action = intent.getAction();
        EventType event = Intent.ACTION_SCREEN_ON.equals(action) ? EventType.SCREEN_ON
                : Intent.ACTION_SCREEN_OFF.equals(action) ? EventType.SCREEN_OFF
                : Intent.ACTION_BOOT_COMPLETED.equals(action) ? EventType.DEVICE_BOOT : null;
        if (event != null) {
            RoutineManager.postEvent(event);
        }
    }
}
