/*
 * Builds a snapshot of the device's current connection: its kind (Wi-Fi, mobile or none), a
 * network name and, for mobile, a subtype string. getNetworkInformation first asks getNetworkInfo
 * for the active connection, which returns null without the network-state permission. It then
 * fills the name fields according to the type found. Results go into a serializable data class
 * whose fields default to NONE and empty strings.
 */
package com.veltalix.raltatia.network

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.device.android.telephony.support.extensions.getNetworkName
import com.raltatia.datacollection.utils.NetworkTypeUtils
import com.veltalix.raltatia.library.PermissionUtils
import java.io.Serializable

class NetworkHelper(val context: Context) {

    data class NetworkInformation(
        var networkType: NetworkType = NetworkType.NONE,
        var networkName: String = "",
        var networkSubtype: String = ""
    ) : Serializable

    enum class NetworkType {
        WIFI, MOBILE, NONE
    }

    /**
     * Resolved once per helper instance from the application context.
     */
    val wifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun getNetworkInfo(): NetworkInfo? {
        if (PermissionUtils.hasPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
        ) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo
        }
        return null
    }

    fun getNetworkInformation(telephonyManager: TelephonyManager?): NetworkInformation {
        return NetworkInformation().apply {
            // Any other connection type, such as Ethernet, maps to NONE, the same result as no
            // connection or a missing permission.
            networkType =
                getNetworkInfo()?.let { info ->
                    when (info.type) {
                        ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
                        ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                        else -> NetworkType.NONE
                    }
                } ?: NetworkType.NONE


            when (networkType) {
                NetworkType.WIFI -> {
                    // With Wi-Fi switched off the type stays WIFI but the name is left empty.
                    networkName = when (wifiManager.isWifiEnabled) {
                        true -> {
                            val currentWifiConfig = wifiManager.connectionInfo
                            val configurations = wifiManager.configuredNetworks
                            // Name of the configured network matching the current connection, without quotes
                            configurations.find { config ->
                                val netId = config.networkId
                                // If connectionInfo is null, no Int networkId equals null, so no
                                // configuration matches and the name falls back to an empty
                                // string.
                                netId == currentWifiConfig?.networkId
                            }?.SSID?.replace("\"", "") ?: ""
                        }
                        false -> ""
                    }
                }
                NetworkType.MOBILE -> {
                    // Only this branch sets networkSubtype, so WIFI and NONE results keep it
                    // empty.
                    networkName = telephonyManager?.getNetworkName() ?: ""
                    networkSubtype = NetworkTypeUtils.getNetworkTypeString(context)
                }
                else -> {
                }
            }
        }

    }
}
