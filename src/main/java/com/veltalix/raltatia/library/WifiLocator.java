package com.veltalix.raltatia.library;

/**
 * Where a Wi-Fi hotspot stands, by the Wi-Fi look-up (getWifiByID: bssid).
 */
public class WifiLocator {

	/** The hotspot's position, or null when the look-up knows none or fails. */
	public static CellLocator.GeoPoint locate(WifiNetwork network) {
		return CellLocator.first(Main.wifiByIdUrl + "?bssid=" + CellLocator.encode(network.getBssid()), "wifi");
	}
}
