package com.veltalix.raltatia.library;

/** When the rank map has been moved, the ranking is loaded again for the area now in view. */
final class RankMapListener implements MapChangeListener {

	RankMapListener(Tab_MapviewNetworkRank activity) {
	}

	@Override
	public void onMapChanged(NetworkMapView view) {
		Tab_MapviewNetworkRank.queryTime = System.currentTimeMillis();
		view.reload();
	}
}
