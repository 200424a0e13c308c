package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.veltalix.raltatia.R;

/**
 * The connect button: the network is added with the password typed (none for an open network)
 * and joined; the screen follows the supplicant's state until the connection completes.
 */
final class ConnectClickListener implements View.OnClickListener {

	private final WifiConnect connect;

	ConnectClickListener(WifiConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onClick(View v) {
		WifiNetwork network = connect.network;
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + network.ssid + "\"";
		config.BSSID = network.getBssid();
		String password = ((EditText) connect.findViewById(R.id.pass)).getText().toString();
		if (!network.isSecured()) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (network.capabilities.contains("WEP")) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		connect.registerReceiver(connect.stateReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		WifiManager wifi = (WifiManager) connect.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int id = wifi.addNetwork(config);
		wifi.enableNetwork(id, true);
	}
}
