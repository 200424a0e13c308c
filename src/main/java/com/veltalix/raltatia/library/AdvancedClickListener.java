package com.veltalix.raltatia.library;

import android.content.Intent;
import android.view.View;

import com.veltalix.raltatia.activities.SettingsActivityNew;

/** The scores screen's advanced button: the app's settings. */
final class AdvancedClickListener implements View.OnClickListener {

	private final Tab_Account account;

	AdvancedClickListener(Tab_Account account) {
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		account.startActivity(new Intent(account, SettingsActivityNew.class));
	}
}
