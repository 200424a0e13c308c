package com.raltatia.datacollection.routines;

/**
 * RoutineManager under the name the widget updater uses.
 */
public class RoutineService extends RoutineManager {
    public static void startRoutines() {
        startAll();
    }
}
