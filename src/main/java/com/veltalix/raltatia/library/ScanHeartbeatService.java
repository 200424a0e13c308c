package com.veltalix.raltatia.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes one background scan for each heartbeat, unless one is still running, and stops.
 */
public class ScanHeartbeatService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ScanController.scanning) {
            Background_scan.getScanner(this).startScan(false, false, false);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
