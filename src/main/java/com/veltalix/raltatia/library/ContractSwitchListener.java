package com.veltalix.raltatia.library;

import android.view.MotionEvent;
import android.view.View;

/** Called after the contract switch flipped: contract (on) or prepaid (off). */
final class ContractSwitchListener implements View.OnTouchListener {

	private final PlanSettings settings;

	ContractSwitchListener(PlanSettings settings) {
		this.settings = settings;
	}

	public boolean onTouch(View v, MotionEvent event) {
		settings.onContractSwitched();
		return true;
	}
}
