package com.veltalix.raltatia.goldstar.videotest.test

import android.content.Context
import android.telephony.TelephonyManager

import com.google.android.exoplayer2.SimpleExoPlayer
import com.veltalix.raltatia.library.MyApplication

import networkstate.NetworkUiStateDataSource
import networkstate.NetworkUiStateProvider

/**
 * The video test screen's graph of shared objects, made once for the running application
 * (MyApplication is the app's Application).
 */
object VideoTestApplication {
    private var built: Graph? = null

    val graph: Graph
        @Synchronized get() = built?.takeIf { it.context === MyApplication.instance }
            ?: Graph(MyApplication.instance).also { built = it }

    class Graph(val context: Context) : NetworkUiStateProvider {
        private val dataSource = NetworkUiStateDataSource()
        private val playerRepository = PlayerRepository(context)

        fun telephonyHelper() = TelephonyHelper

        fun playerRepository() = playerRepository

        override fun networkUiStateDataSource() = dataSource
    }
}

object TelephonyHelper {
    fun getTelephonyManager(context: Context) = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
}

class PlayerRepository(context: Context) {
    val exoPlayerHelper = lazy { ExoPlayerHelper(context) }
}

/** Makes the players video tests stream into. */
class ExoPlayerHelper(private val context: Context) {
    fun createPlayer(): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
}
