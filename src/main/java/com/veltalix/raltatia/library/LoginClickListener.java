package com.veltalix.raltatia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.veltalix.raltatia.R;

/** The scores screen's login: the name typed marks the user's own entries in the rankings. */
final class LoginClickListener implements View.OnClickListener {

	private final Tab_Account account;

	LoginClickListener(Tab_Account account) {
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		final EditText name = new EditText(account);
		new AlertDialog.Builder(account).setTitle(R.string.login).setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tab_Account.currentUserName = name.getText().toString();
						new ScoresLoadTask(account, (byte) 0).execute();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
