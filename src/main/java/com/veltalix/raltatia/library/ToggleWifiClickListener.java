package com.veltalix.raltatia.library;

import android.view.View;
import android.widget.ImageView;

/** Switches the scores between cells and Wi-Fi hotspots; the button shows which (selected: Wi-Fi). */
final class ToggleWifiClickListener implements View.OnClickListener {

	private final Tab_Account account;
	private final ImageView button;

	ToggleWifiClickListener(Tab_Account account, ImageView button) {
		this.account = account;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		Tab_Account.showCells = !Tab_Account.showCells;
		button.setSelected(!Tab_Account.showCells);
		Tab_Account.showScores(account);
	}
}
