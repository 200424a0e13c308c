package com.veltalix.raltatia.library;

import android.content.DialogInterface;

/** The data warning's other button opens the OpenStreetMap screen's map menu, the layers dialog. */
final class ThreeGWarningListener implements DialogInterface.OnClickListener {

	ThreeGWarningListener(Tab_Mapview_Openstreet activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Tab_Mapview_Openstreet.layersDialog.show();
	}
}
