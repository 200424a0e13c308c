package com.veltalix.raltatia.library;

import android.view.View;

/** Shared by the four plan-type radios: a click on any of them flips "inbound_and_outbound". */
final class RadioClickListener implements View.OnClickListener {

	private final PlanSettings settings;

	RadioClickListener(PlanSettings settings) {
		this.settings = settings;
	}

	public void onClick(View v) {
		settings.onInboundToggled();
	}
}
