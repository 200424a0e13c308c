package com.veltalix.raltatia.library;

import android.view.View;

import com.veltalix.raltatia.R;

/** Opens the dialog for the message allowance (contract) or the price of a message (prepaid). */
final class SmsEditClickListener implements View.OnClickListener {

	private final PlanSettings settings;

	SmsEditClickListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onClick(View v) {
		settings.showAllowanceDialog(R.string.sms, settings.smsButton);
	}
}
