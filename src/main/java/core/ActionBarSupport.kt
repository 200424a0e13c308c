package core

import com.veltalix.raltatia.goldstar.videotest.test.VideoTestApplication

/** Hands out the app graph's entry points: the graph as the interface asked for. */
object ActionBarSupport {
    fun <T> entryPoint(type: Class<T>): T = type.cast(VideoTestApplication.graph)
}
