package com.raltatia.datacollection.core;

/**
 * How a measurement is taken.
 */
public final class MeasurementSettings {
    /** EMPTY: the measurement alone, with nothing else measured along with it. */
    public enum Mode {
        EMPTY
    }
}
