package com.veltalix.raltatia.library;

import android.content.Context;
import android.os.Handler;

/**
 * Takes a background scan some minutes after Background_scan was started with "BOOT", when the
 * radio and the location providers are up. Posted once, it waits those minutes on the same
 * Handler and then scans.
 */
public class DelayedStartTask implements Runnable {

    private final Context context;
    private final long delayMillis;
    private final Handler handler = new Handler();
    private boolean waited = false;

    public DelayedStartTask(Context context, int delayMinutes) {
        this.context = context;
        this.delayMillis = delayMinutes * 60000L;
    }

    @Override
    public void run() {
        if (!waited) {
            waited = true;
            handler.postDelayed(this, delayMillis);
        } else {
            Background_scan.getScanner(context).startScan(false, false, false);
        }
    }
}
