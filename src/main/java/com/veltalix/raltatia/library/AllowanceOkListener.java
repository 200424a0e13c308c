package com.veltalix.raltatia.library;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltalix.raltatia.customwidgets.AlertPopup;

/**
 * The allowance dialog's OK: stores the entered value (a price in cents typed as digits when
 * prepaid, a whole allowance otherwise), updates the plan's buttons and closes the dialog. An
 * empty field (unlimited) stores nothing.
 */
final class AllowanceOkListener implements View.OnClickListener {

	private final PlanSettings settings;
	private final EditText allowanceEdit;
	private final String valueKey;
	private final Button button;
	private final AlertPopup dialog;

	AllowanceOkListener(PlanSettings settings, EditText allowanceEdit, String valueKey, Button button, AlertPopup dialog) {
		this.settings = settings;
		this.allowanceEdit = allowanceEdit;
		this.valueKey = valueKey;
		this.button = button;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		String digits = allowanceEdit.getText().toString().replaceAll("[^0-9]", "");
		if (!digits.equals("") && !valueKey.equals("")) {
			SharedPreferences.Editor editor = settings.prefs.edit();
			if (settings.prepaid)
				editor.putFloat(valueKey, Long.parseLong(digits) / 100f);
			else
				editor.putInt(valueKey, Integer.parseInt(digits));
			editor.commit();
			PlanSettings.prefsChanged = true;
		}
		settings.updateAllowanceLabels();
		dialog.dismiss();
	}
}
