package videoevents

import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.Player
import com.veltalix.raltatia.R

import presentation.VideoTestPresenter
import videojob.VideoJob
import videotest.VideoTestUiRunnable

/** Shows the video test's reports on the presenter's screen; told on the main thread. */
class VideoEventListener(private val presenter: VideoTestPresenter) {

    fun onPlaybackState(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> show(VideoTestUiRunnable.LOADING)
            Player.STATE_READY -> show(VideoTestUiRunnable.STARTED)
        }
    }

    fun onProgress(bufferedPercent: Int, throughputKbps: Long) {
        presenter.view.findViewById<ProgressBar>(R.id.videoProgressBar).progress = bufferedPercent
        presenter.view.findViewById<TextView>(R.id.videoEventTextView).text =
            presenter.view.getString(R.string.video_progress, throughputKbps / 1000f)
    }

    fun onTestResult(result: VideoJob) {
        if (result.error != null) {
            show(VideoTestUiRunnable.FAILED)
            return
        }
        show(VideoTestUiRunnable.FINISHED)
        presenter.view.findViewById<TextView>(R.id.videoEventTextView).text = presenter.view.getString(
            R.string.video_result, result.throughputKbps / 1000f, result.startTimeMs ?: 0L,
            presenter.videoTestApi.networkInformation?.networkType?.name ?: ""
        )
    }

    private fun show(state: Int) = VideoTestUiRunnable(presenter.view, state).run()
}
