/*
 * Stand-in for ExoPlayer's AnalyticsListener (not served): the bandwidth estimate, the one
 * analytics event the video test reads.
 */
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    /** When an event happened, by the elapsed-realtime clock. */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    /** totalLoadTimeMs and totalBytesLoaded are those of the loading since the last estimate. */
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
    }
}
