/*
 * Collects load statistics for one track format from ExoPlayer Format objects. The constructor
 * records the format's codec, bitrate, truncated framerate, width and height, and the update
 * methods act only when a later Format matches all five. Request, duration and byte counters start
 * at the default error code, and are reset to zero before the first matching increment whenever
 * they are below zero. Bitrate estimates are appended without any format check.
 */
package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

class TUMediaSegments {

    private final long loadStartTimestamp;

    private final String codec;

    private final int manifestBitrate;

    private final int framerate;

    private final int width;

    private final int height;

    private final long firstMediaSegmentStartPositionMs;

    private long lastMediaSegmentStartPositionMs;

    private long initialPlaybackPosition;

    /**
     * Each of these three counters stays at its starting value until a matching update arrives, so
     * readers can tell no data from zero.
     */
    private int mediaSegmentsRequested = T_StaticDefaultValues.getDefaultErrorCode();

    private int totalPlayableDuration = T_StaticDefaultValues.getDefaultErrorCode();

    private int bytesTransferred = T_StaticDefaultValues.getDefaultErrorCode();

    private List<Long> bitrateList = new ArrayList<>();

    public TUMediaSegments(final long loadStartTimestamp, Format format,
                           long loadEndTimeStamp, long initialPlaybackPosition) {

        this.initialPlaybackPosition = initialPlaybackPosition;

        this.loadStartTimestamp = loadStartTimestamp;

        this.codec = format.codecs;

        this.manifestBitrate = format.bitrate;

        // The frame rate is truncated to an int, for example 29.97 to 29. The update methods
        // truncate the same way, so comparisons still match.
        this.framerate = (int) format.frameRate;

        this.width = format.width;

        this.height = format.height;

        // Subtracts the initial playback position, so a load ending at 5000 with initial position
        // 1000 gives 4000. The last position starts equal to this.
        this.firstMediaSegmentStartPositionMs = loadEndTimeStamp - initialPlaybackPosition;

        this.lastMediaSegmentStartPositionMs = firstMediaSegmentStartPositionMs;
    }


    /**
     * All five fields must match. The codec comparison treats two nulls as equal and does not
     * throw on a null codec.
     */
    public boolean isSameTrackFormat(int bitrate, int framerate, int width, int height, String codec) {
        return this.manifestBitrate == bitrate &&
                this.framerate == framerate &&
                this.width == width &&
                this.height == height &&
                (this.codec == null ? codec == null : this.codec.equals(codec));
    }

    public void updateMediaLoadStartTime(long loadStartTimeStamp, Format format) {

        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width,
                format.height, format.codecs)) {
            // Uses the same offset as the constructor, so first and last positions are measured on
            // one scale.
            this.lastMediaSegmentStartPositionMs = loadStartTimeStamp - initialPlaybackPosition;
        }

    }

    public void updateNumberOfMediaRequests(Format format) {

        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width,
                format.height, format.codecs)) {

            if (this.mediaSegmentsRequested < 0) {
                this.mediaSegmentsRequested = 0;
            }

            // Counts one request per matching call, so after the reset the first matching request
            // gives 1.
            this.mediaSegmentsRequested += 1;
        }

    }


    public void updateSegmentsDownloaded(Format format, long bytesLoaded, long mediaDuration) {

        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width,
                format.height, format.codecs)) {

            if (this.totalPlayableDuration < 0) {
                this.totalPlayableDuration = 0;
            }

            // Durations and byte counts are summed only for the matching format; other tracks'
            // loads are ignored.
            this.totalPlayableDuration += mediaDuration;

            if (this.bytesTransferred < 0) {
                this.bytesTransferred = 0;
            }

            this.bytesTransferred += bytesLoaded;
        }
    }

    public List<Long> getBitrateList() {
        // Returns the internal list itself, so changes a caller makes show up here.
        return bitrateList;
    }

    public int getBytesTransferred() {
        return bytesTransferred;
    }

    public long getFirstMediaSegmentStartPositionMs() {
        return firstMediaSegmentStartPositionMs;
    }

    public long getLastMediaSegmentStartPositionMs() {
        return lastMediaSegmentStartPositionMs;
    }

    public long getLoadStartTimestamp() {
        return loadStartTimestamp;
    }

    public int getMediaSegmentsRequested() {
        return mediaSegmentsRequested;
    }

    public int getTotalPlayableDuration() {
        return totalPlayableDuration;
    }

    public void updateBitrateEstimates(long latestBitrateEstimate) {
        // Appends every estimate, whatever the format, in call order.
        bitrateList.add(latestBitrateEstimate);
    }
}
