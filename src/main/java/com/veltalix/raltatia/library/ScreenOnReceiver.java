/*
 * When the screen turns on, sets the repeating scan alarm again if Main reports background
 * scanning enabled; any error is ignored.
 */
package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(Main.isBackgroundScanEnabled(context)) {
                Background_scan.scheduleRepeatingScan(context);
            }
        }catch(Exception e){}
    }

}
