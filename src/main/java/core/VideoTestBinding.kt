package core

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.ui.PlayerView

import introui.IntroBinding
import toolbarui.ToolbarBinding
import v4.SimpleViewBinding

/** The views of activity_videotest, bound by VideoTestActivity. */
class VideoTestBinding {
    var intro: IntroBinding? = null
    var loadingInclude: SimpleViewBinding? = null
    var playerView: PlayerView? = null
    var toolbar: ToolbarBinding? = null
    var videoEventImageView: ImageView? = null
    var videoEventTextView: TextView? = null
    var videoLoadingLayout: ProgressBar? = null
    var videoProgressBar: ProgressBar? = null
    var videoQualityTextView: TextView? = null
}
