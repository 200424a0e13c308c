package videotest

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.veltalix.raltatia.R

/** Puts the video test screen into one of its states (the constants below). */
class VideoTestUiRunnable(private val activity: Activity, private val state: Int) : Runnable {

    override fun run() {
        val loadingInclude = activity.findViewById<View>(R.id.loading_include)
        val spinner = activity.findViewById<ProgressBar>(R.id.videoLoadingLayout)
        val eventImage = activity.findViewById<ImageView>(R.id.videoEventImageView)
        val eventText = activity.findViewById<TextView>(R.id.videoEventTextView)
        when (state) {
            RESET -> {
                activity.findViewById<ProgressBar>(R.id.videoProgressBar).progress = 0
                eventImage.visibility = View.INVISIBLE
                eventText.text = ""
            }
            PREPARING -> loadingInclude.visibility = View.VISIBLE
            LOADING -> {
                loadingInclude.visibility = View.GONE
                spinner.visibility = View.VISIBLE
                eventText.setText(R.string.video_loading)
            }
            STARTED -> {
                spinner.visibility = View.GONE
                eventText.setText(R.string.video_playing)
            }
            FINISHED, FAILED -> {
                loadingInclude.visibility = View.GONE
                spinner.visibility = View.GONE
                eventImage.setImageResource(if (state == FINISHED) R.drawable.video_event_done else R.drawable.video_event_failed)
                eventImage.visibility = View.VISIBLE
                if (state == FAILED) eventText.setText(R.string.video_failed)
            }
        }
    }

    companion object {
        const val RESET = 0
        const val LOADING = 1
        const val STARTED = 2
        const val FINISHED = 3
        const val PREPARING = 4
        const val FAILED = 5
    }
}
