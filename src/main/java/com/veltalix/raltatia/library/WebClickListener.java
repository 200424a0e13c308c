package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.veltalix.raltatia.R;

/**
 * The upload panel's web button: opens the page on what the app shares.
 */
final class WebClickListener implements View.OnClickListener {

	WebClickListener(DataSharingSettingsLayout view) {
	}

	public void onClick(View v) {
		Context context = DataSharingSettingsLayout.context;
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.data_sharing_url))));
	}
}
