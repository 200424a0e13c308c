package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/** The generation spinner (All, 2G, 3G, 4G): ranks the networks of that generation, named in the filter label. */
final class NetgenSelectedListener implements AdapterView.OnItemSelectedListener {

	private final Tab_MapviewNetworkRank activity;

	NetgenSelectedListener(Tab_MapviewNetworkRank activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		HashMap option = (HashMap) Tab_MapviewNetworkRank.filterOptions.get(position);
		Tab_MapviewNetworkRank.networkQuery = (String) option.get("code");
		activity.selectedNetgen = (String) option.get("name");
		Tab_MapviewNetworkRank.updateFilterText(Tab_MapviewNetworkRank.networkQuery, activity.selectedNetgen);
		NetworkMapView map = Tab_MapviewNetworkRank.mapView;
		map.loadRanking(activity, map.controller, Tab_MapviewNetworkRank.networkQuery, activity.selectedNetgen,
				map.network, null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
