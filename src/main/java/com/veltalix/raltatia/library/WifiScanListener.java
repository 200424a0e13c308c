package com.veltalix.raltatia.library;

/**
 * After each Wi-Fi scan: the map screen places the scanned networks by their looked-up positions
 * and draws its Wi-Fi layer again; the Wi-Fi details screen shows its network as scanned now.
 */
final class WifiScanListener implements DataConnectionState.ScanListener {

	private Mapview_Google google;
	private WifiConnect connect;

	WifiScanListener(Mapview_Google google) {
		this.google = google;
	}

	WifiScanListener(WifiConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onScanResults() {
		if (google != null) {
			CellDataFetcher.applyWifiLocations();
			google.updateWifiOverlay();
		} else {
			WifiNetwork scanned;
			synchronized (DataConnectionState.scanResults) {
				scanned = DataConnectionState.scanResults.get(WifiConnect.connectedBssid);
			}
			connect.showNetwork(scanned);
		}
	}
}
