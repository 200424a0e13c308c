package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/** A row of the map screen's list: a Wi-Fi network opens its details, a speed test its detail. */
final class ListItemClickListener implements AdapterView.OnItemClickListener {

	private final Mapview_Google google;

	ListItemClickListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Mapview_Google.showing.equals("w")) {
			Mapview_Google.openWifiDetails(google, (HashMap) google.wifiList.get(position));
		} else if (Mapview_Google.showing.equals("s")) {
			Mapview_Google.openSpeedTestDetails((String) ((HashMap) google.speedList.get(position)).get("id"));
		}
	}
}
