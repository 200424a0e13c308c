/*
 * Runs a video-streaming quality test on an ExoPlayer instance and turns the player's analytics
 * events into result lists and counters. The constructor works out which player API generation is
 * present, and startVideoTest then builds the player, bandwidth meter, track selector and media
 * source for that generation before attaching a TTExoAnalyticsListener. That listener's callbacks
 * feed the processOn* methods: load events build TUMediaSegments runs, format changes open
 * TUCodeSegment entries, failed or cancelled loads add StreamError entries, and a background
 * lookup records server addresses. A StallDetector polls the playback position every 500 ms, and
 * an idle or ended state folds everything into totals before releasePlayer reports the status to
 * the listener.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.f1_2;
import com.google.android.exoplayer2.l0_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.o_2;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.v0_2;

import g6.m_2;
import g6.r_2;
import g6.s_2;

import h5.i0_2;

import j5.c_2;
import j5.f_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import y6.d_2;
import y6.l_2;
import y6.n_2;
import y6.p_2;

/**
 * Subclass of TTQoSVideoPlayer that writes to inherited state (status, timings,
 * bufferUnderrunEvents, byte counters) and adds ExoPlayer-specific metrics. Several metric fields
 * start at the default error code, so a getter returns that code until an event has set the
 * metric.
 */
class TTQoSExoPlayer extends TTQoSVideoPlayer {
    /**
     * Type label stored in a StreamError when a segment load fails; CANCELLED below is the label
     * used for cancelled loads.
     */
    private static final String IO_ERROR = "IO_ERROR";
    private static final String CANCELLED = "CANCELLED";
    private static final String EXOPLAYER_POST_2_13_X_TRACK_SELECTION_FACTORY =
            "com.google.android.exoplayer2.trackselection.ExoTrackSelection$Factory";
    private static final String EXOPLAYER_DEFAULT_TRACK_SELECTOR_CLASS_NAME =
            "com.google.android.exoplayer2.trackselection.DefaultTrackSelector";
    /**
     * Set by startVideoTest and reset to null by releasePlayer; StallDetector and
     * stopPlaybackIfVideoLengthExceeded both check it for null before use.
     */
    private SimpleExoPlayer player;
    /**
     * Holds either inline DASH XML or the text of a URI; startVideoTest tells the two apart by
     * looking for an XML declaration.
     */
    private final String manifest;
    private final boolean isLive;
    private final int streamErrorLimit;
    private final boolean isHLS;
    /**
     * One of the ExoPlayerVersionEnum values. Their order lets the code use >= and < comparisons
     * to pick the matching casts and builder calls.
     */
    private int exoplayerVersion;
    /**
     * Media start time of the first video segment whose load started; every TUMediaSegments
     * created later receives this same value.
     */
    private long initialPlaybackPosition = 0;
    /**
     * Filled once, from the first bandwidth estimate that follows the first completed media
     * segment, as bitrateEstimate / 1000. For example, 2,500,000 becomes 2500.0.
     */
    private double initialEstimatedLinkSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Reset to zero on the first completed media segment and then incremented once per completed
     * video segment.
     */
    private int mediaSegmentCount = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Recomputed from codeSegmentList only when the player reaches the idle or ended state.
     */
    private int qualityDowngradeCount = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Raised by processOnLoadCompleted while initialEstimatedLinkSpeed is below zero, and cleared
     * by the next bandwidth estimate so that only one estimate is kept.
     */
    private boolean collectInitialEstimatedLinkSpeed = false;
    /**
     * Position at which live playback was stopped for exceeding its length; used as the watched
     * end of the last code segment.
     */
    private long lastPlaybackPosition = 0L;
    /**
     * Live-stream base position captured at the first ready state. While it is below zero,
     * getCurrentPlaybackPosition returns 0 for non-start queries.
     */
    private long relativePlaybackPositionForLiveStream = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Counts recorded stream errors; compared with streamErrorLimit before each new entry is
     * added.
     */
    private int streamErrorCounter = 0;
    /**
     * Appended to from background DNS threads, which synchronize on this list itself.
     */
    private List<MediaSegmentAddress> videoServers = new ArrayList<>();
    private List<StreamError> streamErrors = new ArrayList<>();
    private List<TUMediaSegments> mediaSegmentList = new ArrayList<>();
    private List<TUCodeSegment> codeSegmentList = new ArrayList<>();
    /**
     * The currently open run of segments that share one format. It is moved into mediaSegmentList
     * when the format changes and again at idle or ended.
     */
    private TUMediaSegments mediaSegment = null;
    private StallDetector stallDetector = null;
    /**
     * Reused scratch object passed to currentTimeline.g in getCurrentPlaybackPosition, so no new
     * one is allocated on each position query.
     */
    public f1_2.b_2 period = new f1_2.b_2();
    private AnalyticsListener analyticsListener = null;
    private String exoplayerVersionNumber = null;
    /**
     * Player API generations in increasing order. Comparisons across the class rely on that order,
     * for example exoV214 (3) >= exoV212 (2).
     */
    public enum ExoPlayerVersionEnum {
        exoV211(1),
        exoV212(2),
        exoV214(3),
        exoV215(4);

        private int value;

        ExoPlayerVersionEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Copies the stream settings from the config, then detects the API generation in three steps,
     * each of which can overwrite the one before: the static-field probe picks exoV212 or exoV211,
     * an exact "2.13.3" version string picks exoV214, and a loadable PlaybackException class picks
     * exoV215. For example, with version string "2.13.3" and no PlaybackException class, the
     * result is exoV214 (3).
     */
    public TTQoSExoPlayer(Context context, String manifest, TTQoSVideoConfig videoTestConfig, TTQoSVideoPlayer.OnVideoMeasurementFinishedListener listener) {
        super(context, videoTestConfig, listener);
        this.manifest = manifest;
        this.isLive = videoTestConfig.isLiveStream();
        this.isHLS = videoTestConfig.isHLS();
        this.streamErrorLimit = videoTestConfig.getStreamErrorLimit();
        stallDetector = new StallDetector();
        exoplayerVersionNumber = TUUtilityFunctions.getExoPlayerVersion();

        try {
            // reading a static field of the load event class probes for the 2.12+ API
            AtomicLong loadEventProbe = m_2.f;
            this.exoplayerVersion = ExoPlayerVersionEnum.exoV212.getValue();
        } catch (Exception | Error ex) {
            this.exoplayerVersion = ExoPlayerVersionEnum.exoV211.getValue();
        }
        if("2.13.3".equals(exoplayerVersionNumber)) this.exoplayerVersion = ExoPlayerVersionEnum.exoV214.getValue();
        // Class.forName throws ClassNotFoundException when the class is absent, which leaves the
        // value chosen above in place.
        try {
            Class.forName("com.google.android.exoplayer2.PlaybackException");
            this.exoplayerVersion = ExoPlayerVersionEnum.exoV215.getValue();
        } catch (Exception ex) {}
    }

    /**
     * Parses the manifest bytes with DashManifestParser against an empty Uri and wraps the result
     * in a DASH source. An IOException gives null, which startVideoTest reports as
     * MEDIA_INVALID_STATE. getBytes uses the platform default charset.
     */
    private s_2 buildMediaSourceWithManifest(Context context, String manifest) {
        p_2 dataSourceFactory = new p_2(context, "exoplayer", null);

        DashMediaSource.Factory factory = new  DashMediaSource.Factory(dataSourceFactory);
        DashManifestParser parser = new DashManifestParser();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(manifest.getBytes());

        Uri nullUri = Uri.parse("");
        try {
            return factory.createMediaSource(parser.parse(nullUri, inputStream));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * useMediaItem is true for exoV212 and later: the uri is then wrapped into a media item with
     * l0_2.b, and otherwise the older createMediaSource_2 overload takes the uri directly.
     */
    private s_2 buildMediaSourceWithUri(Context context, Uri uri, boolean useMediaItem) {
        p_2 dataSourceFactory = new p_2(context, "exoplayer", null);

        DashMediaSource.Factory factory = new  DashMediaSource.Factory(dataSourceFactory);
        if (!useMediaItem) {
            return factory.createMediaSource_2(uri);
        } else {
            l0_2 mediaItem = l0_2.b(uri);
            return factory.createMediaSource(mediaItem);
        }
    }

    /**
     * Overrides 1 and 2 use the same builder and differ only in the flag passed on, which applies
     * the per-network estimates only when it is 2. Override 3 uses the TUDefaultBandwidthMeter
     * builder, which always receives the per-network values. Any other value returns null, and
     * startVideoTest then builds the player without a custom meter.
     */
    private d_2 getBandwidthMeter() {
        if (adaptiveVideoConfig.getBandwidthOverride() == 1) {
            n_2.a_2 initialBitrateEstimate = new n_2.a_2(context);
            setInitialBitrateBasedOnNetwork(initialBitrateEstimate, adaptiveVideoConfig.getBandwidthOverride());
            return initialBitrateEstimate.a();
        }
        else if (adaptiveVideoConfig.getBandwidthOverride() == 2) {
            n_2.a_2 initialBitrateEstimateBuilder = new n_2.a_2(context);
            setInitialBitrateBasedOnNetwork(initialBitrateEstimateBuilder, adaptiveVideoConfig.getBandwidthOverride());
            return initialBitrateEstimateBuilder.a();
        }
        else if (adaptiveVideoConfig.getBandwidthOverride() == 3) {
            TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder initialBitrateEstimateBuilder = new TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder(context);
            setInitialBitrateBasedOnNetwork(initialBitrateEstimateBuilder);
            return initialBitrateEstimateBuilder.build();
        }
        return null;
    }

    /**
     * Applies each configured estimate to the TUDefaultBandwidthMeter builder. A value equal to
     * the not-performed code means unset and is skipped; each network-specific value is keyed by
     * its TUEnums.EXOPLAYER_NETWORK_TYPE value.
     */
    private void setInitialBitrateBasedOnNetwork(TUDefaultBandwidthMeter.TUDefaultInnerBandwidthMeter.Builder initialBitrateEstimate) {
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate()) {
            initialBitrateEstimate.setInitialBitrateEstimate(adaptiveVideoConfig.getInitialBitrateEstimate());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getSlidingWindowMaxWeight()) {
            initialBitrateEstimate.setSlidingWindowMaxWeight(adaptiveVideoConfig.getSlidingWindowMaxWeight());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimateWifi()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_WIFI.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimateWifi());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate2G()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_2G.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate2G());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate3G()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_3G.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate3G());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimateLte()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_4G.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimateLte());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate5G()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate5G());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate5GNsa()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_NSA.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate5GNsa());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate5GSa()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_SA.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate5GSa());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave()) {
            initialBitrateEstimate.setInitialBitrateEstimate(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_MMWAVE.getValue(),
                    adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave());
        }
    }

    /**
     * The general estimate and the sliding-window weight are applied for every override. The
     * per-network block runs only when bandwidthOverride is 2, so with override 1 a configured
     * Wi-Fi estimate is ignored.
     */
    private void setInitialBitrateBasedOnNetwork(n_2.a_2 initialBitrateEstimate,
                                                        int bandwidthOverride) {
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getInitialBitrateEstimate()) {
            initialBitrateEstimate.c(adaptiveVideoConfig.getInitialBitrateEstimate());
        }
        if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                != adaptiveVideoConfig.getSlidingWindowMaxWeight()) {
            initialBitrateEstimate.c = adaptiveVideoConfig.getSlidingWindowMaxWeight();
        }
        if(bandwidthOverride == 2) {
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimateWifi()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_WIFI.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimateWifi());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate2G()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_2G.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate2G());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate3G()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_3G.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate3G());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimateLte()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_4G.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimateLte());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate5G()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate5G());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate5GNsa()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_NSA.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate5GNsa());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate5GSa()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_SA.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate5GSa());
            }
            if(T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                    != adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave()) {
                initialBitrateEstimate.b(TUEnums.EXOPLAYER_NETWORK_TYPE.TYPE_5G_MMWAVE.getValue(),
                        adaptiveVideoConfig.getInitialBitrateEstimate5GMmWave());
            }
        }
    }

    /**
     * Serialises the test settings as "[duration,link,type,cookie]". A link or cookie containing
     * '[', ',' or ']' would break that list, so it is replaced by the error code string. A null
     * link also becomes the error string, while a null cookie becomes the not-performed string;
     * for example, cookie "a,b" becomes the error string.
     */
    @Override
    public String getVideoConfig() {
        String verifiedLink = T_StaticDefaultValues.getDefaultErrorCodeString();
        if (videoTestLink != null && !videoTestLink.matches(".*[\\[,\\]].*")) {
            verifiedLink = videoTestLink;
        }
        String verifiedCookie = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        if (videoTestCookie != null) {
            verifiedCookie = videoTestCookie.matches(".*[\\[,\\]].*") ?
                    T_StaticDefaultValues.getDefaultErrorCodeString() : videoTestCookie;
        }
        return String.format(Locale.ENGLISH, "[%d,%s,%d,%s]",
                resourceDuration, verifiedLink, videoTestType, verifiedCookie);
    }

    /**
     * Records the byte count before the test, builds and mutes the player, picks a media source,
     * and chooses an analytics listener for the detected generation. The listener is attached
     * before prepare so that events from the start of loading reach the handlers. Any Exception or
     * Error, including a failed cast or a reflection failure, sets UNKNOWN_STATUS and goes through
     * releasePlayer, which also notifies the listener.
     */
    @Override
    public void startVideoTest() {
        try {
            bytesCountBefore = TTQoSFileIO.getTrafficStats(true, useStat, uid);
            // exoV214 and later use the builder path; without an adaptive config, a default-built
            // player is used.
            if (exoplayerVersion >= ExoPlayerVersionEnum.exoV214.getValue()) {
                if (adaptiveVideoConfig == null) {
                    player = new SimpleExoPlayer.b_2(context).a();
                } else {
                    // The adaptive config is expected to be a TTQoSExoplayerConfig; any other type
                    // throws ClassCastException, which the outer catch handles.
                    TTQoSExoplayerConfig ttQoSExoplayerConfig = (TTQoSExoplayerConfig) adaptiveVideoConfig;
                    com.google.android.exoplayer2.trackselection.a_2.b_2 factory = getFactory(ttQoSExoplayerConfig);
                    DefaultTrackSelector defaultTrackSelector = getDefaultTrackSelector(context, factory);
                    d_2 bandwidthMeter = getBandwidthMeter();
                    if (bandwidthMeter != null) {
                        SimpleExoPlayer.b_2 simpleExoPlayerBuilder
                                = new SimpleExoPlayer.b_2(context);
                        simpleExoPlayerBuilder.c(defaultTrackSelector);
                        simpleExoPlayerBuilder.b(bandwidthMeter);
                        player = simpleExoPlayerBuilder.a();
                    }
                    else {
                        player = new SimpleExoPlayer.b_2(context).a();
                    }
                }
            }
            else {
                player = o_2.a(context);
            }
            // Volume 0 mutes audio so the test plays silently.
            player.setVolume(0);
            s_2 videoSource;
            if (manifest.contains("xml version=\"")) { // inline DASH manifest
                videoSource = buildMediaSourceWithManifest(context, manifest);
            } else {
                // Any non-XML manifest is treated as a URI, and the config's HLS flag decides
                // which source builder receives it.
                if (!isHLS) {
                    videoSource = buildMediaSourceWithUri(context, Uri.parse(manifest),
                            exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue());
                } else {
                    videoSource = TTQoSHLSExoPlayerUtil.buildHLSMediaSourceWithUri(context, Uri.parse(manifest),
                            exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue());
                }
            }

            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "MANIFEST: " + manifest, null);

            // With no source, the test ends before the player is prepared, and releasePlayer
            // reports MEDIA_INVALID_STATE to the listener.
            if (videoSource == null) {
                status = TTQoSTestStatusEnum.MEDIA_INVALID_STATE.getValue();
                releasePlayer();
                player = null;
                return;
            }

            // Up to exoV214, onPlayerError is overridden with the older error type and always sets
            // RENDERER_ERROR. From exoV215 the PlaybackException overload is overridden instead,
            // and the older overload keeps the base class behaviour.
            if (exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()) {
                analyticsListener = new TTExoAnalyticsListener() {
                    @Override
                    public void onPlayerError(AnalyticsListener.a_2 eventTime, com.google.android.exoplayer2.n_2 error) {
                        // requireNonNull throws on a null error before status is changed.
                        Objects.requireNonNull(error);
                        status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                    }
                };
            }
            else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue() &&
                    exoplayerVersion < ExoPlayerVersionEnum.exoV215.getValue()) {
                analyticsListener = new TTExoAnalyticsListener() {
                    @Override
                    public void onPlayerError(AnalyticsListener.a_2 eventTime, com.google.android.exoplayer2.n_2 error) {
                        Objects.requireNonNull(error);
                        status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                    }
                };
            }
            else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV215.getValue()) {
                analyticsListener = new TTExoAnalyticsListener() {
                    // maps PlaybackException error codes to test statuses
                    public void onPlayerError(AnalyticsListener.a_2 eventTime,
                                              PlaybackException error) {
                        // Maps the numeric error code onto a test status by group. For example,
                        // 2001 gives REMOTE_CONNECTION_FAILURE and 5002 gives
                        // EXOPLAYER_AUDIO_ERROR; any code not listed falls to the default and
                        // gives ERROR.
                        switch (error.errorCode) {
                            case 1002:
                                status = TTQoSTestStatusEnum.EXOPLAYER_BEHIND_WINDOW.getValue();
                                break;
                            case 3001:
                            case 3002:
                            case 3003:
                            case 3004:
                            case 4001:
                            case 4003:
                            case 4004:
                            case 4005:
                                status = TTQoSTestStatusEnum.RENDERER_ERROR.getValue();
                                break;
                            case 2000:
                            case 2003:
                            case 2004:
                            case 2005:
                            case 2007:
                            case 2008:
                                status = TTQoSTestStatusEnum.READ_EXCEPTION.getValue();
                                break;
                            case 1003:
                                status = TTQoSTestStatusEnum.EXOPLAYER_TIMEOUT.getValue();
                                break;
                            case 2001:
                            case 2002:
                                status = TTQoSTestStatusEnum.REMOTE_CONNECTION_FAILURE.getValue();
                                break;
                            case 5001:
                            case 5002:
                                status = TTQoSTestStatusEnum.EXOPLAYER_AUDIO_ERROR.getValue();
                                break;
                            case 6000:
                            case 6001:
                            case 6002:
                            case 6003:
                            case 6004:
                            case 6005:
                            case 6006:
                            case 6007:
                            case 6008:
                                status = TTQoSTestStatusEnum.EXOPLAYER_DRM_ERROR.getValue();
                                break;
                            case 1004:
                                status = TTQoSTestStatusEnum.API_RUNTIME_ERROR.getValue();
                                break;
                            default:
                                status = TTQoSTestStatusEnum.ERROR.getValue();
                                break;
                        }
                    }
                };
            }

            player.setPlayWhenReady(true);
            player.addAnalyticsListener(analyticsListener);
            player.prepare(videoSource);
        } catch ( Exception | Error e) {
            TNAT_SDK_Logger.e("TTQoSVideoPlayer", "Video ABR Test Init Error - " + e.getLocalizedMessage(), e);
            status = TTQoSTestStatusEnum.UNKNOWN_STATUS.getValue();
            releasePlayer();
        }
    }

    /**
     * Applies only to live streams with a positive position beyond videoPlaybackLength. From
     * exoV212 on, wall-clock time since playback started must also have reached the length: with a
     * length of 30000 ms, a position of 31000 and only 29000 ms elapsed, it returns false and
     * playback continues. Returning true tells StallDetector to stop rescheduling.
     */
    @Override
    public boolean stopPlaybackIfVideoLengthExceeded(long playbackPosition_ms) {
        if (isLive && playbackPosition_ms >0 && playbackPosition_ms > videoPlaybackLength && player != null) {
            if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue() &&
                    (SystemClock.elapsedRealtime() - videoPlaybackStartElapsedTime < videoPlaybackLength)) {
                return false;
            }
            // Cleared before stopping so that a StallDetector run already queued exits without
            // polling again.
            isPlaybackRunning = false;
            lastPlaybackPosition = playbackPosition_ms;
            player.stop(true); //should trigger listener.onPlayerStateChanged(state IDLE) which generates test results
            return true;
        }
        return false;
    }

    /**
     * Stops polling first, so that no detector run touches the player while it is being released;
     * releasePlayer still reports the current status.
     */
    @Override
    public void stopVideoTestAbruptly() {
        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "stopVideoTestAbruptly", null);
        shutdownStallDetector(stallDetector);
        stallDetector = null;
        releasePlayer();
    }

    /********************************************************************************************************************************
                                         EXOPLAYER LISTENER METHODS TO RECEIVE EVENTS
     ********************************************************************************************************************************/
    private void processOnBandwidthEstimate(long bitrateEstimate) {
        // Keeps the first estimate after the flag is raised as the initial link speed, and passes
        // every estimate to the open segment run.
        if (collectInitialEstimatedLinkSpeed) {
            collectInitialEstimatedLinkSpeed = false;
            initialEstimatedLinkSpeed = (double) bitrateEstimate / 1000;
        }
        if (mediaSegment != null) {
            mediaSegment.updateBitrateEstimates(bitrateEstimate);
        }
    }

    /**
     * @param eventTime
     * @param mediaLoadData MediaLoadData for v2.11, g6.p_2 for v2.12+
     */
    private void processOnDownstreamFormatChanged(AnalyticsListener.a_2 eventTime, Object mediaLoadData) {
        Format format = null;
        int trackType = 0;
        long mediaStartTimeMs = -1;
        // The two generations deliver different load-data types, so the cast has to match
        // exoplayerVersion; a mismatch would throw ClassCastException inside the callback.
        if (exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()) {
            format = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).mediaStartTimeMs;
        } else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()) {
            format = ((g6.p_2)mediaLoadData).c;
            trackType = ((g6.p_2)mediaLoadData).b;
            mediaStartTimeMs = ((g6.p_2)mediaLoadData).f;
        }
        // track type 2 is video
        if (format != null &&
                (trackType == 2 ||
                        isHLS && format.G > 0 && mediaStartTimeMs >= 0)) {
            // Accepts a video track, or for HLS any format with a positive G field and a known
            // start time, since HLS formats may not arrive as track type 2.
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer",
                    "onDownstreamFormatChanged: " + format.toString(), null);
            // The current position closes the previous code segment's watched duration and starts
            // the new one; for example, at 12000 ms the old segment ends at 12000 and the new one
            // starts there.
            long playerPosition_ms = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, eventTime.e, eventTime);
            if (codeSegmentList.size() > 0) {
                codeSegmentList.get(codeSegmentList.size() - 1).updateRoughWatchedDuration(playerPosition_ms);
            }
            codeSegmentList.add(new TUCodeSegment(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                    playerPosition_ms, format.y, format.x,
                    (int)format.I, format.G, format.H));
        }
    }

    /**
     * @param eventTime
     * @param loadEventInfo LoadEventInfo for v2.11, g6.m_2 for v2.12+
     * @param mediaLoadData MediaLoadData for v2.11, g6.p_2 for v2.12+
     */
    private void processOnLoadCancelled(AnalyticsListener.a_2 eventTime, Object loadEventInfo, Object mediaLoadData) {
        // Each accepted cancellation adds a CANCELLED entry; the check uses <=, so with a limit of
        // 3, counter values 0 to 3 are accepted and at most four entries are recorded.
        int trackType = getTrackType(mediaLoadData);

        if (streamErrorCounter <= streamErrorLimit) {
            // For HLS every track type counts, whereas DASH counts only track type 2.
            if (trackType == 2 || isHLS) {
                streamErrorCounter++;
                streamErrors.add(new StreamError(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), CANCELLED));
            }
        }
    }

    /**
     * @param eventTime
     * @param loadEventInfo LoadEventInfo for v2.11, g6.m_2 for v2.12+
     * @param mediaLoadData MediaLoadData for v2.11, g6.p_2 for v2.12+
     */
    private void processOnLoadStarted(AnalyticsListener.a_2 eventTime, Object loadEventInfo, Object mediaLoadData) {
        // Defaults make an unknown generation fail the condition below, because format stays null
        // and the start time stays at -1.
        int trackType = 0;
        long mediaStartTimeMs = -1;
        Format format = null;
        int dataType = 0;
        if (exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()) {
            format = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).dataType;
        } else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()) {
            format = ((g6.p_2)mediaLoadData).c;
            trackType = ((g6.p_2)mediaLoadData).b;
            mediaStartTimeMs = ((g6.p_2)mediaLoadData).f;
            dataType = ((g6.p_2)mediaLoadData).a;
        }
        // track type 2 is video, data type 1 is media
        if (format != null && mediaStartTimeMs >= 0 &&
                (trackType == 2 && dataType == 1 ||
                        isHLS && format.G > 0)) {
            // The first accepted load fixes initialPlaybackPosition. After that, a load with a
            // different format closes the open run into mediaSegmentList and opens a new one,
            // while a load with the same format just adds to the open run's request count.
            if (mediaSegment == null) {
                initialPlaybackPosition = mediaStartTimeMs;
                mediaSegment = new TUMediaSegments(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                        format, mediaStartTimeMs, initialPlaybackPosition);
            } else if (!mediaSegment.isSameTrackFormat(format.x, (int)format.I,
                    format.G, format.H, format.y)) {
                mediaSegmentList.add(mediaSegment);
                mediaSegment = new TUMediaSegments(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                        format, mediaStartTimeMs, initialPlaybackPosition);
            }
            mediaSegment.updateNumberOfMediaRequests(format);
        }
    }

    /**
     * @param eventTime
     * @param loadEventInfo LoadEventInfo for v2.11, g6.m_2 for v2.12+
     * @param mediaLoadData MediaLoadData for v2.11, g6.p_2 for v2.12+
     */
    private void processOnLoadCompleted(AnalyticsListener.a_2 eventTime, Object loadEventInfo, Object mediaLoadData) {
        // Same version-specific extraction as processOnLoadStarted, plus bytes loaded, the data
        // spec and the media end time from the event.
        int trackType = 0;
        long mediaStartTimeMs = -1;
        long mediaEndTimeMs = 0;
        int dataType = 0;
        Format format = null;
        long bytesLoaded = 0;
        l_2 dataSpec = null;
        if (exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()) {
            format = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackFormat;
            trackType = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).trackType;
            mediaStartTimeMs = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).mediaStartTimeMs;
            dataType = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).dataType;
            bytesLoaded = ((MediaSourceEventListener.LoadEventInfo)loadEventInfo).bytesLoaded;
            dataSpec = ((MediaSourceEventListener.LoadEventInfo)loadEventInfo).dataSpec;
            mediaEndTimeMs = ((MediaSourceEventListener.MediaLoadData)mediaLoadData).mediaEndTimeMs;
        } else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()) {
            format = ((g6.p_2)mediaLoadData).c;
            trackType = ((g6.p_2)mediaLoadData).b;
            mediaStartTimeMs = ((g6.p_2)mediaLoadData).f;
            mediaEndTimeMs = ((g6.p_2)mediaLoadData).g;
            dataType = ((g6.p_2)mediaLoadData).a;
            bytesLoaded = ((m_2)loadEventInfo).e;
            dataSpec = ((m_2)loadEventInfo).a;
        }
        // track type 2 is video, data type 1 is media
        if (format != null && mediaStartTimeMs >= 0 &&
                (trackType == 2 && dataType == 1 ||
                        isHLS && format.G > 0)) {
            // Raises the flag only while no link speed has been stored yet, so the next bandwidth
            // estimate becomes the initial value.
            if (initialEstimatedLinkSpeed < 0) {
                collectInitialEstimatedLinkSpeed = true;
            }
            // The count starts at the default error code, so the first completion moves it to 0
            // before incrementing, giving 1.
            if (mediaSegmentCount < 0) {
                mediaSegmentCount = 0;
            }
            mediaSegmentCount++;
            if (mediaSegment != null) {
                // Segment duration comes from end minus start; for example, 4000 to 8000 ms adds a
                // 4000 ms segment.
                mediaSegment.updateSegmentsDownloaded(format, bytesLoaded, mediaEndTimeMs - mediaStartTimeMs);
                mediaSegment.updateMediaLoadStartTime(mediaStartTimeMs, format);
                // Resolves the segment host once per run, when the run reports exactly one
                // request. The blocking DNS lookup runs on its own thread to keep it off the
                // callback thread.
                if (mediaSegment.getMediaSegmentsRequested() == 1) {
                    final l_2 finalDataSpec = dataSpec;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaSegmentAddress server = new MediaSegmentAddress(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()),
                                        finalDataSpec.a.getHost(), InetAddress.getByName(finalDataSpec.a.getHost()).getHostAddress());
                                synchronized (videoServers) {
                                    // Skips an address equal to the last one stored, so hosts A,
                                    // A, B give [A, B], while A, B, A keep all three. Any failure,
                                    // such as an unresolvable host, adds nothing.
                                    if (videoServers.size() == 0 ||
                                            !videoServers.get(videoServers.size() - 1).ipAddress.equals(server.ipAddress)) {
                                        videoServers.add(server);
                                    }
                                }
                            } catch (Exception ex){}
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * @param eventTime
     * @param loadEventInfo LoadEventInfo for v2.11, g6.m_2 for v2.12+
     * @param mediaLoadData MediaLoadData for v2.11, g6.p_2 for v2.12+
     * @param error
     * @param wasCanceled
     */
    private void processOnLoadError(AnalyticsListener.a_2 eventTime, Object loadEventInfo, Object mediaLoadData,
                                           IOException error, boolean wasCanceled) {
        // Each accepted failure adds an IO_ERROR entry under the same <= limit rule as
        // cancellations; the error itself and wasCanceled are not inspected.
        int trackType = getTrackType(mediaLoadData);
        if (streamErrorCounter <= streamErrorLimit) {
            if (trackType == 2 || isHLS) {
                streamErrorCounter++;
                streamErrors.add(new StreamError(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()), IO_ERROR));
            }
        }
    }

    /**
     * Returns -1 if no generation matches, and -1 never equals the video track type.
     */
    private int getTrackType(Object loadData) {
        if (exoplayerVersion == ExoPlayerVersionEnum.exoV211.getValue()) {
            return ((MediaSourceEventListener.MediaLoadData)loadData).trackType;
        } else if (exoplayerVersion >= ExoPlayerVersionEnum.exoV212.getValue()) {
            return ((g6.p_2)loadData).b;
        }
        return -1;
    }

    /**
     * Idle and ended both finish the test; stopPlaybackIfVideoLengthExceeded reaches this path by
     * stopping the player. Buffering either marks the test start or opens a rebuffer, and ready
     * either marks playback start or closes a rebuffer.
     */
    private void processOnPlayerStateChanged(AnalyticsListener.a_2 eventTime, int state) {
        switch (state) {
            case 1: // idle
            case 4: { // ended
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "PLAYER IDLE", null);
                shutdownStallDetector(stallDetector);
                // Playback duration is taken only when playback actually started; otherwise the
                // inherited value is left untouched.
                if (videoPlaybackStartElapsedTime > 0) {
                    videoPlaybackDuration = (int) (eventTime.a - videoPlaybackStartElapsedTime);
                }
                if (mediaSegment != null) {
                    mediaSegmentList.add(mediaSegment);
                }
                // Live streams use the position saved when playback was stopped, while others use
                // eventTime.e.
                if (codeSegmentList.size() > 0) {
                    codeSegmentList.get(codeSegmentList.size() - 1).
                            updateRoughWatchedDuration(isLive ?
                                    lastPlaybackPosition : eventTime.e);
                }

                boolean problem = false;
                int previousCodeSegmentManifestBitrate = 0;
                int codeSegmentCounter = 0;
                qualityDowngradeCount = 0;
                int videoPlaybackDurationAfterDiscount = resourceDuration;

                // Each code segment claims its media segments, and the last one is flagged. For
                // live streams, earlier segments' played time is subtracted from resourceDuration
                // and the last segment is clipped to what remains: with 30000 and segments of
                // 12000, 10000 and 11000, the last one becomes min(11000, 8000) = 8000.
                for (TUCodeSegment codeSegment : codeSegmentList) {
                    codeSegmentCounter++;
                    codeSegment.processMediaSegments(mediaSegmentList,
                            codeSegmentCounter == codeSegmentList.size(),
                            playbackStartTimestamp);
                    if (isLive) {
                        if (codeSegment.getDurationPlayed() > 0) {
                            if (codeSegmentCounter != codeSegmentList.size()) {
                                videoPlaybackDurationAfterDiscount -= codeSegment.getDurationPlayed();
                            } else {
                                videoPlaybackDurationAfterDiscount = Math.min(
                                        codeSegment.getDurationPlayed(),
                                        videoPlaybackDurationAfterDiscount);
                                codeSegment.setDurationPlayed(videoPlaybackDurationAfterDiscount);
                            }
                        }
                    }
                    // problem is never reset, so once one segment has an error, that segment and
                    // every later one get the error code as their duration.
                    if (codeSegment.hasError()) {
                        problem = true;
                    }
                    if (problem) {
                        codeSegment.setDurationPlayed(T_StaticDefaultValues.getDefaultErrorCode());
                    }
                    // Counts bitrate drops between consecutive segments; the sequence 3000, 1500,
                    // 2000, 1000 gives 2. The first segment never counts because the previous
                    // value starts at 0.
                    if (previousCodeSegmentManifestBitrate > codeSegment.getManifestBitrate()) {
                        qualityDowngradeCount++;
                    }
                    previousCodeSegmentManifestBitrate = codeSegment.getManifestBitrate();
                }
                videoTestDuration = (int) (eventTime.a - videoTestStartTime);

                // Adding the on-device bytes transferred info.
                if (bytesCountBefore > 0) {
                    bytesCountAfter = TTQoSFileIO.getTrafficStats(true, useStat, uid);
                    if (bytesCountAfter >= bytesCountBefore) {
                        byteTransferred = bytesCountAfter - bytesCountBefore;
                    }
                }
                // Ends the test and passes the final status to the listener.
                releasePlayer();
                break;
            }
            case 2: { // buffering
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "Buffering start", null);
                // The first buffering marks the test start, and later ones open a rebuffer. A
                // rebuffer within the last second of the resource is ignored as the end of the
                // video: with resourceDuration 60000, a position of 59500 is skipped.
                if (videoTestStartTime == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                    videoTestStartTime = eventTime.a;
                } else {
                    long bufferingEventPlaybackPosition_ms = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, eventTime.e, eventTime);
                    if (bufferingEventPlaybackPosition_ms > this.resourceDuration - 1000) { // video is at end
                        break;
                    }
                    videoStartBuffering = eventTime.a;

                    bufferingEventPlaybackPostion = bufferingEventPlaybackPosition_ms;
                    startBufferingTimestamp = System.currentTimeMillis();
                }
                break;
            }
            case 3: { // ready
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, "TTQoSVideoPlayer", "PLAYER Ready", null);
                if (playbackStartTimestamp < 0) { // only set on the first ready state
                    playbackStartTimestamp = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
                    // Live streams measure against the configured length and others against the
                    // player's duration. initBufferInterval runs from the first buffering to this
                    // first ready state.
                    this.resourceDuration = isLive ? videoPlaybackLength : (int)player.getDuration();
                    initializeStallDetector(stallDetector); // initializes stall detection on playback mode
                    initBufferInterval = (int) (eventTime.a - videoTestStartTime);
                    videoPlaybackStartElapsedTime = eventTime.a;
                    if (isLive) {
                        // Captures the live base position once; later position queries are
                        // measured relative to it.
                        relativePlaybackPositionForLiveStream = getCurrentPlaybackPosition(true, relativePlaybackPositionForLiveStream, eventTime.e, eventTime);
                    }
                }

                // A pending rebuffer closes here with its duration from buffering start to ready,
                // for example 10000 to 10750 gives 750 ms. The values are then reset so that the
                // next ready state does not add the event again.
                if (videoStartBuffering > 0) {
                    BufferUnderrunEvents bufferUnderrunEvent = new BufferUnderrunEvents
                            (TUUtilityFunctions.getCurrentTimeSecondsRounded(startBufferingTimestamp),
                                    (int) (eventTime.a - videoStartBuffering), bufferingEventPlaybackPostion);
                    bufferUnderrunEvents.add(bufferUnderrunEvent);
                    videoStartBuffering = 0; //reset value
                    bufferingEventPlaybackPostion = T_StaticDefaultValues.getDefaultErrorCode();
                    startBufferingTimestamp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                }
                break;
            }
        }
    }

    /**
     * Non-live streams return defaultPosition unchanged. Live streams take the timeline from
     * eventTime when it carries d, and otherwise from the player, then subtract
     * currentTimeline.g(...).f() unless q() is true. With windowPos 45000 and base 40000 the
     * result is 5000, and a result below zero is clamped to 0.
     */
    private long getCurrentPlaybackPosition(boolean isVideoStart, long basePosition, long defaultPosition, AnalyticsListener.a_2 eventTime) {
        if (!isLive) {
            return defaultPosition;
        }
        f1_2 currentTimeline;
        int currentIndex;
        r_2 mediaPeriodId;
        if (eventTime != null && eventTime.d != null) {
            mediaPeriodId = eventTime.d;
            currentTimeline = eventTime.b;
            currentIndex = currentTimeline.b(mediaPeriodId.a);
        } else {
            currentTimeline = player.getCurrentTimeline();
            currentIndex = player.getCurrentPeriodIndex();
        }
        long windowPos  = defaultPosition;
        if (!currentTimeline.q()) {
            windowPos  -= currentTimeline.g(currentIndex, period, false).f();
        }
        if (isVideoStart) {
            return windowPos;
        }
        // A base below zero means the start position has not been captured yet.
        if (basePosition < 0) { // wait for video start mode to return value
            return 0;
        }
        return Math.max(windowPos - basePosition, 0);
    }

    /**
     * Runnable posted on stallHandler. Each run reads the position, lets the inherited stall
     * counter compare it with oldPlaybackPosition, and reposts itself after 500 ms unless the live
     * length limit stopped playback. It stops silently once the player is null or playback is no
     * longer running.
     */
    public class StallDetector implements Runnable {
        /**
         * The constructor is private, so only TTQoSExoPlayer creates the single instance held in
         * stallDetector.
         */
        private StallDetector() {}

        @Override
        public void run() {
            if (player != null && isPlaybackRunning) {
                try {
                    long playerPosition_ms = getCurrentPlaybackPosition(false, relativePlaybackPositionForLiveStream, player.getCurrentPosition(), null);
                    incrementVideoStallCount(playerPosition_ms);
                    oldPlaybackPosition = playerPosition_ms;
                    if (!stopPlaybackIfVideoLengthExceeded(playerPosition_ms)) {
                        stallHandler.postDelayed(this, 500);
                    }
                } catch (Exception ex) {
                    // Any exception stops polling for the rest of the test instead of repeating
                    // every 500 ms.
                    stallHandler.removeCallbacks(this); // stop stall detector
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TTQoSVideoPlayer", "Ex in stall detector.", ex);
                }
            }
        }
    }

    /**
     * Safe to call when the player is already null, but every call notifies the listener, so each
     * caller produces its own completion report.
     */
    private void releasePlayer() {
        try {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, "TTQoSVideoPlayer", "Video test shut down - " + status, null);
            if (player != null) {
                shutdownStallDetector(stallDetector);
                // The listener is removed first so that stopping and releasing the player does not
                // feed another idle event into processOnPlayerStateChanged.
                player.removeAnalyticsListener(analyticsListener);
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            // The listener is still notified below even when shutdown throws.
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, "TTQoSVideoPlayer", "Error shutting down player: " + status, null);
        }
        // notify listener that the video measurement has completed
        if (listener != null) {
            listener.onVideoMeasurementCompleted(status);
        }
    }

    /**
     * Uses the configured adaptation values only when all four are set. If any one equals the
     * not-performed code, every value falls back to the factory defaults.
     */
    private com.google.android.exoplayer2.trackselection.a_2.b_2 getFactory(TTQoSExoplayerConfig ttQoSExoplayerConfig){
        if (ttQoSExoplayerConfig.getMinDurationForQualityIncreaseMs() !=
                T_StaticDefaultValues.getDefaultTestNotPerformedCode() &&
                ttQoSExoplayerConfig.getMaxDurationForQualityDecreaseMs() !=
                        T_StaticDefaultValues.getDefaultTestNotPerformedCode() &&
                ttQoSExoplayerConfig.getMinDurationToRetainAfterDiscardMs() !=
                        T_StaticDefaultValues.getDefaultTestNotPerformedCode() &&
                ttQoSExoplayerConfig.getBandwidthFraction() !=
                        T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
            return new com.google.android.exoplayer2.trackselection.a_2.b_2(
                    ttQoSExoplayerConfig.getMinDurationForQualityIncreaseMs(),
                    ttQoSExoplayerConfig.getMaxDurationForQualityDecreaseMs(),
                    ttQoSExoplayerConfig.getMinDurationToRetainAfterDiscardMs(),
                    ttQoSExoplayerConfig.getBandwidthFraction()
            );
        } else {
            return new com.google.android.exoplayer2.trackselection.a_2.b_2();
        }
    }

    /**
     * Finds the (Context, ExoTrackSelection.Factory) constructor by reflection. Any reflection
     * failure propagates to startVideoTest, which ends the test with UNKNOWN_STATUS.
     */
    private DefaultTrackSelector getDefaultTrackSelector(Context context,
            com.google.android.exoplayer2.trackselection.a_2.b_2 factory)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InstantiationException, InvocationTargetException{
        int selectorStaticField = DefaultTrackSelector.a;
        return (DefaultTrackSelector) DefaultTrackSelector.class
                .getConstructor(Context.class, ExoTrackSelection.Factory.class).newInstance(context, factory);
    }

    /**
     * Number of format changes seen, including any still in the list after the idle or ended
     * processing.
     */
    public int getCodeSegmentCount() {
        return codeSegmentList.size();
    }

    public double getInitialEstimatedLinkSpeed() {
        return initialEstimatedLinkSpeed;
    }

    /**
     * Stays at the default error code if no video segment load completed.
     */
    public int getMediaSegmentCount() {
        return mediaSegmentCount;
    }

    /**
     * Holds its default error code until the idle or ended state has been processed.
     */
    public int getQualityDowngradeCount() {
        return qualityDowngradeCount;
    }

    /**
     * Counts recorded entries, which the <= check in the load handlers caps at streamErrorLimit +
     * 1.
     */
    public int getStreamErrorCount() {
        return streamErrors.size();
    }

    public String getStreamErrors() {
        return TUUtilityFunctions.getArrayOfArraysAsString(streamErrors);
    }

    public String getVideoCodeSegments() {
        return TUUtilityFunctions.getArrayOfArraysAsString(codeSegmentList);
    }

    /**
     * Serialises the addresses without taking the list lock that the lookup threads hold while
     * appending.
     */
    public String getVideoServers() {
        return TUUtilityFunctions.getArrayOfArraysAsString(videoServers);
    }

    /**
     * Immutable rebuffer record written as "[timestamp,duration,playbackPosition]", with the
     * timestamp in rounded seconds and the duration measured from buffering start to ready.
     */
    public static class BufferUnderrunEvents {
        private final long timestamp;
        private final int duration;
        private final long playbackPosition;

        public BufferUnderrunEvents(long timestamp, int duration, long playbackPosition) {
            this.timestamp = timestamp;
            this.duration = duration;
            this.playbackPosition = playbackPosition;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,"[%d,%d,%d]",
                    timestamp, duration, playbackPosition);
        }
    }

    /**
     * Inner class; the lookup thread compares its ipAddress field directly to drop consecutive
     * duplicates. toString replaces a null value, or one containing '[', ',' or ']', with the
     * error code string.
     */
    public class MediaSegmentAddress {
        private final long timestamp;
        private final String hostName;
        private final String ipAddress;

        public MediaSegmentAddress(long timestamp, String hostName, String ipAddress) {
            this.timestamp = timestamp;
            this.hostName = hostName;
            this.ipAddress = ipAddress;
        }

        @Override
        public String toString() {
            String defaultErrorCode = T_StaticDefaultValues.getDefaultErrorCodeString();
            String verifiedHostName = hostName != null && !hostName.matches(".*[\\[,\\]].*") ?
                    hostName : defaultErrorCode;
            String verifiedIpAddress = ipAddress != null && !ipAddress.matches(".*[\\[,\\]].*") ?
                    ipAddress : defaultErrorCode;
            return String.format(Locale.ENGLISH,"[%d,%s,%s]",
                    timestamp, verifiedHostName, verifiedIpAddress);
        }
    }

    /**
     * Written as "[timestamp,type]", where type is IO_ERROR or CANCELLED; a null or
     * delimiter-containing type becomes the error code string.
     */
    public class StreamError {
        private final long timestamp;
        private final String type;

        public StreamError(long timestamp, String type) {
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        public String toString() {
            String defaultErrorCode = T_StaticDefaultValues.getDefaultErrorCodeString();
            String verifiedType = type != null && !type.matches(".*[\\[,\\]].*") ?
                    type : defaultErrorCode;
            return String.format(Locale.ENGLISH,"[%d,%s]",
                    timestamp, verifiedType);
        }
    }

    /**
     * Forwards ExoPlayer analytics events to this player's handlers.
     */
    public class TTExoAnalyticsListener implements AnalyticsListener {
        /**
         * The constructor is private, so only the anonymous subclasses in startVideoTest
         * instantiate this listener.
         */
        private TTExoAnalyticsListener() {}

        public void onLoadStarted(a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                  MediaSourceEventListener.MediaLoadData mediaLoadData) {
            processOnLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadStarted(a_2 eventTime, m_2 loadEventInfo,
                                  g6.p_2 mediaLoadData) {
            processOnLoadStarted(eventTime, loadEventInfo, mediaLoadData);
        }

        public void onLoadCompleted(a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                    MediaSourceEventListener.MediaLoadData mediaLoadData) {
            processOnLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCompleted(a_2 eventTime, m_2 loadEventInfo,
                                    g6.p_2 mediaLoadData) {
            processOnLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
        }

        public void onLoadCanceled(a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                   MediaSourceEventListener.MediaLoadData mediaLoadData) {
            processOnLoadCancelled(eventTime, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCanceled(a_2 eventTime, m_2 loadEventInfo,
                                   g6.p_2 mediaLoadData) {
            processOnLoadCancelled(eventTime, loadEventInfo, mediaLoadData);
        }

        public void onLoadError(a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            processOnLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }

        @Override
        public void onLoadError(a_2 eventTime, m_2 loadEventInfo,
                                g6.p_2 mediaLoadData, IOException error, boolean wasCanceled) {
            processOnLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }

        public void onDownstreamFormatChanged(a_2 eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            processOnDownstreamFormatChanged(eventTime, mediaLoadData);
        }

        @Override
        public void onDownstreamFormatChanged(a_2 eventTime, g6.p_2 mediaLoadData) {
            processOnDownstreamFormatChanged(eventTime, mediaLoadData);
        }

        /**
         * From here on, the final callbacks forward to static helpers on i0_2 with this listener
         * as the first argument, and startVideoTest's subclasses cannot change them.
         */
        @Override
        public final void onPlaybackParametersChanged(a_2 eventTime,
                                                v0_2 playbackParameters) {
            i0_2.J(this, eventTime, playbackParameters);
        }
        @Override
        public final void onTimelineChanged(a_2 eventTime, int reason) {
            i0_2.Y(this, eventTime, reason);
        }
        @Override
        public final void onPositionDiscontinuity(a_2 eventTime, int reason) {
            i0_2.P(this, eventTime, reason);
        }
        @Override
        public final void onSeekStarted(a_2 eventTime) {
            i0_2.T(this, eventTime);
        }
        @Override
        public final void onSeekProcessed(a_2 eventTime) {
            i0_2.S(this, eventTime);
        }
        @Override
        public final void onPlaybackSuppressionReasonChanged(a_2 eventTime,
                                                       int playbackSuppressionReason) {
            i0_2.L(this, eventTime, playbackSuppressionReason);
        }
        @Override
        public final void onIsPlayingChanged(a_2 eventTime, boolean isPlaying) {
            i0_2.A(this, eventTime, isPlaying);
        }
        @Override
        public final void onMediaItemTransition(a_2 eventTime, l0_2 mediaItem,
                                          int reason) {
            i0_2.G(this, eventTime, mediaItem, reason);
        }
        @Override
        public final void onPlayerReleased(a_2 eventTime) {
            i0_2.N(this, eventTime);
        }
        @Override
        public final void onTracksChanged(a_2 eventTime, TrackGroupArray trackGroups,
                                    w6.c_2 trackSelections) {
            i0_2.Z(this, eventTime, trackGroups, trackSelections);
        }
        @Override
        public final void onLoadingChanged(a_2 eventTime, boolean isLoading) {
            i0_2.F(this, eventTime, isLoading);
        }
        @Override
        public final void onRepeatModeChanged(a_2 eventTime, int repeatMode) {
            i0_2.R(this, eventTime, repeatMode);
        }
        @Override
        public final void onShuffleModeChanged(a_2 eventTime, boolean shuffleModeEnabled) {
            i0_2.U(this, eventTime, shuffleModeEnabled);
        }
        /**
         * Left non-final so that the exoV211 to exoV214 listeners in startVideoTest can replace it
         * to set RENDERER_ERROR.
         */
        @Override
        public void onPlayerError(a_2 eventTime, com.google.android.exoplayer2.n_2 error) {
            i0_2.M(this, eventTime, error);
        }
        /**
         * Both state callbacks drop the extra arguments and pass only the state number to the same
         * handler.
         */
        @Override
        public void onPlayerStateChanged(a_2 eventTime, boolean playWhenReady, int playbackState) {
            processOnPlayerStateChanged(eventTime, playbackState);
        }
        @Override
        public void onPlaybackStateChanged(a_2 eventTime, int playbackState) {
            processOnPlayerStateChanged(eventTime, playbackState);
        }
        @Override
        public final void onDrmKeysLoaded(a_2 eventTime) {
            i0_2.r(this, eventTime);
        }
        @Override
        public final void onDrmSessionManagerError(a_2 eventTime, Exception error) {
            i0_2.v(this, eventTime, error);
        }
        @Override
        public final void onDrmKeysRestored(a_2 eventTime) {
            i0_2.t(this, eventTime);
        }
        @Override
        public final void onDrmKeysRemoved(a_2 eventTime) {
            i0_2.s(this, eventTime);
        }

        /**
         * Only the bitrate estimate is used; load time and bytes are ignored.
         */
        @Override
        public void onBandwidthEstimate(a_2 eventTime, int totalLoadTimeMs,
                                        long totalBytesLoaded, long bitrateEstimate) {
            processOnBandwidthEstimate(bitrateEstimate);
        }

        @Override
        public final void onAudioAttributesChanged(a_2 eventTime, i5.d_2 audioAttributes) {
            i0_2.a(this, eventTime, audioAttributes);
        }
        @Override
        public final void onAudioDecoderInitialized(a_2 eventTime, String decoderName, long initializationDurationMs) {
            i0_2.b(this, eventTime, decoderName, initializationDurationMs);
        }
        @Override
        public final void onAudioDecoderReleased(a_2 eventTime, String decoderName) {
            i0_2.c(this, eventTime, decoderName);
        }
        @Override
        public final void onAudioDisabled(a_2 eventTime, c_2 counters) {
            i0_2.d(this, eventTime, counters);
        }
        @Override
        public final void onAudioEnabled(a_2 eventTime, c_2 counters) {
            i0_2.e(this, eventTime, counters);
        }
        @Override
        public final void onAudioInputFormatChanged(a_2 eventTime, Format format) {
            i0_2.f(this, eventTime, format);
        }
        @Override
        public final void onAudioInputFormatChanged(a_2 eventTime, Format format, f_2 decoderReuseEvaluation) {
            i0_2.g(this, eventTime, format, decoderReuseEvaluation);
        }
        @Override
        public final void onAudioPositionAdvancing(a_2 eventTime, long playoutStartSystemTimeMs) {
            i0_2.h(this, eventTime, playoutStartSystemTimeMs);
        }
        @Override
        public final void onAudioSessionIdChanged(a_2 eventTime, int audioSessionId) {
            i0_2.i(this, eventTime, audioSessionId);
        }
        @Override
        public final void onAudioSinkError(a_2 eventTime, Exception audioSinkError) {
            i0_2.j(this, eventTime, audioSinkError);
        }
        @Override
        public final void onAudioUnderrun(a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            i0_2.k(this, eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
        @Override
        public final void onDecoderDisabled(a_2 eventTime, int trackType, c_2 counters) {
            i0_2.m(this, eventTime, trackType, counters);
        }
        @Override
        public final void onDecoderEnabled(a_2 eventTime, int trackType, c_2 counters) {
            i0_2.n(this, eventTime, trackType, counters);
        }
        @Override
        public final void onDecoderInitialized(a_2 eventTime, int trackType, String decoderName, long initializationDurationMs) {
            i0_2.o(this, eventTime, trackType, decoderName, initializationDurationMs);
        }
        @Override
        public final void onDecoderInputFormatChanged(a_2 eventTime, int trackType, Format format) {
            i0_2.p(this, eventTime, trackType, format);
        }
        @Override
        public final void onDrmSessionAcquired(a_2 eventTime) {
            i0_2.u(this, eventTime);
        }
        @Override
        public final void onDrmSessionReleased(a_2 eventTime) {
            i0_2.w(this, eventTime);
        }
        @Override
        public final void onDroppedVideoFrames(a_2 eventTime, int droppedFrames, long elapsedMs) {
            i0_2.x(this, eventTime, droppedFrames, elapsedMs);
        }
        @Override
        public final void onEvents(Player eventPlayer, AnalyticsListener.b_2 events) {
            i0_2.y(this, eventPlayer, events);
        }
        @Override
        public final void onIsLoadingChanged(a_2 eventTime, boolean isLoading) {
            i0_2.z(this, eventTime, isLoading);
        }
        @Override
        public final void onMetadata(a_2 eventTime, Metadata metadata) {
            i0_2.H(this, eventTime, metadata);
        }
        @Override
        public final void onPlayWhenReadyChanged(a_2 eventTime, boolean playWhenReady, int reason) {
            i0_2.I(this, eventTime, playWhenReady, reason);
        }
        @Override
        public final void onRenderedFirstFrame(a_2 eventTime, Surface surface) {
            i0_2.Q(this, eventTime, surface);
        }
        @Override
        public final void onSkipSilenceEnabledChanged(a_2 eventTime, boolean skipSilenceEnabled) {
            i0_2.V(this, eventTime, skipSilenceEnabled);
        }
        @Override
        public final void onStaticMetadataChanged(a_2 eventTime, List metadataList) {
            i0_2.W(this, eventTime, metadataList);
        }
        @Override
        public final void onSurfaceSizeChanged(a_2 eventTime, int width, int height) {
            i0_2.X(this, eventTime, width, height);
        }
        @Override
        public final void onUpstreamDiscarded(a_2 eventTime, g6.p_2 mediaLoadData) {
            i0_2.a0(this, eventTime, mediaLoadData);
        }
        @Override
        public final void onVideoDecoderInitialized(a_2 eventTime, String decoderName, long initializationDurationMs) {
            i0_2.b0(this, eventTime, decoderName, initializationDurationMs);
        }
        @Override
        public final void onVideoDecoderReleased(a_2 eventTime, String decoderName) {
            i0_2.c0(this, eventTime, decoderName);
        }
        @Override
        public final void onVideoDisabled(a_2 eventTime, c_2 counters) {
            i0_2.d0(this, eventTime, counters);
        }
        @Override
        public final void onVideoEnabled(a_2 eventTime, c_2 counters) {
            i0_2.e0(this, eventTime, counters);
        }
        @Override
        public final void onVideoFrameProcessingOffset(a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {
            i0_2.f0(this, eventTime, totalProcessingOffsetUs, frameCount);
        }
        @Override
        public final void onVideoInputFormatChanged(a_2 eventTime, Format format) {
            i0_2.g0(this, eventTime, format);
        }
        @Override
        public final void onVideoInputFormatChanged(a_2 eventTime, Format format, f_2 decoderReuseEvaluation) {
            i0_2.h0(this, eventTime, format, decoderReuseEvaluation);
        }
        @Override
        public final void onVideoSizeChanged(a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            i0_2.i0(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
        @Override
        public final void onVolumeChanged(a_2 eventTime, float volume) {
            i0_2.j0(this, eventTime, volume);
        }

    }
}
