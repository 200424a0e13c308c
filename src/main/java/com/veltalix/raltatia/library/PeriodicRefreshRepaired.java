package com.veltalix.raltatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.upload.BackgroundExecutor;
import com.raltatia.datacollection.upload.DataUploader;

/**
 * The periodic refresh's alarm (Background_scan, every periodic_upload_frequency) and power
 * connected on Wi-Fi: sends the stored measurements now, as far as the sending mode allows, and
 * notes the run in "data_sending", where Background_scan looks for it when it reschedules.
 */
public class PeriodicRefreshRepaired extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("data_sending", Context.MODE_PRIVATE).edit()
                .putLong("last_runPeriodicRefreshService", System.currentTimeMillis()).apply();
        BackgroundExecutor.execute(new Runnable() {
            @Override public void run() {
                DataUploader.getInstance().upload(false);
            }
        });
    }
}
