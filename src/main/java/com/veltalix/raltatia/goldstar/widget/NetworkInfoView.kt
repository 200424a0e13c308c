package com.veltalix.raltatia.goldstar.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.veltalix.raltatia.models.NetworkUiState
import com.veltalix.raltatia.network.NetworkHelper

/** One line naming the network: its type, then the Wi-Fi's or operator's name and the subtype. */
class NetworkInfoView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    fun updateUI(state: NetworkUiState) {
        val info = state.networkInformation
        text = when (info.networkType) {
            NetworkHelper.NetworkType.NONE -> info.networkType.name
            else -> listOf(info.networkType.name, info.networkName, info.networkSubtype)
                .filter { it.isNotEmpty() }.joinToString(" · ")
        }
    }
}
