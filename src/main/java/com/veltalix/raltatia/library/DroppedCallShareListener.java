package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Shares the dropped-call sentence: straight to one app when it is given and installed (the
 * Facebook and Twitter buttons), else through the app's sharing list.
 */
class DroppedCallShareListener implements View.OnClickListener {

	private final Activity activity;
	private final String text;
	private final String app;

	DroppedCallShareListener(Activity activity, String text) {
		this(activity, text, null);
	}

	DroppedCallShareListener(Activity activity, String text, String app) {
		this.activity = activity;
		this.text = text;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		if (app != null && send.setPackage(app).resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(send);
		} else {
			new ShareHelper(text, text, text, null, activity, null).share();
		}
	}
}
