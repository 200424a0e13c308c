package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.ImageView;

/** Switches the scores between everyone and the top ten; the button shows which (selected: top ten). */
final class ToggleTopTenClickListener implements View.OnClickListener {

	private final Tab_Account account;
	private final ImageView button;

	ToggleTopTenClickListener(Tab_Account account, ImageView button) {
		this.account = account;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		Tab_Account.showTopTen = !Tab_Account.showTopTen;
		button.setSelected(Tab_Account.showTopTen);
		Tab_Account.showScores(account);
	}
}
