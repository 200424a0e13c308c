/*
 * Plays a video from a URL through ExoPlayer with the sound muted, picking which listener
 * interfaces to register according to the library version. The prepare method builds a progressive
 * media source, creates a player on the timer handler's looper, attaches the listeners and
 * prepares the player with playWhenReady left false. Player state changes are mapped to
 * PlayerState and passed on to the inherited listener. The first rendered frame sends events and
 * starts the inherited timing. The stop method stops the player, ends playback and releases it,
 * clearing player and mediaSource so that prepare can run again.
 */
package com.raltatia.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.source.TrackGroupArray
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.PlayerVideoEventListenerBelow214
import a5.TrackSelectionArray
import c5.DefaultAllocator
import c5.DefaultBandwidthMeter
import c5.DefaultDataSourceFactory
import c5.DefaultLoadErrorHandlingPolicy
import d5.Util
import e5.VideoListener
import j4.MediaSource
import j4.ProgressiveMediaSource
import ma.Logger
import o3.DefaultExtractorsFactory
import pd.IpHostDetector
import ra.EventRecorder
import sd.DateTimeRepository
import xd.PlayerState
import xd.VideoPlayerSource
import xd.VideoResource
import bb.ExoPlayerVersionChecker
import bb.PlayerVideoEventListenerFactory
import java.util.concurrent.Executor

internal class ExoPlayerVideoPlayerSource(private val context: Context,
                                          dateTimeRepository: DateTimeRepository,
                                          eventRecorder: EventRecorder,
                                          private val timerHandler: Handler,
                                          ipHostDetector: IpHostDetector,
                                          executor: Executor,
                                          playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
                                          private val exoPlayerVersionChecker: ExoPlayerVersionChecker)
    : VideoPlayerSource<ExoPlayer>(dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor) {

    /**
     * Both fields stay null until prepare runs and return to null in releasePlayer, so every use
     * goes through a safe call.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaSource: ProgressiveMediaSource? = null

    /**
     * This listener is registered only when isBelow217 is true; otherwise noOpListener takes its
     * place and no state or error callbacks reach this class.
     */
    private val playerEventListenerBelow217 = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        }

        // The error goes to the inherited listener; if that listener is null, the error is only
        // logged.
        override fun onPlayerError(error: ExoPlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            listener?.onError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.debug(TAG, "Video playWhenReady: $playWhenReady  playbackState: $playbackState")
            // The raw int is mapped to PlayerState first, and then the state is mapped to a
            // listener call. For example, Player.STATE_BUFFERING becomes BUFFERING and calls
            // listener?.onBuffering(). A value outside the four constants becomes UNKNOWN, is
            // logged twice and triggers nothing.
            val state = when (playbackState) {
                Player.STATE_IDLE -> PlayerState.IDLE
                Player.STATE_BUFFERING -> PlayerState.BUFFERING
                Player.STATE_READY -> PlayerState.READY
                Player.STATE_ENDED -> PlayerState.ENDED
                else -> {
                    Logger.warning(TAG, "Unknown state - $playbackState")
                    PlayerState.UNKNOWN
                }
            }

            when (state) {
                PlayerState.IDLE -> {
                    listener?.onIdle()
                }
                PlayerState.BUFFERING -> {
                    listener?.onBuffering()
                }
                PlayerState.READY -> {
                    listener?.onReady()
                }
                // ENDED calls the inherited onPlaybackEnded rather than the listener, which is the
                // same step that stop takes.
                PlayerState.ENDED -> {
                    onPlaybackEnded()
                }
                PlayerState.UNKNOWN -> {
                    Logger.warning(TAG, "Unknown player state. Do nothing")
                }
                else -> {
                }
            }
        }

        // The newer callback is routed to onLoadingChanged, which is empty here, so changes in
        // loading have no effect.
        override fun onIsLoadingChanged(isLoading: Boolean) {
            onLoadingChanged(isLoading)
        }

        override fun onLoadingChanged(isLoading: Boolean) {}
        // This overload has no override modifier and takes PlaybackException, so it runs only if
        // something calls it by this signature; its handling matches the ExoPlaybackException
        // version.
        fun onPlayerError(error: PlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            listener?.onError(error)
        }

    }

    /**
     * The player gets this listener instead of playerEventListenerBelow217 when isBelow217 is
     * false.
     */
    private val noOpListener = NoOpPlayerListener()

    /**
     * Runs once the first frame is rendered. It sends the two events in this order and starts the
     * inherited timer. It records startTime from elapsedRealtime, which is not changed by
     * wall-clock adjustments, and posts stopTimerRunnable on timerHandler 1000 ms later.
     */
    private val onRenderedFirstFrameCallback: () -> Unit = {
        sendEvent("VIDEO_STARTED")
        sendEvent("FIRST_FRAME")
        startTimer()
        Logger.debug("VideoPlayerSource", "Stop timer to execute in $timerInterval milliseconds time")
        startTime = SystemClock.elapsedRealtime()
        timerHandler.postDelayed(stopTimerRunnable, 1000)
    }

    /**
     * The choice is made once, at construction, using the factory's version checker. The casts in
     * prepare and releasePlayer use the constructor's checker, so both checkers must agree;
     * otherwise those casts throw ClassCastException.
     */
    private val playerVideoEventListener: VideoListener =
        if (playerVideoEventListenerFactory.exoPlayerVersionChecker.isBelow214()) {
            Logger.debug("PlayerVideoEventListenerFactory", "Using getPlayerVideoEventListenerBelow214")
            PlayerVideoEventListenerBelow214(onRenderedFirstFrameCallback)
        } else {
            Logger.debug("PlayerVideoEventListenerFactory", "Using getPlayerVideoEventListener214")
            playerVideoEventListenerFactory.getPlayerVideoEventListener214(onRenderedFirstFrameCallback) as VideoListener
        }


    /**
     * The order is stop, then end playback, then release. After release the player is null, so a
     * second stop still calls onPlaybackEnded but does nothing to the player.
     */
    override fun stop() {
        Logger.debug(TAG, "Stop player source")
        player?.stop()

        onPlaybackEnded()

        releasePlayer()
    }

    fun prepare(videoResource: VideoResource) {
        Logger.debug(TAG, "Initialise player")

        // This is set before anything else so that the first-frame callback can read the interval.
        timerInterval = videoResource.timerInterval

        val videoUrl = Uri.parse(videoResource.url)
        // The cast holds because both branches of buildMediaSource return a
        // ProgressiveMediaSource.
        mediaSource = buildMediaSource(context, videoUrl) as ProgressiveMediaSource

        // Because the player is built on the timer handler's looper, its callbacks arrive on the
        // same thread that runs the posted timer runnables.
        val simplePlayer = createPlayer(context, timerHandler.looper)


        // The listener choices made here must match the ones in releasePlayer, or the listeners
        // will not be removed.
        if (exoPlayerVersionChecker.isBelow217()) {
            (simplePlayer as SimpleExoPlayer).addListener(playerEventListenerBelow217)
        } else {
            simplePlayer.addListener(noOpListener)
        }

        if (exoPlayerVersionChecker.isBelow214()) {
            Logger.debug(TAG, "Casting playerVideoEventListener as VideoListener")
            simplePlayer.addVideoListener(playerVideoEventListener)
        } else {
            Logger.debug(TAG, "Casting playerVideoEventListener as Player.Listener")
            simplePlayer.addListener(playerVideoEventListener as Player.Listener)
        }

        // The player is stored before prepare so that stop and releasePlayer can reach it even if
        // preparing fails partway through.
        player = simplePlayer as SimpleExoPlayer
        simplePlayer.volume = 0f

        // Playback does not start here; with playWhenReady set to false, the player only loads and
        // buffers.
        simplePlayer.playWhenReady = false
        mediaSource?.let { simplePlayer.setMediaSource(it) }
        simplePlayer.prepare()
    }

    /**
     * Both branches build a progressive, non-adaptive source on the same data source factory,
     * which reports to a fresh bandwidth meter for each call.
     */
    fun buildMediaSource(context: Context, uri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, "connectivity-assistant-sdk")
        val extractorsFactory = DefaultExtractorsFactory()
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        return if (exoPlayerVersionChecker.isBelow217()) {
            @Suppress("DEPRECATION_ERROR")
            val mediaFactory = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())

            // This replaces the extractors factory passed to the constructor with the local one.
            mediaFactory.setExtractorsFactory(extractorsFactory)
            mediaFactory.createMediaSource(uri)
        } else {
            val drmSessionManagerProvider = DefaultDrmSessionManagerProvider()
            val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
            val mediaItem = MediaItem.fromUri(uri)
            // On newer versions the constructor is called directly. The indexing operator on the
            // provider gets the default DRM session manager for this media item.
            ProgressiveMediaSource(
                mediaItem,
                dataSourceFactory,
                extractorsFactory,
                drmSessionManagerProvider[mediaItem],
                loadErrorHandlingPolicy,
                ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES
            )
        }
    }

    fun createPlayer(context: Context, handlerLooper: Looper?): ExoPlayer {
        val allocator = DefaultAllocator()
        val exoPlayerBuilder = ExoPlayer.Builder(context)
        // Every buffer duration is the library default, so only the allocator instance is new.
        val loadControl = DefaultLoadControl(
            allocator,
            DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
            DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        )
        exoPlayerBuilder.setLoadControl(loadControl)

        // When the looper is null, the builder keeps its own default looper.
        if (null != handlerLooper) {
            exoPlayerBuilder.setLooper(handlerLooper)
        }

        return exoPlayerBuilder.build()
    }

    /**
     * The player is released first, and then the listeners are removed using the same version
     * checks as prepare. When player is null, every step except the log does nothing.
     */
    fun releasePlayer() {
        Logger.debug(TAG, "Release player source")
        player?.release()
        if (exoPlayerVersionChecker.isBelow217()) {
            player?.removeListener(playerEventListenerBelow217)
        } else {
            player?.removeListener(noOpListener as Player.EventListener)
        }

        if (exoPlayerVersionChecker.isBelow214()) {
            player?.removeVideoListener(playerVideoEventListener)
        } else {
            // The double cast is needed so that the call resolves to the removeListener overload
            // that takes an EventListener.
            player?.removeListener(playerVideoEventListener as Player.Listener as Player.EventListener)
        }

        // Clearing both fields lets a later prepare start from scratch.
        player = null
        mediaSource = null
    }

    companion object {
        private const val TAG = "ExoPlayerVideoPlayerSource"
    }
}
