package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.ImproveSignalActivity;
import com.veltalix.raltatia.customwidgets.AlertPopup;

/**
 * The help list's options, by position: 0 the improve-signal help, 1 troubleshooting, 2 the
 * measures help, 3 why so many towers, 4 the app's web page.
 */
final class UsingAppItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;

	UsingAppItemClickListener(UsingAppLayout view, Context context) {
		this.context = context;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			context.startActivity(new Intent(context, ImproveSignalActivity.class));
			break;
		case 1:
			context.startActivity(new Intent(context, Troubleshooting.class));
			break;
		case 2:
			new AlertPopup(context).configure(true, 0, R.string.about_measures, true, null,
					new RssiInfoLayout(context, null), R.string.close, null, 0, null, 0, null).show();
			break;
		case 3:
			new AlertPopup(context).setupMessage(R.string.why_so_many_towers_det, R.string.why_so_many_towers,
					true, R.string.close, null, 0, null, 0, null).show();
			break;
		case 4:
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_URL))));
			break;
		}
	}
}
