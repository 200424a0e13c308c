package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Background_scan's daily alarm: starts the background speed test (BGSpeedTestService).
 */
public class BGSpeedTestReceiverF2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BGSpeedTestService.class));
	}

}
