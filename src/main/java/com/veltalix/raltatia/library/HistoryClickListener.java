package com.veltalix.raltatia.library;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.veltalix.raltatia.R;

/** The history button: the stored tests, newest first, in a dialog. */
final class HistoryClickListener implements View.OnClickListener {

	HistoryClickListener(Tab_SpeedTest test) {
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		new AlertDialog.Builder(context).setTitle(R.string.speed_history)
				.setView(new SpeedTestHistoryLayout(context, null))
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
