package com.veltalix.raltatia.models

import com.veltalix.raltatia.network.NetworkHelper

/** The network as the screens show it: type, name and mobile subtype. */
data class NetworkUiState(
    val networkInformation: NetworkHelper.NetworkInformation = NetworkHelper.NetworkInformation()
)
