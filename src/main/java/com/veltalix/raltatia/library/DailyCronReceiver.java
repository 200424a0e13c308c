/*
 * On any broadcast, starts DailyCronService with the extra BOOT set to true, but only while
 * Main.sendData is on.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DailyCronReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Main.sendData) {
			Intent i = new Intent(context,DailyCronService.class);
			i.putExtra("BOOT", true);
			context.startService(i);
		}
	}
}
