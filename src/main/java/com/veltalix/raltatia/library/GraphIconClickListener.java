package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import com.veltalix.raltatia.R;

/**
 * The graph icon: turns its checkbox over, as a tap on the box does.
 */
final class GraphIconClickListener implements View.OnClickListener {

	private final DataSharingLayout view;

	GraphIconClickListener(DataSharingLayout view, Context context) {
		this.view = view;
	}

	public void onClick(View v) {
		((CheckBox) view.findViewById(R.id.cbox_graph)).toggle();
	}
}
