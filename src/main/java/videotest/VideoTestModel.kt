package videotest

import android.content.Context

import com.google.gson.Gson
import com.veltalix.raltatia.R

import videoconfig.VideoConfig

/** Where the video test's settings come from: the video_config raw resource. */
class VideoTestModel(private val context: Context) {

    fun loadVideoConfig(): VideoConfig =
        context.resources.openRawResource(R.raw.video_config).reader().use {
            Gson().fromJson(it, VideoConfig::class.java)
        }
}
