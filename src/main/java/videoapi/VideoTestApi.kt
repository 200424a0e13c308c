package videoapi

import android.os.Handler
import android.os.Looper

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener
import com.veltalix.raltatia.goldstar.videotest.test.ExoPlayerHelper
import com.veltalix.raltatia.network.NetworkHelper

import sdk.collection.core.common.device.measurement.result.MeasurementResult
import videoevents.VideoEventListener
import videojob.VideoJob
import videojob.VideoTestListener

/**
 * The screen's side of a video test: makes the player the VIDEO job streams into and shows it in
 * the player view while one is attached, hands the job's reports on to the screen's listener
 * while one is attached, and keeps the state and the result of the test for the screen.
 */
class VideoTestApi(private val exoPlayerHelper: ExoPlayerHelper) : VideoTestListener, RoutineCompleteListener {

    var playerView: PlayerView? = null
        set(value) {
            field = value
            value?.player = player
        }
    var videoListener: VideoEventListener? = null
    @Volatile var finished = false
    var testThread: Thread? = null
    var networkInformation: NetworkHelper.NetworkInformation? = null
    /** The last Player.STATE_ the job reported. */
    var playbackState: Int? = null
    var result: VideoJob? = null

    private var player: SimpleExoPlayer? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun createPlayer(): SimpleExoPlayer {
        val made = exoPlayerHelper.createPlayer()
        player = made
        playerView?.player = made
        return made
    }

    override fun onPlaybackStateChanged(state: Int) {
        playbackState = state
        videoListener?.onPlaybackState(state)
    }

    override fun onProgress(bufferedPercent: Int, throughputKbps: Long) {
        videoListener?.onProgress(bufferedPercent, throughputKbps)
    }

    /** Told on the worker thread once the task's results are stored; none if it was stopped. */
    override fun onRoutineComplete(name: String, results: List<MeasurementResult>) {
        mainHandler.post {
            result = results.firstOrNull() as VideoJob?
            finished = true
            result?.let { videoListener?.onTestResult(it) }
        }
    }
}
