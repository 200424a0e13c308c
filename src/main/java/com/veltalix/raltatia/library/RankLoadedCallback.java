package com.veltalix.raltatia.library;

import android.widget.ArrayAdapter;

import com.veltalix.raltatia.R;

import java.util.HashMap;
import java.util.List;

/**
 * A ranking has come in: its networks become the screen's rows and the choices of its network
 * spinner, and the meta line tells how many measurements it rests on.
 */
final class RankLoadedCallback {

	private final Tab_MapviewNetworkRank activity;

	RankLoadedCallback(Tab_MapviewNetworkRank activity) {
		this.activity = activity;
	}

	void onRankLoaded(List networks, int dataCount) {
		Tab_MapviewNetworkRank.networkRows = networks;
		Tab_MapviewNetworkRank.metaStatsText.setText(dataCount > 0
				? Main.appResources.getString(R.string.rank_based, dataCount)
				: Main.appResources.getString(R.string.rank_nodata));
		ArrayAdapter names = (ArrayAdapter) activity.networkSpinner.getAdapter();
		names.clear();
		for (Object row : networks)
			names.add(((HashMap) row).get("netname"));
	}
}
