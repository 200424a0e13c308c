package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

/** The network spinner: the ranking is loaded again with the network picked. */
final class NetworkSelectedListener implements AdapterView.OnItemSelectedListener {

	private final Tab_MapviewNetworkRank activity;

	NetworkSelectedListener(Tab_MapviewNetworkRank activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Tab_MapviewNetworkRank.networkScope = (String) parent.getItemAtPosition(position);
		NetworkMapView map = Tab_MapviewNetworkRank.mapView;
		map.loadRanking(activity, map.controller, map.typeQuery, map.netgen, Tab_MapviewNetworkRank.networkScope,
				null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
