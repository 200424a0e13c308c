package presentation

import android.app.Activity

import com.veltalix.raltatia.goldstar.persistence.RaltatiaDatabase
import com.veltalix.raltatia.network.NetworkHelper

import videoapi.VideoTestApi
import videoevents.VideoEventListener
import videotest.VideoTestModel

/** What the video test screen (view) runs its test with. */
class VideoTestPresenter(val view: Activity) {
    var database: RaltatiaDatabase? = null
    var networkInformation: NetworkHelper.NetworkInformation? = null
    lateinit var videoTestModel: VideoTestModel
    lateinit var videoTestApi: VideoTestApi
    lateinit var videoListener: VideoEventListener
}
