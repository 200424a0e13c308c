package com.raltatia.datacollection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import com.raltatia.datacollection.conditions.EventCondition;
import com.raltatia.datacollection.conditions.StopConditions;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.UiMeasurement;
import com.raltatia.datacollection.measurements.UiUpdateTask;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.measurements.schedule.CollectionScheduler;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.routines.RoutineTable;
import com.raltatia.datacollection.schedules.EventManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.EventSchedule;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.triggers.EventTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RoutinesTest extends SdkTest {

    private void screen(boolean on) {
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        settle();
    }

    /** Main.onStart's routine: a measurement every 500 ms from the screen going on until it goes off. */
    @Test
    public void uiRoutineRunsFromScreenOnUntilScreenOff() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Routine.Builder builder = Routine.builder();
        builder.name = "ui_update_routine";
        builder.priority = 1;
        Routine.Builder routineBuilder = builder.addMeasurement(new UiUpdateTask(),
                new EventSchedule(ScheduleManager.Event.SCREEN_ON, 0L, 500L))
                .addStopCondition(StopConditions.forEvent(ScheduleManager.Event.SCREEN_OFF));
        routineBuilder.persistent = false;
        RoutineManager.addRoutine(routineBuilder.build());
        RoutineManager.startAll();
        settle();
        assertEquals(0, count(MeasurementType.DEFAULT));

        screen(true);
        assertEquals(1, count(MeasurementType.DEFAULT));
        passTime(1000);
        assertEquals(3, count(MeasurementType.DEFAULT));

        screen(false);
        passTime(2000);
        assertEquals(3, count(MeasurementType.DEFAULT));
        screen(true);
        assertEquals(4, count(MeasurementType.DEFAULT));
        RoutineManager.removeRoutine("ui_update_routine");
        passTime(2000);
        assertEquals(4, count(MeasurementType.DEFAULT));
    }

    /** Starting with the screen on starts the screen-on schedules at once; delay, then interval; a trigger measures once. */
    @Test
    public void schedulesKeepTheirDelayAndIntervalAndTriggersMeasureOnce() {
        Routine.Builder builder = Routine.builder();
        builder.name = "cell_scan_ui";
        builder.type = 1;
        Routine.Builder scanRoutine = builder.add(new CellScanMeasurement(), new EventSchedule(EventManager.EventType.SCREEN_ON, 700L, 700L))
                .stopWhen(EventCondition.on(EventManager.EventType.SCREEN_OFF));
        scanRoutine.enabled = false;
        RoutineManager.addRoutine(scanRoutine.build());
        Routine.Builder widget = Routine.builder();
        widget.name = "widgetUpdateRoutine";
        widget = widget.addMeasurement(new UiMeasurement(), new PeriodicSchedule(EventMonitor.EventType.SCREEN_ON, 0L, 60000L))
                .addTrigger(EventTrigger.forEvent(EventMonitor.EventType.SCREEN_OFF));
        RoutineManager.addRoutine(widget.build());
        RoutineManager.start();
        settle();

        passTime(699);
        assertEquals(0, count(MeasurementType.CELL_SCAN));
        passTime(1);
        assertEquals(1, count(MeasurementType.CELL_SCAN));
        passTime(700);
        assertEquals(2, count(MeasurementType.CELL_SCAN));

        assertEquals(0, count(MeasurementType.DEFAULT));
        screen(false);
        assertEquals(1, count(MeasurementType.DEFAULT));
        passTime(1400);
        assertEquals(2, count(MeasurementType.CELL_SCAN));
    }

    private void fire(ShadowAlarmManager alarms, long interval) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.interval == interval) {
                alarms.fireAlarm(alarm);
                settle();
                return;
            }
        }
        fail("no alarm every " + interval + " ms");
    }

    /** The background collection's alarms reach PeriodicReceiver; persistent routines outlive the process, others don't. */
    @Test
    public void backgroundCollectionRunsOnItsAlarmsAndOutlivesARestart() {
        CollectionScheduler.setSpeed(DataCollectionSettings.CollectionSpeed.SLOWER.rate);
        DataCollectionSettings.enableCollection(1000, 60000);
        Routine.Builder ui = Routine.builder();
        ui.name = "ui";
        ui.addMeasurement(new UiUpdateTask(), new EventSchedule(ScheduleManager.Event.SCREEN_ON, 0L, 500L)).persistent = false;
        RoutineManager.addRoutine(ui.build());
        settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        fire(alarms, 120000);
        assertEquals(1, count(MeasurementType.CELL_SCAN));
        fire(alarms, 60000);
        assertEquals(1, count(MeasurementType.DEFAULT));
        // A new process: the routines database is opened again.
        RoutineTable.database = null;
        fire(alarms, 60000);
        assertEquals(2, count(MeasurementType.DEFAULT));
        assertTrue(RoutineTable.getRoutineNames("SCREEN_ON").isEmpty());
        try (Cursor c = MeasurementDatabase.database.rawQuery("select NAME, DBM, NETWORK_TYPE_INT, LATITUDE from composite_measurements", null)) {
            c.moveToFirst();
            assertEquals("background_collection", c.getString(0));
            assertEquals(-90, c.getInt(1));
            assertEquals(13, c.getInt(2));
            assertEquals(52.5, c.getDouble(3), 1e-9);
        }

        DataCollectionSettings.disableCollection();
        settle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
