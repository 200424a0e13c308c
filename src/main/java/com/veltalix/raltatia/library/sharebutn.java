package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltalix.raltatia.R;

/** The speed-test detail's share button: a screenshot of the detail, with its result line. */
final class sharebutn implements View.OnClickListener {

	private final SpeedTestHistoryDetailLayout layout;

	sharebutn(SpeedTestHistoryDetailLayout layout, Button button) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		String text = ((TextView) layout.findViewById(R.id.result_text)).getText() + " "
				+ layout.getString(R.string.app_URL);
		SpeedTestHistoryDetailLayout.shareHelper = new ShareHelper(text, text, text,
				layout.getString(R.string.speed_share_subject), layout, layout.captureScreenshot(), "speed_test_detail");
		SpeedTestHistoryDetailLayout.shareHelper.share();
	}
}
