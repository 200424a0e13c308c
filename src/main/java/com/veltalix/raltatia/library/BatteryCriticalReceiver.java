/*
 * Pauses the repeating scan alarm when the battery is reported low and sets it up again when the
 * battery is reported okay; any other action is ignored.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryCriticalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();

		   if(action.equals(Intent.ACTION_BATTERY_LOW )) {
		      Background_scan.cancelScan(context);
		   } else if(action.equals(Intent.ACTION_BATTERY_OKAY )) {
               Background_scan.scheduleRepeatingScan(context);
		   }

        }
	

}
