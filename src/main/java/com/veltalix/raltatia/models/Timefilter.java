/*
 * Enumerates the three time granularities a filter can use.
 */
package com.veltalix.raltatia.models;

public enum Timefilter {
    /**
     * Declaration order sets ordinals: HOUR 0, DAY 1, MONTH 2.
     */
    HOUR, DAY, MONTH
}
