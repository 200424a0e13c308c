package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;

/**
 * The panel's threshold button: picks the signal (ASU, 0 to 31) under which the low-signal
 * notification comes, stores it under min_rssi_notification_threshold and shows it.
 */
final class PickerClickListener implements View.OnClickListener {

	private final Context context;

	PickerClickListener(DataSharingLayout view, Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		final NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(31);
		picker.setValue(AndroidVersion.minRssiNotificationThreshold);
		new AlertPopup(context).configure(true, 0, R.string.note_thresh_det, true, null, picker,
				android.R.string.ok, new View.OnClickListener() {
					public void onClick(View button) {
						AndroidVersion.minRssiNotificationThreshold = picker.getValue();
						context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
								.putInt("min_rssi_notification_threshold", picker.getValue()).commit();
						DataSharingLayout.noteThresholdText.setText(Main.appResources.getString(R.string.note_thresh_det)
								+ picker.getValue() + " " + Main.appResources.getString(R.string.asu));
					}
				}, R.string.cancel, null, 0, null).show();
	}
}
