package com.raltatia.datacollection.measurements.calls;

/**
 * One call: when it started and ended (ms).
 */
public class CallRecord {
    public final long start;
    public final long end;

    public CallRecord(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
