package com.raltatia.datacollection.measurements.schedule;

/**
 * The speed of the background cell scans: their period in ms, used by the next
 * DataCollectionSettings.enableCollection.
 */
public final class CollectionScheduler {
    static int speed = 60000;

    public static void setSpeed(int rate) {
        speed = rate;
    }

    public static int getSpeed() {
        return speed;
    }
}
