package com.veltalix.raltatia.library;

import android.content.Context;

/**
 * App-wide steps that several parts take.
 */
public class AppUtils {

    /** The device shuts down: the background scan stops, with its timers and heartbeat. */
    public static void onShutdown(Context context) {
        ScanController.stopRequested = true;
        ScanController.stopTimers();
        Background_scan.cancelScan(context);
    }
}
