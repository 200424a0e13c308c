package com.raltatia.sdk.current.common.schedules;

/**
 * The schedule event a result asks for after it is stored; EMPTY asks for none.
 */
public enum ScheduleManagerEvents {
    EMPTY
}
