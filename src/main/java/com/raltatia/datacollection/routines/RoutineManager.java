/*
 * Routes every routine request through one started service. The static methods pack an action name
 * and its extras into an intent and start this service with the application context.
 * onStartCommand unpacks the intent and hands the work to the RoutineScheduler singleton and to
 * RoutineTable. Events come in through postEvent, and routine changes come in through addRoutine
 * and removeRoutine. onCreate stores the application context in AppGlobals, and sendAction starts
 * nothing while that context is null.
 */
package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.raltatia.datacollection.AppGlobals;
import com.raltatia.datacollection.database.DatabaseHelper;
import com.raltatia.datacollection.schedules.EventManager;
import com.raltatia.datacollection.schedules.ScheduleEvent;
import com.raltatia.datacollection.schedules.periodic.PeriodicTable;

public class RoutineManager extends Service {
    /**
     * The string under this key chooses the branch in onStartCommand, which recognises only the
     * four ACTION_ values below.
     */
    private static final String ACTION_EXTRA = "action_name";
    private static final String ACTION_NEW_EVENT = "ACTION_NEW_EVENT";
    private static final String ACTION_ADD_ROUTINE = "ACTION_ADD_ROUTINE";
    private static final String ACTION_DELETE_ROUTINE = "ACTION_DELETE_ROUTINE";
    private static final String ACTION_DELETE_ALL = "ACTION_DELETE_ALL";

    private static final String EXTRAS_EVENT = "extras_event";
    /**
     * This key is public, and it carries the routine name both for deletes and for events.
     */
    public static final String EXTRAS_ROUTINE_NAME = "extras_routine_name";
    private static final String EXTRAS_ROUTINE = "extras_routine";

    public static void refreshRoutines() {
        // Posts REFRESH_BASE_ROUTINES with no routine name, so the extra is left out of the
        // bundle.
        postEvent(ScheduleEvent.EventType.REFRESH_BASE_ROUTINES, null);
    }

    public static void removeRoutine(String routineName) {
        Bundle extras = new Bundle(1);
        extras.putString(EXTRAS_ROUTINE_NAME, routineName);
        sendAction(ACTION_DELETE_ROUTINE, extras);
    }

    public static void addRoutine(Routine routine) {
        Bundle extras = new Bundle(1);
        // The routine travels serialized in the intent; onStartCommand inserts it when no PERIODIC
        // row has its name and updates it otherwise.
        extras.putSerializable(EXTRAS_ROUTINE, routine);
        sendAction(ACTION_ADD_ROUTINE, extras);
    }

    /**
     * Starts the routines: watches the screen from now on, and hands on the screen's state now as
     * its event, so schedules that start with the screen on start at once.
     */
    public static void startAll() {
        // Without a context neither the screen watcher nor the first event can be started, so the
        // call does nothing.
        if (AppGlobals.appContext != null) {
            EventManager.start(AppGlobals.appContext);
            // isInteractive reports whether the screen is on, so the first event posted matches
            // the present screen state.
            postEvent(((PowerManager) AppGlobals.appContext.getSystemService(Context.POWER_SERVICE)).isInteractive()
                    ? ScheduleEvent.EventType.SCREEN_ON : ScheduleEvent.EventType.SCREEN_OFF);
        }
    }

    public static void start() {
        startAll();
    }

    public static void postEvent(ScheduleEvent.EventType event) {
        postEvent(event, null);
    }

    public static void postEvent(ScheduleEvent.EventType event, String routineName) {
        Bundle extras = new Bundle(2);
        extras.putSerializable(EXTRAS_EVENT, event);

        // A null name leaves the extra out, and onStartCommand then reads null for it.
        if (routineName != null) {
            extras.putString(EXTRAS_ROUTINE_NAME, routineName);
        } else {
            // The event is sent without a routine name
        }
        sendAction(ACTION_NEW_EVENT, extras);
    }

    private static void sendAction(String actionName, Bundle extras) {
        if (AppGlobals.appContext == null) {
            // Without an application context the service cannot be started
        } else {
            RoutineUpdater.init();
            Intent intent = new Intent(AppGlobals.appContext, RoutineManager.class);
            intent.putExtra(ACTION_EXTRA, actionName);
            intent.putExtras(extras);
            // startService delivers the intent to onStartCommand; if the service already runs, no
            // new instance is made and only onStartCommand runs again.
            AppGlobals.appContext.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored here as well, so the static helpers have it after the system
        // recreates the service in a new process.
        AppGlobals.appContext = getApplicationContext();
        RoutineUpdater.init();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        RoutineScheduler scheduler = RoutineScheduler.getInstance();

        // START_STICKY asks the system to recreate a killed service, and such a restart can
        // deliver a null intent, which ends here with nothing done.
        if (intent == null || intent.getExtras() == null) {
            // Restarted without extras: nothing to handle
            return START_STICKY;
        }

        Bundle extras = intent.getExtras();
        String actionName = extras.getString(ACTION_EXTRA);

        // Each action name maps to a code from 0 to 3; an unknown name leaves -1, which matches no
        // case and does nothing.
        int code = -1;
        switch (actionName){
            case ACTION_DELETE_ALL: code=0; break;
            case ACTION_ADD_ROUTINE: code=1; break;
            case ACTION_DELETE_ROUTINE: code=2; break;
            case ACTION_NEW_EVENT: code=3; break;
        }
        switch (code){
            case 0:
                // Reload it all
                RoutineTable.clear();
                scheduler.update();
                // Builds a SQL list of the remaining PERIODIC routine names: for names a and b the
                // join gives a','b, and the added quotes make 'a','b'. Every alarm row whose name
                // is not in that list is deleted.
                String periodicAlarmsWhereSelection = TextUtils.join("','",
                        RoutineTable.getRoutineNames(ScheduleEvent.EventType.PERIODIC.name()));
                String alarmsTable = PeriodicTable.TABLE_NAME;
                String nameColumn = PeriodicTable.PeriodicColumn.NAME.toString();
                DatabaseHelper.execute(alarmsTable, "delete from alarms where " + nameColumn +
                        " not in ('" + periodicAlarmsWhereSelection + "')");
                break;
            case 1:
                Routine routineToAdd = (Routine) extras.getSerializable(EXTRAS_ROUTINE);

                // Counts routines that have this name and the event PERIODIC; the name is bound to
                // the ? placeholder rather than pasted into the text.
                String selectQuery = "select count(*)  from routines where " +
                        RoutineTable.RoutineColumn.NAME.name() + " = ? and " +
                        RoutineTable.RoutineColumn.EVENT.name() + "='PERIODIC';";
                SQLiteStatement statement = RoutineTable.database.compileStatement(selectQuery);
                statement.bindString(1, String.valueOf(routineToAdd.name));
                long count = statement.simpleQueryForLong();
                statement.close();

                // Only a PERIODIC row with the same name counts, so a routine with that name under
                // another event type leads to an insert, not an update.
                if (count == 0) {
                    RoutineTable.insert(routineToAdd);
                } else {
                    RoutineTable.update(routineToAdd);
                }

                // The scheduler is updated after the table write, so it sees the new or changed
                // routine.
                scheduler.update();
                break;
            case 2:
                scheduler.removeRoutine(extras.getString(EXTRAS_ROUTINE_NAME));
                break;
            case 3:
                String routineName = extras.getString(EXTRAS_ROUTINE_NAME);
                ScheduleEvent.EventType event = (ScheduleEvent.EventType)
                        intent.getSerializableExtra(EXTRAS_EVENT);

                // A missing event is treated as REFRESH_BASE_ROUTINES.
                if (event == null) {
                    event = ScheduleEvent.EventType.REFRESH_BASE_ROUTINES;
                }

                // After a boot the base routines are refreshed first, and then DEVICE_BOOT itself
                // is handled, both with the same routine name.
                if (event == ScheduleEvent.EventType.DEVICE_BOOT) {
                    scheduler.handleEvent(ScheduleEvent.EventType.REFRESH_BASE_ROUTINES, routineName);
                }

                scheduler.handleEvent(event, routineName);
        }


        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

}
