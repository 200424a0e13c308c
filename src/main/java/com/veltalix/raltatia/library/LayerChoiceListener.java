package com.veltalix.raltatia.library;

import android.content.DialogInterface;

/** The layers dialog of the OpenStreetMap screen: 0 map, 1 satellite, 2 radar (always turned on). */
final class LayerChoiceListener implements DialogInterface.OnClickListener {

	private final Tab_Mapview_Openstreet activity;

	LayerChoiceListener(Tab_Mapview_Openstreet activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (item == 0 || item == 1) {
			MapTileHelper.satelliteMode = item == 1;
			Tab_Mapview_Openstreet.applyMapLayer(activity);
		} else if (item == 2) {
			MapTileHelper.radarActive = false;
			Tab_Mapview_Openstreet.toggleRadar(activity);
		}
		dialog.dismiss();
	}
}
