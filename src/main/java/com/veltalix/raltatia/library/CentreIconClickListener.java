package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import com.veltalix.raltatia.R;

/**
 * The centre-on-user icon: turns its checkbox over, as a tap on the box does.
 */
final class CentreIconClickListener implements View.OnClickListener {

	private final DataSharingLayout view;

	CentreIconClickListener(DataSharingLayout view, Context context) {
		this.view = view;
	}

	public void onClick(View v) {
		((CheckBox) view.findViewById(R.id.cbox_centre)).toggle();
	}
}
