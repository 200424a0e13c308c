package com.veltalix.raltatia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.veltalix.raltatia.R;

/**
 * The stats screens' explanation popup: a title, a text and a button that closes it.
 */
public class EditAllowanceDialog {

	private final AlertDialog.Builder builder;

	public EditAllowanceDialog(Activity activity) {
		builder = new AlertDialog.Builder(activity);
	}

	public final EditAllowanceDialog withText(int textId, int titleId) {
		builder.setMessage(textId).setTitle(titleId).setPositiveButton(R.string.close, null);
		return this;
	}

	public final void show() {
		builder.show();
	}
}
