package com.veltalix.raltatia.library;

import android.widget.CompoundButton;

/**
 * The data sharing panel's graph checkbox: the live graph's setting (Tab_Graph's own checkbox).
 */
final class GraphCheckListener implements CompoundButton.OnCheckedChangeListener {

	GraphCheckListener(DataSharingLayout view) {
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Tab_Graph.graphState = isChecked;
	}
}
