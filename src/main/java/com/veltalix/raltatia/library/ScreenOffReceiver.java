/*
 * Cancels the scan alarm and stops the heartbeat service when the screen turns off, ignoring any
 * error.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        try{
		Background_scan.cancelScan(context);
        }catch(Exception e){}
	}

}
