package com.veltalix.raltatia.library;

import android.view.View;

/** A tap on the OpenStreetMap screen's status bar opens its map menu, the layers dialog. */
final class InfoBarClickListener implements View.OnClickListener {

	InfoBarClickListener(Tab_Mapview_Openstreet activity) {
	}

	@Override
	public void onClick(View v) {
		Tab_Mapview_Openstreet.layersDialog.show();
	}
}
