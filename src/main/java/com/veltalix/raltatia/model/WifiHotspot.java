package com.veltalix.raltatia.model;

/** A Wi-Fi hotspot the Wi-Fi look-up located: its names, place and mean signal (dBm). */
public class WifiHotspot {

	public final String bssid, ssid;
	public final double latitude, longitude;
	public final int dbm;

	public WifiHotspot(String bssid, String ssid, double latitude, double longitude, int dbm) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.dbm = dbm;
	}
}
