package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The scan heartbeat's alarm (Background_scan.scheduleRepeatingScan): each beat starts
 * ScanHeartbeatService, which takes a scan.
 */
public class ScanHeartbeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ScanHeartbeatService.class));
    }
}
