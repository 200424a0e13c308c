package com.veltalix.raltatia.library;

/**
 * One day's bar of a CustBarGraph2Series. The graph keeps a slot for 24 of them but draws from
 * its value arrays, so the entry carries nothing yet.
 */
public class BarEntry {
}
