package com.veltalix.raltatia.library;

import android.content.Intent;
import android.view.View;

import com.veltalix.raltatia.services.ForceUploadDataIntentService;

/**
 * The upload panel's upload button: uploads what is stored now, whatever the sending mode, as the
 * settings screen's force upload does.
 */
final class MinUploadClickListener implements View.OnClickListener {

	MinUploadClickListener(DataSharingSettingsLayout view) {
	}

	public void onClick(View v) {
		DataSharingSettingsLayout.context.startService(new Intent(DataSharingSettingsLayout.context, ForceUploadDataIntentService.class));
	}
}
