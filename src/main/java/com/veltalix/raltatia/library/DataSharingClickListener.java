package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The data sharing panel's button: opens the data sharing settings.
 */
final class DataSharingClickListener implements View.OnClickListener {

	private final Context context;

	DataSharingClickListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		context.startActivity(new Intent(context, DataSharingSettings.class));
	}
}
