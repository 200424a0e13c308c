package com.raltatia.datacollection.measurements.base;

/**
 * A position as it was fixed at a time (ms).
 */
public class TimeFixedLocation {
    public final double latitude;
    public final double longitude;
    public final long time;

    public TimeFixedLocation(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }
}
