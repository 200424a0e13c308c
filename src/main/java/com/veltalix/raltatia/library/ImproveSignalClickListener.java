package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.veltalix.raltatia.activities.ImproveSignalActivity;

/**
 * The improve-signal button of the measures help: opens the improve-signal help.
 */
final class ImproveSignalClickListener implements View.OnClickListener {

	private final Context context;

	ImproveSignalClickListener(RssiInfoLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		context.startActivity(new Intent(context, ImproveSignalActivity.class));
	}
}
