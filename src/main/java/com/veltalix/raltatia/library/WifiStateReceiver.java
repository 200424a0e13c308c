package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Wi-Fi state changes while the details screen connects to its network. */
final class WifiStateReceiver extends BroadcastReceiver {

	private final WifiConnect connect;

	WifiStateReceiver(WifiConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WifiConnect.handleWifiStateChange(connect, intent);
	}
}
