package netinfo

import android.app.Activity

import com.veltalix.raltatia.goldstar.videotest.test.VideoTestApplication
import com.veltalix.raltatia.models.NetworkUiState
import com.veltalix.raltatia.network.NetworkHelper

import core.ActionBarSupport
import networkstate.NetworkUiStateProvider

/**
 * The thread that reads the network state every second into the screens' NetworkUiStateDataSource,
 * until it is interrupted.
 */
class ThreadHolder(activity: Activity) {

    private val context = activity.applicationContext

    val thread = Thread {
        val networkHelper = NetworkHelper(context)
        val telephonyManager = VideoTestApplication.graph.telephonyHelper().getTelephonyManager(context)
        val dataSource = ActionBarSupport.entryPoint(NetworkUiStateProvider::class.java).networkUiStateDataSource()
        try {
            while (true) {
                dataSource.postValue(NetworkUiState(networkHelper.getNetworkInformation(telephonyManager)))
                Thread.sleep(INTERVAL_MS)
            }
        } catch (e: InterruptedException) {
        }
    }

    companion object {
        const val INTERVAL_MS = 1000L
    }
}
