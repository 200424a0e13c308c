package com.veltalix.raltatia.library;

/**
 * The older screens' usage tracker (sessions, screens and events), as they call it. Events go to
 * AnalyticsTracker, the tracker Main's generation uses.
 */
public class Tracker {
}
