package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;

/**
 * The improve-signal help's store button: opens the repeater store's page.
 */
final class VisitRepeaterStoreClickListener implements View.OnClickListener {

	private final Context context;

	VisitRepeaterStoreClickListener(ImproveSignalLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		FemtoRepClickListener.openStore(context);
	}
}
