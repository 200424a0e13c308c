package com.veltalix.raltatia.library;

import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Reflect;

/** The map screen's entry among the listeners for cell and Wi-Fi changes (Tab_Mapview_Reflect). */
final class CellWifiChangeHandler implements Tab_Mapview_Reflect.OnCellWifiChangedListener {

	CellWifiChangeHandler(Mapview_Google google) {
	}
}
