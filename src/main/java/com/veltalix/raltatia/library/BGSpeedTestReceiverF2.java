package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but takes no action on them.
 */
public class BGSpeedTestReceiverF2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
