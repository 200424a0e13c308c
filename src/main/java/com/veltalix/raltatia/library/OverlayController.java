package com.veltalix.raltatia.library;

import android.location.LocationListener;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import org.osmdroid.views.overlay.Overlay;

import java.util.List;

/**
 * Puts the OpenStreetMap screen's overlays on its map: the towers (showing cells) or the hotspots,
 * with the user's place on top; holds the location listener its screen registers.
 */
final class OverlayController {

	static LocationListener locationListener;
	/** Towers the phone hears besides the serving one. */
	static int towerCount = 0;
	/** The hotspot overlay on the map. */
	static CellOverlay overlayHolder;

	private OverlayController() {
	}

	/** Towers and the status line, when showing cells. */
	static void refreshSignalOverlays() {
		towerCount = Tab_Overview.signalSource.getNeighbors();
		Tab_Mapview_Openstreet.refreshOverlays();
		addUser();
	}

	/** The hotspots, when not showing cells. */
	static void refreshCellOverlays() {
		List<Overlay> overlays = Tab_Mapview_Openstreet.mapView.getOverlays();
		overlays.remove(overlayHolder);
		overlayHolder = new CellOverlay((Tab_Mapview_Openstreet) Tab_Mapview_Openstreet.appContext, MapTileHelper.wifiLocations);
		overlays.add(overlayHolder);
		addUser();
		Tab_Mapview_Openstreet.mapView.invalidate();
	}

	private static void addUser() {
		Overlay user = Tab_Overview.signalSource.getLocationOverlay();
		List<Overlay> overlays = Tab_Mapview_Openstreet.mapView.getOverlays();
		if (user != null && !overlays.contains(user))
			overlays.add(user);
	}
}
