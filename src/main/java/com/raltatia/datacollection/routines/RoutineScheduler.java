package com.raltatia.datacollection.routines;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.conditions.EventCondition;
import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.Schedule;
import com.raltatia.datacollection.schedules.ScheduleEvent.EventType;
import com.raltatia.datacollection.schedules.periodic.PeriodicReceiver;
import com.raltatia.datacollection.schedules.periodic.PeriodicTable;
import com.raltatia.datacollection.triggers.EventTrigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the routines of the routines table on the main thread, as RoutineManager hands it their
 * changes and the events.
 */
public final class RoutineScheduler {
    private static RoutineScheduler instance;

    final SQLiteDatabase loadedFrom = RoutineTable.database;
    final Map<String, Routine> routines = new HashMap<>();
    /** The running loops of started EventSchedules, by routine name and schedule index. */
    final Map<String, Runnable> loops = new HashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());

    /** One for the routines database this process opened. */
    public static synchronized RoutineScheduler getInstance() {
        if (instance == null || instance.loadedFrom != RoutineTable.database) {
            instance = new RoutineScheduler();
            instance.update();
        }
        return instance;
    }

    /** Reloads the table; a routine that is gone or was added again stops. */
    public void update() {
        Map<String, Routine> loaded = RoutineTable.load();
        for (Routine old : routines.values()) {
            Routine now = loaded.get(old.name);
            if (now == null || now.built != old.built) {
                stop(old);
            }
        }
        routines.clear();
        routines.putAll(loaded);
    }

    public void removeRoutine(String name) {
        Routine routine = routines.remove(name);
        if (routine != null) {
            stop(routine);
        }
        RoutineTable.delete(name);
    }

    /**
     * PERIODIC takes the measurements of the named routine's periodic schedules. Any other event
     * stops the routines it is a stop condition of, then starts the schedules it starts and takes
     * the measurements it triggers, routine by routine, highest priority first.
     */
    public void handleEvent(EventType event, String routineName) {
        if (event == EventType.REFRESH_BASE_ROUTINES) {
            update();
        }
        if (event == EventType.DEVICE_BOOT) {
            for (String name : PeriodicTable.names()) {
                Routine routine = routines.get(name);
                for (int i = 0; routine != null && i < routine.schedules.size(); i++) {
                    if (routine.schedules.get(i) instanceof PeriodicSchedule) start(routine, i);
                }
            }
        }
        if (event == EventType.PERIODIC) {
            Routine routine = routines.get(routineName);
            if (routine == null) {
                // The alarm of a routine removed elsewhere: cancel it.
                Schedule stale = new PeriodicSchedule(event, 0, 0);
                stale.name = routineName;
                PeriodicReceiver.getInstance().scheduler.cancel(stale);
                PeriodicTable.remove(routineName);
                return;
            }
            for (int i = 0; i < routine.schedules.size(); i++) {
                if (routine.schedules.get(i) instanceof PeriodicSchedule) run(routine, routine.measurements.get(i));
            }
            return;
        }
        List<Routine> byPriority = new ArrayList<>(routines.values());
        byPriority.sort((a, b) -> b.priority - a.priority);
        for (Routine routine : byPriority) {
            for (EventCondition condition : routine.stopConditions) {
                if (condition.event == event) stop(routine);
            }
            for (int i = 0; i < routine.schedules.size(); i++) {
                if (routine.schedules.get(i).event == event) start(routine, i);
            }
            for (EventTrigger trigger : routine.triggers) {
                if (trigger.event != event) continue;
                for (MeasurementTask measurement : routine.measurements) run(routine, measurement);
            }
        }
    }

    /** Starting a schedule that runs already does nothing. */
    void start(final Routine routine, int index) {
        final Schedule schedule = routine.schedules.get(index);
        final MeasurementTask measurement = routine.measurements.get(index);
        if (schedule instanceof PeriodicSchedule) {
            PeriodicReceiver.getInstance().scheduler.schedule(schedule);
            PeriodicTable.put(schedule);
            return;
        }
        final String key = routine.name + "#" + index;
        if (loops.containsKey(key)) {
            return;
        }
        Runnable loop = new Runnable() {
            @Override public void run() {
                RoutineScheduler.this.run(routine, measurement);
                if (schedule.interval > 0) {
                    handler.postDelayed(this, schedule.interval);
                } else {
                    loops.remove(key);
                }
            }
        };
        loops.put(key, loop);
        handler.postDelayed(loop, schedule.delay);
    }

    void stop(Routine routine) {
        for (Iterator<Map.Entry<String, Runnable>> it = loops.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Runnable> loop = it.next();
            if (loop.getKey().startsWith(routine.name + "#")) {
                handler.removeCallbacks(loop.getValue());
                it.remove();
            }
        }
        for (Schedule schedule : routine.schedules) {
            if (schedule instanceof PeriodicSchedule) {
                PeriodicReceiver.getInstance().scheduler.cancel(schedule);
                PeriodicTable.remove(routine.name);
            }
        }
    }

    void run(Routine routine, MeasurementTask measurement) {
        new MeasurementRunner(measurement).perform(new MeasurementConfig(routine.name, MeasurementSettings.Mode.EMPTY, null, false));
    }
}
