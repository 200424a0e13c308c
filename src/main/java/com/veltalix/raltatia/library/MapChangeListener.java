package com.veltalix.raltatia.library;

/** Told when the user has moved or zoomed a NetworkMapView. */
interface MapChangeListener {
	void onMapChanged(NetworkMapView view);
}
