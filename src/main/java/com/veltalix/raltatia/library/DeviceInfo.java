package com.veltalix.raltatia.library;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The phone's side of a stored speed test: its ids, Android version, Wi-Fi state and the
 * location providers and mobile operators it had when the test ran.
 */
public class DeviceInfo {

	private String deviceId = "", simId = "", subscriberId = "";
	private final boolean wifiEnabled, gpsEnabled;
	private final int gpsSet;
	private final List<String> gpsProviders;
	private final WifiInfo wifiInfo;
	private final String networkProviders;

	/** Reads the speed tab's context. */
	public DeviceInfo() {
		this(Tab_SpeedTest.context);
	}

	public DeviceInfo(Context context) {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = phone.getDeviceId();
			simId = phone.getSimSerialNumber();
			subscriberId = phone.getSubscriberId();
		} catch (SecurityException e) {
			// without the phone-state permission the ids stay empty
		}
		networkProviders = phone.getNetworkOperatorName() + "/" + phone.getSimOperatorName();
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiEnabled = wifi.isWifiEnabled();
		wifiInfo = wifi.getConnectionInfo();
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = location.isProviderEnabled(LocationManager.GPS_PROVIDER);
		gpsProviders = location.getProviders(true);
		gpsSet = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSimId() {
		return simId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	/** The location mode the user set (Settings.Secure.LOCATION_MODE, 0 = off). */
	public int getGpsSet() {
		return gpsSet;
	}

	/** The enabled location providers. */
	public List<String> getGpsProviders() {
		return gpsProviders;
	}

	/** The Wi-Fi connection, as WifiManager reports it. */
	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}

	/** Operator of the serving network and of the SIM, as "network/SIM". */
	public String getNetworkProviders() {
		return networkProviders;
	}
}
