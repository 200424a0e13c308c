package com.veltalix.raltatia.library;

import android.app.Activity;

/**
 * Shares the dropped-call sentence on Twitter (its app, else the sharing list).
 */
class DroppedCallTwitterListener extends DroppedCallShareListener {

	DroppedCallTwitterListener(Activity activity, String text) {
		super(activity, text, "com.twitter.android");
	}
}
