/*
 * Receives ExoPlayer analytics callbacks and turns a chosen subset into named events on a
 * VideoTest; every other callback is only logged. Most forwarding callbacks follow the same
 * pattern. They start from the base list returned by ParamListFactory.create for the test, add
 * Params specific to the callback, append eventParams (or loadParams / legacyLoadParams) for the
 * EventTime, and pass the list to sendEvent under an upper-case event name. Playing changes, video
 * size, player errors and the older downstream-format overload instead call dedicated VideoTest
 * methods. The VideoTest given to the constructor is the only state, and no callback replaces it.
 * Load, downstream-format and player-error callbacks exist in both older and newer signatures.
 */
package com.raltatia.sdk.common.measurements.videotest;

import video.ParamListFactory;
import video.VideoTest;

import android.annotation.SuppressLint;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import logging.Logger;

import results.ResultParams.Param;

/**
 * Serializable with a non-transient mVideoTest, so serializing a listener also serializes its
 * VideoTest, and that throws NotSerializableException at run time if the VideoTest instance is not
 * serializable.
 */
public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {

    /**
     * Fixed so that a serialized listener still deserializes after recompilation, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 387481748713984153L;
    private static final String TAG = "ExoPlayerAnalyticsListener";

    /**
     * Receives every forwarded event. It is assigned only in the constructor, so all events from
     * one listener go to one test.
     */
    private VideoTest mVideoTest;

    public ExoPlayerAnalyticsListener(@NonNull VideoTest videoTest) {
        mVideoTest = videoTest;
    }

    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        // Logs only eventTime.realtimeMs rather than the whole EventTime. Audio attribute changes
        // are not reported to the test.
        Logger.info(TAG, "onAudioAttributesChanged() called with: eventTime = [" + eventTime.realtimeMs + "], audioAttributes = [" + audioAttributes + "]");
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        // Audio decoder setup is only logged. Video decoder setup reaches the test through
        // onVideoDecoderInitialized and, for the video track type, through onDecoderInitialized.
        Logger.info(TAG, "onAudioDecoderInitialized() called with: eventTime = [" + eventTime + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        Logger.info(TAG, "onAudioInputFormatChanged() called with: eventTime = [" + eventTime + "], format = [" + format + "]");
    }

    /**
     * Logs the audio session id; nothing is sent to the test.
     */
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        Logger.info(TAG, "onAudioSessionId() called with: eventTime = [" + eventTime.realtimeMs + "], audioSessionId = [" + audioSessionId + "]");
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Underruns are logged with their buffer figures but produce no test event.
        Logger.info(TAG, "onAudioUnderrun() called with: eventTime = [" + eventTime.realtimeMs + "], bufferSize = [" + bufferSize + "], bufferSizeMs = [" + bufferSizeMs + "], elapsedSinceLastFeedMs = [" + elapsedSinceLastFeedMs + "]");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Builds BANDWIDTH_ESTIMATE from the three player figures unchanged. No rate is computed
        // here, so totalLoadTimeMs 2000 and totalBytesLoaded 500000 are sent as-is beside whatever
        // bitrateEstimate the player supplied.
        Logger.info(TAG, "onBandwidthEstimate() called with: eventTime = [" + eventTime.realtimeMs + "], totalLoadTimeMs = [" + totalLoadTimeMs + "], totalBytesLoaded = [" + totalBytesLoaded + "], bitrateEstimate = [" + bitrateEstimate + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.add(new Param("TOTAL_LOAD_TIME_MS", totalLoadTimeMs));
        testParams.add(new Param("TOTAL_BYTES_LOADED", totalBytesLoaded));
        testParams.add(new Param("BITRATE_ESTIMATE", bitrateEstimate));
        // Event-time params go after the callback-specific ones, the same order the other event
        // builders use.
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("BANDWIDTH_ESTIMATE", testParams);
    }

    @Override
    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        // Decoder enable and disable, for any track type, are only logged along with their
        // counters.
        Logger.info(TAG, "onDecoderDisabled() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderCounters = [" + decoderCounters + "]");
    }

    @Override
    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        Logger.info(TAG, "onDecoderEnabled() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderCounters = [" + decoderCounters + "]");
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        Logger.info(TAG, "onDecoderInitialized() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");
        // Only the video track type produces DECODER_INITIALIZED; audio and other track types end
        // after logging. If the player also delivers onVideoDecoderInitialized for the same
        // decoder, the test gets a second event, VIDEO_DECODER_INITIALIZED, with the same params.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            VideoTest factory = mVideoTest;
            List<Param> testParams = ParamListFactory.create(factory);
            testParams.add(new Param("DECODER_NAME", decoderName));
            testParams.add(new Param("INITIALIZATION_DURATION_MS", initializationDurationMs));
            testParams.addAll(factory.eventParams(eventTime));
            factory.sendEvent("DECODER_INITIALIZED", testParams);
        }
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        Logger.info(TAG, "onDecoderInputFormatChanged() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], format = [" + format + "]");
        // Restricted to video, like onDecoderInitialized. formatParams expands the Format into
        // params before eventParams is appended.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            VideoTest factory = mVideoTest;
            List<Param> testParams = ParamListFactory.create(factory);
            testParams.addAll(factory.formatParams(format));
            testParams.addAll(factory.eventParams(eventTime));
            factory.sendEvent("DECODER_INPUT_FORMAT_CHANGED", testParams);
        }
    }

    /**
     * Overload taking the nested MediaSourceEventListener.MediaLoadData type. Unlike the overload
     * that sends DOWNSTREAM_FORMAT_CHANGED, it passes the data and eventTime straight to
     * handleDownstreamFormat and sends no event itself.
     */
    public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onDownstreamFormatChanged() called with: eventTime = [" + eventTime + "], mediaLoadData = [" + mediaLoadData + "]");
        mVideoTest.handleDownstreamFormat(mediaLoadData, eventTime);
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        // DRM key and session callbacks are log-only and never reach the test.
        Logger.info(TAG, "onDrmKeysLoaded() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        Logger.info(TAG, "onDrmKeysRemoved() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        Logger.info(TAG, "onDrmKeysRestored() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        Logger.info(TAG, "onDrmSessionAcquired() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        // A DRM session manager error is logged but not passed to reportError, so the test does
        // not count it as a player error.
        Logger.info(TAG, "onDrmSessionManagerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        Logger.info(TAG, "onDrmSessionReleased() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        Logger.info(TAG, "onDroppedVideoFrames() called with: eventTime = [" + eventTime.realtimeMs + "], droppedFrames = [" + droppedFrames + "], elapsedMs = [" + elapsedMs + "]");
        // DROPPED_VIDEO_FRAMES carries only the dropped count. elapsedMs is logged but not added,
        // so a rate such as 5 frames over 2000 ms cannot be derived from this event alone.
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.add(new Param("DROPPED_FRAMES", droppedFrames));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("DROPPED_VIDEO_FRAMES", testParams);
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        Logger.info(TAG, "onIsPlayingChanged() called with: eventTime = [" + eventTime.realtimeMs + "], isPlaying = [" + isPlaying + "]");
        // Hands the raw flag and eventTime to handlePlayingChanged; this callback makes no
        // sendEvent call, so what gets recorded is up to that method.
        mVideoTest.handlePlayingChanged(isPlaying, eventTime);
    }

    /**
     * Older-signature load callbacks use legacyLoadParams, which takes the nested
     * MediaSourceEventListener types. They send the same event names as the newer overloads, so
     * the test sees LOAD_CANCELED whichever signature delivers it.
     */
    public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadCanceled() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // eventTime goes into legacyLoadParams itself rather than through a separate eventParams
        // call.
        testParams.addAll(factory.legacyLoadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_CANCELED", testParams);
    }

    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadCompleted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.addAll(factory.legacyLoadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_COMPLETED", testParams);
    }

    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger.info(TAG, "onLoadError() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "], error = [" + error + "], wasCanceled = [" + wasCanceled + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.addAll(factory.legacyLoadParams(loadEventInfo, mediaLoadData, eventTime));
        // EXCEPTION holds the IOException object itself, and CANCELED the flag; both come after
        // the load params.
        testParams.add(new Param("EXCEPTION", error));
        testParams.add(new Param("CANCELED", wasCanceled));
        factory.sendEvent("LOAD_ERROR", testParams);
    }

    public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadStarted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Same layout as the other legacy load events: base list plus legacyLoadParams, with
        // nothing specific to the start of a load.
        testParams.addAll(factory.legacyLoadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_STARTED", testParams);
    }

    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        Logger.info(TAG, "onLoadingChanged() called with: eventTime = [" + eventTime.realtimeMs + "], isLoading = [" + isLoading + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // IS_LOADING carries the new loading flag; a load that starts and then stops gives two
        // LOADING_CHANGED events, true then false.
        testParams.add(new Param("IS_LOADING", isLoading));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("LOADING_CHANGED", testParams);
    }

    public void onMediaPeriodCreated(EventTime eventTime) {
        // Media period creation, release and reading start are only logged.
        Logger.info(TAG, "onMediaPeriodCreated() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    public void onMediaPeriodReleased(EventTime eventTime) {
        Logger.info(TAG, "onMediaPeriodReleased() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // metadata.toString() is called explicitly, so a null metadata throws NullPointerException
        // here. String concatenation of a null, as in the other log lines, would log "null"
        // instead.
        Logger.info(TAG, "onMetadata() called with: eventTime = [" + eventTime.realtimeMs + "], metadata = [" + metadata.toString() + "]");
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        // playWhenReady and its reason are only logged. The flag is not sent to the test here, and
        // onPlayerStateChanged only logs it too.
        Logger.info(TAG, "onPlayWhenReadyChanged() called with: eventTime = [" + eventTime + "], playWhenReady = [" + playWhenReady + "], reason = [" + reason + "]");
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        Logger.info(TAG, "onPlaybackParametersChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playbackParameters = [" + playbackParameters + "]");
        VideoTest factory = mVideoTest;
        // Speed and pitch are copied out as floats and sent unchanged, so speed 1.5 with pitch 1.0
        // becomes PLAYBACK_SPEED 1.5 and PLAYBACK_PITCH 1.0.
        float playbackSpeed = playbackParameters.speed;
        float playbackPitch = playbackParameters.pitch;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.add(new Param("PLAYBACK_SPEED", playbackSpeed));
        testParams.add(new Param("PLAYBACK_PITCH", playbackPitch));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("PLAYBACK_PARAMETERS_CHANGED", testParams);
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Logger.info(TAG, "onPlaybackStateChanged() called with: eventTime = [" + eventTime + "], state = [" + state + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // This callback and onPlayerStateChanged both use the key STATE for the raw int state. The
        // event names PLAYBACK_STATE_CHANGED and PLAYER_STATE_CHANGED tell them apart, so a state
        // change delivered through both callbacks yields two events.
        testParams.add(new Param("STATE", state));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("PLAYBACK_STATE_CHANGED", testParams);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
        // Suppression reasons are only logged and do not affect what the test receives about
        // playing state.
        Logger.info(TAG, "onPlaybackSuppressionReasonChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playbackSuppressionReason = [" + playbackSuppressionReason + "]");
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        Logger.info(TAG, "onPlayerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
        // requireNonNull throws NullPointerException on a null error before reportError runs, so
        // nothing is reported; the log line above has already printed null.
        Objects.requireNonNull(error);
        // Reports the fixed code 1 rather than a code read from the exception. The
        // PlaybackException overload passes error.errorCode instead.
        mVideoTest.reportError(1, eventTime);
    }

    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        Logger.info(TAG, "onPlayerStateChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Only playbackState is sent; playWhenReady appears in the log line alone.
        testParams.add(new Param("STATE", playbackState));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("PLAYER_STATE_CHANGED", testParams);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        Logger.info(TAG, "onPositionDiscontinuity() called with: eventTime = [" + eventTime.realtimeMs + "], reason = [" + reason + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // REASON is the raw int discontinuity reason from the player, sent without mapping to a
        // name.
        testParams.add(new Param("REASON", reason));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("POSITION_DISCONTINUITY", testParams);
    }

    public void onReadingStarted(EventTime eventTime) {
        // Reading start is only logged.
        Logger.info(TAG, "onReadingStarted() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
        Logger.info(TAG, "onRenderedFirstFrame() called with: eventTime = [" + eventTime.realtimeMs + "], surface = [" + surface + "]");
        VideoTest factory = mVideoTest;
        // Passes the eventParams list directly, without the base list from ParamListFactory.create
        // that the other events start from. RENDERED_FIRST_FRAME therefore carries only event-time
        // params, and the surface is only logged.
        factory.sendEvent("RENDERED_FIRST_FRAME", factory.eventParams(eventTime));
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        // Repeat, seek and shuffle callbacks are log-only, so seeks show up for the test only
        // through any resulting POSITION_DISCONTINUITY event.
        Logger.info(TAG, "onRepeatModeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], repeatMode = [" + repeatMode + "]");
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        Logger.info(TAG, "onSeekProcessed() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        Logger.info(TAG, "onSeekStarted() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        Logger.info(TAG, "onShuffleModeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], shuffleModeEnabled = [" + shuffleModeEnabled + "]");
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        // Surface size is only logged. The size the test keeps comes from onVideoSizeChanged.
        Logger.info(TAG, "onSurfaceSizeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], width = [" + width + "], height = [" + height + "]");
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        // Timeline and track changes are logged with their raw reason or arrays and are not sent
        // to the test.
        Logger.info(TAG, "onTimelineChanged() called with: eventTime = [" + eventTime.realtimeMs + "], reason = [" + reason + "]");
    }

    @Override
    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.info(TAG, "onTracksChanged() called with: eventTime = [" + eventTime.realtimeMs + "], trackGroups = [" + trackGroups + "], trackSelections = [" + trackSelections + "]");
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        Logger.info(TAG, "onVideoDecoderInitialized() called with: eventTime = [" + eventTime + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");
        // Has no track-type check, unlike onDecoderInitialized. The params match
        // DECODER_INITIALIZED but are sent under a different event name.
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.add(new Param("DECODER_NAME", decoderName));
        testParams.add(new Param("INITIALIZATION_DURATION_MS", initializationDurationMs));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("VIDEO_DECODER_INITIALIZED", testParams);
    }

    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        Logger.info(TAG, "onVideoFrameProcessingOffset() called with: eventTime = [" + eventTime + "], totalProcessingOffsetUs = [" + totalProcessingOffsetUs + "], frameCount = [" + frameCount + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // The offset is a total in microseconds over frameCount frames, and no average is taken
        // here. A consumer divides it, so 300000 us over 100 frames is 3000 us per frame.
        testParams.add(new Param("TOTAL_PROCESSING_OFFSET_US", totalProcessingOffsetUs));
        testParams.add(new Param("FRAME_COUNT", frameCount));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("VIDEO_FRAME_PROCESSING_OFFSET", testParams);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        Logger.info(TAG, "onVideoInputFormatChanged() called with: eventTime = [" + eventTime + "], format = [" + format + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Same param layout as DECODER_INPUT_FORMAT_CHANGED but with no track-type check, since
        // every call is treated as video.
        testParams.addAll(factory.formatParams(format));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("VIDEO_INPUT_FORMAT_CHANGED", testParams);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger.info(TAG, "onVideoSizeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], width = [" + width + "], height = [" + height + "], unappliedRotationDegrees = [" + unappliedRotationDegrees + "], pixelWidthHeightRatio = [" + pixelWidthHeightRatio + "]");
        VideoTest videotest = mVideoTest;
        // Only width and height reach setVideoSize; unappliedRotationDegrees and
        // pixelWidthHeightRatio are logged but dropped. A 1920x1080 stream with a 90 degree
        // unapplied rotation is still recorded as 1920 by 1080.
        videotest.setVideoSize(width, height);
    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        // Volume changes are only logged.
        Logger.info(TAG, "onVolumeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], volume = [" + volume + "]");
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onDownstreamFormatChanged() called with: eventTime = [" + eventTime + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Format params from trackFormat come first, then the track type and the media start and
        // end times as given, then eventParams. This overload sends an event, while the older one
        // calls handleDownstreamFormat instead.
        testParams.addAll(factory.formatParams(mediaLoadData.trackFormat));
        testParams.add(new Param("TRACK_TYPE", mediaLoadData.trackType));
        testParams.add(new Param("MEDIA_START_TIME_MS", mediaLoadData.mediaStartTimeMs));
        testParams.add(new Param("MEDIA_END_TIME_MS", mediaLoadData.mediaEndTimeMs));
        testParams.addAll(factory.eventParams(eventTime));
        factory.sendEvent("DOWNSTREAM_FORMAT_CHANGED", testParams);
    }

    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        Logger.info(TAG, "onPlayerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
        // Passes the exception's own errorCode to reportError. error is dereferenced with no null
        // check, so a null throws NullPointerException after the log line.
        mVideoTest.reportError(error.errorCode, eventTime);
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadCanceled() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Newer-signature load callbacks use loadParams with eventTime. They mirror the
        // legacyLoadParams callbacks and use the same event names, so consumers cannot tell which
        // signature produced an event.
        testParams.addAll(factory.loadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_CANCELED", testParams);
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadCompleted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Completion carries only what loadParams derives from the three arguments; no extra
        // timing is added here.
        testParams.addAll(factory.loadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_COMPLETED", testParams);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.info(TAG, "onLoadStarted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        // Start events use the same layout as completion and cancel events, so a consumer can pair
        // them by event name and the load params.
        testParams.addAll(factory.loadParams(loadEventInfo, mediaLoadData, eventTime));
        factory.sendEvent("LOAD_STARTED", testParams);
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger.info(TAG, "onLoadError() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "], error = [" + error + "], wasCanceled = [" + wasCanceled + "]");
        VideoTest factory = mVideoTest;
        List<Param> testParams = ParamListFactory.create(factory);
        testParams.addAll(factory.loadParams(loadEventInfo, mediaLoadData, eventTime));
        // Same tail as the legacy onLoadError: EXCEPTION then CANCELED after the load params.
        testParams.add(new Param("EXCEPTION", error));
        testParams.add(new Param("CANCELED", wasCanceled));
        factory.sendEvent("LOAD_ERROR", testParams);
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
        // Audio enable and disable are logged with their counters; the counters are not read or
        // forwarded.
        Logger.info(TAG, "onAudioDisabled() called with: eventTime = [" + eventTime + "], counters = [" + counters + "]");
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
        Logger.info(TAG, "onAudioEnabled() called with: eventTime = [" + eventTime + "], counters = [" + counters + "]");
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        // The playout start time is only logged and does not feed any test event.
        Logger.info(TAG, "onAudioPositionAdvancing() called with: eventTime = [" + eventTime + "], playoutStartSystemTimeMs = [" + playoutStartSystemTimeMs + "]");
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        // Skip-silence changes are only logged.
        Logger.info(TAG, "onSkipSilenceEnabledChanged() called with: eventTime = [" + eventTime + "], skipSilenceEnabled = [" + skipSilenceEnabled + "]");
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        // Video enable and disable are logged only. Dropped frames reach the test through
        // onDroppedVideoFrames, not through these counters.
        Logger.info(TAG, "onVideoDisabled() called with: eventTime = [" + eventTime + "], counters = [" + counters + "]");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        Logger.info(TAG, "onVideoEnabled() called with: eventTime = [" + eventTime + "], counters = [" + counters + "]");
    }
}
