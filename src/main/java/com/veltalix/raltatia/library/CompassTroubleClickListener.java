package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.veltalix.raltatia.activities.CompassProblemsActivity;

/**
 * Troubleshooting's compass button: opens the compass help.
 */
final class CompassTroubleClickListener implements View.OnClickListener {

	private final Context context;

	CompassTroubleClickListener(TroubleshootingLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		context.startActivity(new Intent(context, CompassProblemsActivity.class));
	}
}
