package com.veltalix.raltatia.library;

import android.app.Activity;

/**
 * Shares the dropped-call sentence on Facebook (its app, else the sharing list).
 */
class DroppedCallFacebookListener extends DroppedCallShareListener {

	DroppedCallFacebookListener(Activity activity, String text) {
		super(activity, text, "com.facebook.katana");
	}
}
