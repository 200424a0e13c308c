package networkstate

import android.arch.lifecycle.MutableLiveData

import com.veltalix.raltatia.models.NetworkUiState

/** The network state the screens observe while they are visible; netinfo.ThreadHolder feeds it. */
class NetworkUiStateDataSource : MutableLiveData<NetworkUiState>()
