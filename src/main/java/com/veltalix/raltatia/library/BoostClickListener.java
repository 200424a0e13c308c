package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Tab_Test's boost button: opens Main on its Speed tab (tab 1), through the link Main answers.
 */
final class BoostClickListener implements View.OnClickListener {

	private final Activity activity;

	BoostClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("raltatia:tab/1"), activity, Main.class));
	}
}
