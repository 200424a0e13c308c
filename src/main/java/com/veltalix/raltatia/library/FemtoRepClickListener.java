package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.veltalix.raltatia.R;

/**
 * The data sharing panel's femtocell and repeater button: opens the repeater store's page.
 */
final class FemtoRepClickListener implements View.OnClickListener {

	private final DataSharingLayout view;

	FemtoRepClickListener(DataSharingLayout view) {
		this.view = view;
	}

	public void onClick(View v) {
		openStore(view.getContext());
	}

	static void openStore(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.repeater_store_url))));
	}
}
