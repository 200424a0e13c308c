package com.veltalix.raltatia.library;

import java.util.TimerTask;

/**
 * Each second while the OpenStreetMap screen is in front, redraws its overlays when new towers or
 * hotspots have come in (Main.lastRefresh set to 0); ends when the screen is gone.
 */
final class RefreshTask extends TimerTask {

	private final Tab_Mapview_Openstreet activity;

	RefreshTask(Tab_Mapview_Openstreet activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isDestroyed()) {
			cancel();
			return;
		}
		if (!Main.mapVisible || Main.lastRefresh != 0)
			return;
		Main.lastRefresh = System.currentTimeMillis();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Main.showingCells)
					OverlayController.refreshSignalOverlays();
				else
					OverlayController.refreshCellOverlays();
			}
		});
	}
}
